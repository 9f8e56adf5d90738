/*
 * Reports client events to a remote logging endpoint as query parameters on an HTTP request.
 * Callers use one of the two logClientEvent overloads or the builder from createLogBuilder. The
 * detailed overload folds its extra fields, and an optional payload, into a space-separated
 * key=value string, then passes it as the value to the short overload. The short overload folds
 * the external error code and the error type into a description string and queues
 * sendClientEventInBackground. On the background executor, sendClientEvent adds device and account
 * defaults to the non-empty event fields and requests the endpoint. A missing service URL makes
 * the send a no-op, and an IOException is logged rather than thrown.
 */
package com.adobe.dpspub.engage.android.logging;

import com.adobe.dpspub.engage.android.configuration.SettingsService;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.utils.DeviceUtils;
import com.adobe.dpspub.engage.android.utils.HttpUtils;
import com.adobe.dpspub.engage.android.utils.UriUtils;
import com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor;
import com.google.common.base.Strings;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@Singleton
public class LoggingService {

    @Inject SettingsService _settingsService;
    @Inject DeviceUtils _deviceUtils;
    @Inject HttpUtils _httpUtils;
    @Inject BackgroundExecutor _backgroundExecutor;

    @Inject
    public LoggingService() {
    }

    /** Generic fire and forget API. Sends a client event to the logging service in the background.
     * 	@param issueId The issueId value to send
     * 	@param clientEvent The clientEvent value to send
     * 	@param externalErrorCode The externalErrorCode to send
     * 	@param errorType The errorType to send
     * 	@param value A custom extra value to send
     */
    public void logClientEvent(String issueId, ClientEvent clientEvent, String externalErrorCode, ClientEventErrorType errorType, String value) {
        // A null enum becomes a null string, which getKeyValuePairsString drops and
        // sendClientEvent leaves out. For example, code "42" with JSON_PARSE gives
        // "externalErrorCode=42 errorType=jsonParse", with the pair order set by HashMap
        // iteration.
        String clientEventString = clientEvent == null ? null : clientEvent.toString();
        Map<String,String> eventInfo = new HashMap<String, String>();
        eventInfo.put("externalErrorCode", externalErrorCode);
        eventInfo.put("errorType", errorType == null ? null : errorType.toString());
        String errorDescription = getKeyValuePairsString(eventInfo);
        sendClientEventInBackground(issueId, clientEventString, errorDescription, value);
    }

    /** Fire and forget API. Sends a client event to the logging service in the background; null values are left out.
     * 	@param issueId The issueId value to send
     * 	@param clientEvent The clientEvent value to send
     * 	@param externalErrorCode The externalErrorCode to send
     * 	@param errorType The errorType to send
     * 	@param integratorId The integratorId to send
     * 	@param articleId The article involved in the error.
     * 	@param responseSizeExpected  In case of HTTP response errors, the response size expected
     *  @param responseSizeActual  In case of HTTP response errors, the response size actually received
     * 	@param underlyingReason  An optional underlying reason value to send
     * 	@param payload  An optional payload to send
     */
    public void logClientEvent(String issueId, ClientEvent clientEvent, String externalErrorCode, ClientEventErrorType errorType, String integratorId, String articleId, String responseSizeExpected, String responseSizeActual,
                               ClientEventUnderlyingReason underlyingReason, ClientEventPayload payload) {
        // These fields end up in the "data" parameter, because errorParams is passed to the short
        // overload as its value, while the error code and type go to "description".
        Map<String,String> eventInfo = new HashMap<String, String>();
        eventInfo.put("articleId", articleId);
        eventInfo.put("integratorId", integratorId);
        eventInfo.put("responseSizeActual", responseSizeActual);
        eventInfo.put("responseSizeExpected", responseSizeExpected);
        eventInfo.put("underlayingReason", underlyingReason == null ? null : underlyingReason.toString());
        String strErrorParams = getKeyValuePairsString(eventInfo);
        // The payload pairs follow a single space. If every field above is null but a payload is
        // given, the result starts with that space, as in " message=x".
        String errorParams = ( payload == null ? strErrorParams : strErrorParams + " " + getKeyValuePairsString(payload.getPropertiesMap()));
        logClientEvent(issueId, clientEvent, externalErrorCode, errorType, errorParams);
    }

    /** Creates a LoggingServiceParameterBuilder to send a client event.
     */
    public LoggingServiceParameterBuilder createLogBuilder(){
        return new LoggingServiceParameterBuilder(this);
    }

    /**
     * Returns at once; the request runs on the background executor, so a caller on the UI thread
     * never waits on the network.
     */
    public void sendClientEventInBackground(final String issueId, final String event, final String coreError, final String value)
    {
        // self is the enclosing instance, the same as LoggingService.this inside the runnable.
        final LoggingService self = this;
        Runnable sendAction = new Runnable() {
            @Override
            public void run() {
                self.sendClientEvent(issueId, event, coreError, value);
            }
        };

        _backgroundExecutor.execute(sendAction);
    }

    public void sendClientEvent(String issueId, String event, String coreError, String value)
    {
        // If the URL is null or empty, no request is made and nothing is logged.
        String serviceUrl = this.getServiceUrl();
        if (Strings.isNullOrEmpty(serviceUrl) == false) {
            HttpURLConnection connection = null;
            try {
                // Each call gets a fresh list from getDefaultQueryParams, so the parameters
                // appended below never carry over to another event.
                List<NameValuePair> urlParameters = this.getDefaultQueryParams();
                // Empty strings are treated like null, so such a parameter is left out instead of
                // being sent blank.
                if (Strings.isNullOrEmpty(issueId) == false) {
                    urlParameters.add(new BasicNameValuePair("issueId", issueId));
                }
                if (Strings.isNullOrEmpty(event) == false) {
                    urlParameters.add(new BasicNameValuePair("code", event));
                }
                if (Strings.isNullOrEmpty(coreError) == false) {
                    urlParameters.add(new BasicNameValuePair("description", coreError));
                }
                if (Strings.isNullOrEmpty(value) == false) {
                    urlParameters.add(new BasicNameValuePair("data", value));
                }

                String fullGetUrl = UriUtils.combinePathParts(serviceUrl, "/logClientEvent");
                connection = _httpUtils.createConnection(fullGetUrl, urlParameters);

                // createConnection may return null; then no request is made and nothing is logged,
                // though the finally block still runs.
                if (connection != null) {
                    // A 5000 ms read timeout bounds how long the background thread waits for a
                    // response.
                    connection.setReadTimeout(5000);
                    connection.connect();
                    // Only the status code decides success; the response body is never read.
                    if (HttpUtils.isHttpSuccessful(connection.getResponseCode())) {
                        DpsLog.d(DpsLogCategory.LOGGING, "logClientEvent succeeded: URL=%s", connection.getURL().toString());
                    } else {
                        DpsLog.e(DpsLogCategory.LOGGING, "logClientEvent failed with response code: %d for URL=%s", connection.getResponseCode(), connection.getURL().toString());
                    }
                }
            } catch (IOException e) {
                // The IOException is logged and swallowed, so a failed report never reaches the
                // code that raised the event.
                DpsLog.e(DpsLogCategory.LOGGING, e, "Error while logClientEvent");
            } finally {
                // Disconnecting in finally releases the connection after success, an error status
                // or an IOException.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    /**
     * Kept separate so a subclass can change the clientVersion parameter that
     * getDefaultQueryParams sends.
     */
    protected String getClientVersion()
    {
        return _deviceUtils.getClientVersion();
    }

    protected List<NameValuePair> getDefaultQueryParams()
    {
        List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
        // Every request starts with these five pairs, in this order, before any event-specific
        // ones.
        urlParameters.add(new BasicNameValuePair("clientId", _deviceUtils.getDeviceName()));
        urlParameters.add(new BasicNameValuePair("sessionId", _deviceUtils.getDeviceId()));
        urlParameters.add(new BasicNameValuePair("clientVersion", this.getClientVersion()));
        urlParameters.add(new BasicNameValuePair("clientOs", android.os.Build.VERSION.RELEASE));
        urlParameters.add(new BasicNameValuePair("accountId", _settingsService.getString("AccountId")));
        return urlParameters;
    }

    protected String getServiceUrl()
    {
        // Resolution example: a LoggingService endpoint of "svc/" is combined with
        // "loggingservice"; one that already ends in "loggingservice" is used as is; an empty one
        // falls back to FulfillmentOrigin, which gets no suffix.
        String url = this._settingsService.getString("Endpoints/LoggingService");
        if (Strings.isNullOrEmpty(url))
        {
            url = this._settingsService.getString("Endpoints/FulfillmentOrigin");
        }
        else if (!url.endsWith("loggingservice")) {
            url = UriUtils.combinePathParts(url, "loggingservice");
        }

        return url;
    }

    protected String getKeyValuePairsString(Map<String, String> keyValuePiars)
    {
        // Builds "key=value" pieces joined by single spaces and skips null values; the final
        // substring trims the trailing space. A map of {a="1", b=null, c="2"} gives "a=1 c=2" or
        // "c=2 a=1", depending on HashMap order. An empty map, or one with only nulls, gives "".
        String result = "";
        for (Map.Entry<String, String> entry : keyValuePiars.entrySet()) {
            if(entry.getValue() != null) {
                result += (String.format("%s=%s", entry.getKey(), entry.getValue()) + " ");
            }
        }
        return Strings.isNullOrEmpty(result) ? result : result.substring(0, result.length() -1);
    }

    //--------------------------------------------------------------------------------------------
    // Public Enums
    //--------------------------------------------------------------------------------------------

    public static enum ClientEvent {
        VIEWER_ISSUELIST_ERROR("ViewerIssueListError"),
        VIEWER_CATALOG_ERROR("ViewerCatalogError"),
        VIEWER_MANIFEST_ERROR("ViewerManifestError"),
        VIEWER_ARTICLE_ERROR("ViewerArticleError"),
        VIEWER_ENTITLEMENT_REJECTION("ViewerEntitlementRejection"),
        VIEWER_LIBRARYUPDATE_FAILED("ViewerLibraryUpdateFailed"),
        VIEWER_FOLIOPURCHASE_ERROR("ViewerFolioPurchaseError"),
        VIEWER_RECEIPT_ERROR("ViewerReceiptError"),
        ISSUE_DOWNLOAD_STARTED("IssueDownloadStarted");

        private String _event;

        private ClientEvent(String event)
        {
            _event = event;
        }

        /**
         * The overridden toString returns the wire name, so the code parameter carries a value
         * such as ViewerArticleError instead of the constant name.
         */
        @Override
        public String toString() {
            return _event;
        }
    }

    public static enum ClientEventErrorType {
        XML_PARSE("xmlParse"),
        JSON_PARSE("jsonParse"),
        INCOMPLETE_DOWNLOAD("jsonParse"),
        ENTITLEMENT("entitlement"),
        FAILURE_RESPONSE("failureResponse"),
        MISSING_DATA("missingData"),
        EXTRACTION("extraction"),
        VALIDATE("validate"),
        UNAVAILABLE("unavailable"),
        UNCATELOGED("uncateloged"),
        REGISTER_DEVICE("registerDevice");

        private String _type;

        private ClientEventErrorType(String type)
        {
            _type = type;
        }

        /**
         * This wire value is what logClientEvent writes after "errorType=" in the description
         * string.
         */
        @Override
        public String toString() {
            return _type;
        }
    }

    public static enum ClientEventUnderlyingReason {
        CANNOT_PARSE_RESPONSE("CannotParseResponse"),
        REQUEST_FAILED("RequestFailed"),
        MD5_MISMATCH("MD5Mismatch"),
        ARTICLE_SIZE_MISMATCH("ArticleSizeMismatch"),
        CANNOT_OPEN_ARCHIVE("CannotOpenArchive"),
        ARCHIVE_UNPACKING_FAILED("ArchiveUnpackingFailed"),
        FILE_SYSTEM_ERROR("AccessFilesystemFailed"),
        ARTICLE_DOWNLOAD_FAILED("ArticleDownloadFailed"),
        CANNOT_ADD_RECEIPT("CannotAddReceipt"),
        PURCHASE_FAILED("PurchaseFailed"),
        CANNOT_OPEN_PURCHASE_DIALOG("CannotOpenPurchaseDialog"),
        MISSING_PURCHASE_INFO("MissingPurchaseInfo"),
        WRONG_USER_SIGNED_IN("WrongUserSignedIn"),
        USER_NOT_SIGNED_IN("UserNotSignedIn"),
        PUBLISHER_QUOTA_EXCEEDED("PublisherQuotaExceeded"),
        CANNOT_CONTACT_STORE("CannotContactStore"),
        CANNOT_LOAD_ARTICLE("CannotLoadArticle"),
        CANNOT_FIND_RECEIPT("CannotFindReceipt"),
        BILLING_SERVICE_FAILURE("BillingServiceFailure"),
        INVALID_BROKER("InvalidBroker"),
        ENTITLEMENT_SERVICE_UNAVAILABLE("EntitlementServiceUnavailable"),
        PUBLICATION_CONFIGURATION("PublicationConfiguration"),
        UNKNOWN("unknown"),
        INVALID_PURCHASE("InvalidPurchase");

        private String _reason;

        /**
         * The wire value given here is sent under the key "underlayingReason" inside the data
         * string.
         */
        private ClientEventUnderlyingReason(String reason) {
            _reason = reason;
        }

        @Override
        public String toString() {
            return _reason;
        }
    }

    public static class ClientEventPayload {
        public String httpStatusCode;
        public String httpStatusString;
        public String message;
        public String requestUrl;
        public String entitlementTicket;

        /**
         * Returns a new map on each call with all five keys; null fields stay in the map and are
         * dropped later by getKeyValuePairsString. For example, httpStatusCode "404" and message
         * "x" give "httpStatusCode=404 message=x", in HashMap order.
         */
        public Map<String, String> getPropertiesMap(){
            Map<String, String> propertiesMap = new HashMap<String, String>();
            propertiesMap.put("httpStatusCode", httpStatusCode);
            propertiesMap.put("httpStatusString", httpStatusString);
            propertiesMap.put("message", message);
            propertiesMap.put("requestUrl", requestUrl);
            propertiesMap.put("entitlementTicket", entitlementTicket);
            return propertiesMap;
        }
    }

}
