/*
 * Talks to a distribution server over HTTP to list folios, fetch preview images, manifests and
 * metadata, open article download connections, check download and entitlement rights and report
 * finished downloads, and holds the sign-in state these calls need. Each request builds a
 * name/value list, adds a ticket through addTicketParameter when in content-viewer mode and signed
 * in, appends cached device parameters through createQueryParams, and sends it to the edge or
 * origin host chosen by getDomainPath. Responses go to DistributionXmlParser; failures go to
 * DpsLog and often to LoggingService. The ticket, user name and password are cached in fields and
 * in a private SharedPreferences file. renewTicketIfNecessary renews a ticket older than five
 * minutes, and the folio list calls fall back to a fresh sign-in with the stored credentials.
 */
package com.adobe.dpspub.engage.android.distribution;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.ViewerExceptionCode;
import com.adobe.dpspub.engage.android.auth.AuthenticationProvider;
import com.adobe.dpspub.engage.android.configuration.SettingsService;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.entitlement.EntitlementService;
import com.adobe.dpspub.engage.android.entitlement.exceptions.EntitlementException;
import com.adobe.dpspub.engage.android.image.BitmapFactory;
import com.adobe.dpspub.engage.android.image.RefCountedBitmap;
import com.adobe.dpspub.engage.android.library.operation.exceptions.ManifestRetrievalFailedException;
import com.adobe.dpspub.engage.android.library.operation.exceptions.MetadataRetrievalFailedException;
import com.adobe.dpspub.engage.android.logging.LoggingService;
import com.adobe.dpspub.engage.android.model.Folio;
import com.adobe.dpspub.engage.android.model.FolioPart;
import com.adobe.dpspub.engage.android.model.Orientation;
import com.adobe.dpspub.engage.android.model.vo.FolioDescriptor;
import com.adobe.dpspub.engage.android.signal.Signal;
import com.adobe.dpspub.engage.android.signal.SignalFactory;
import com.adobe.dpspub.engage.android.utils.DeviceUtils;
import com.adobe.dpspub.engage.android.utils.HttpUtils;
import com.adobe.dpspub.engage.android.utils.SharedPreferencesFactory;
import com.adobe.dpspub.engage.android.utils.TimeUtils;
import com.adobe.dpspub.engage.android.utils.UriUtils;
import com.google.common.base.Strings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * One shared instance, so the ticket, credentials, timestamp and debug parameter cache are shared
 * by every caller; only the ticket accessors and getDebugParams are synchronized.
 */
@Singleton
public class DistributionService implements AuthenticationProvider {
	
	/**
	 * Name of the private preferences file, and the three keys the ticket, user name and password
	 * are stored under.
	 */
	private static final String DISTRIBUTION_PREFS = "DistributionPrefs";
	private static final String DISTRIBUTION_TICKET = "distributionTicket";
	private static final String DISTRIBUTION_USERNAME = "distributionUsername";
	private static final String DISTRIBUTION_PASSWORD = "distributionPassword";

	/**
	 * These eight injected fields are assigned after the constructor returns, so none of them may
	 * be used from the constructor.
	 */
	@Inject
	SettingsService _settingsService;

	@Inject
	BitmapFactory _bitmapFactory;

	@Inject
	DeviceUtils _deviceUtils;

	@Inject
	HttpUtils _httpUtils;

	@Inject
	EntitlementService _entitlementService;

	@Inject
	SharedPreferencesFactory _sharedPreferencesFactory;

	@Inject
	TimeUtils _timeUtils;
	
	@Inject
	LoggingService _loggingService;
	
	/**
	 * Built on first use by getDebugParams and then reused for every request.
	 */
	private List<NameValuePair> _debugParams = null;
	/**
	 * In-memory copies of the sign-in state; null means not yet loaded, and the getters then read
	 * the preferences file.
	 */
	private String _ticket = null;
	private String _username;
	private String _password;
	/**
	 * Dispatches true after a successful sign-in and false on logout.
	 */
	private SignalFactory.SignalImpl<Boolean> _authenticationChangedSignal = null;
	/**
	 * Milliseconds from TimeUtils at the last setTicket call. It starts at 0, so a ticket loaded
	 * only from preferences counts as older than five minutes and is renewed on the first request:
	 * any current time above 300000 exceeds the limit.
	 */
	protected long _ticketTimestamp = 0;

	@Inject
	public DistributionService(SignalFactory signalFactory) {
		_authenticationChangedSignal = signalFactory.createSignal();
	}

    /**
     * Lists all folios with no title filter, leaving out disabled and test entries.
     */
    public GetFoliosResponse getFolios(String ifModifiedSince, String dimensionSwitch) {
		return getFolios(ifModifiedSince, null, dimensionSwitch, false, false);
	}

	/**
	 * Returns null when the connection fails before a response object exists. Otherwise
	 * responseCode and lastModified are set, and descriptors is filled only for a successful reply
	 * that parses.
	 */
	public GetFoliosResponse getFolios(String ifModifiedSince, String magazineTitle, String dimensionSwitch, boolean showDisabled, boolean showTest) {
		String responseCode                                = null;
		DistributionService.GetFoliosResponse foliosResponse = null;
		List<NameValuePair> params                         = new ArrayList<>();

		// Outside content-viewer mode the account id identifies the caller. In that mode a ticket
		// is required: it is renewed if stale, or replaced by signing in again with the stored
		// user name and password.
		if (!_settingsService.isAdobeContentViewer()) {
			params.add(new BasicNameValuePair("accountId", _settingsService.getString("AccountId")));
		} else {
			if (!renewTicketIfNecessary()) {
				if (!authenticate()) {
					// This result has ticketIsExpired set, responseCode 0 and no descriptors, so
					// callers must check the flag before the code.
					foliosResponse = new GetFoliosResponse();
					foliosResponse.ticketIsExpired = true;
					_loggingService.createLogBuilder()
						.setClientEvent(LoggingService.ClientEvent.VIEWER_ISSUELIST_ERROR)
						.setClientEventErrorType(LoggingService.ClientEventErrorType.FAILURE_RESPONSE)
						.send("ticket is expired, renew failed!");
					return foliosResponse;
				}
			}
			addTicketParameter(params);
		}

		// The flags are sent as the strings true or false.
		params.add(new BasicNameValuePair("includeDisabled", String.valueOf(showDisabled)));
		params.add(new BasicNameValuePair("includeTest", String.valueOf(showTest)));
		
		if (magazineTitle != null) {
			params.add(new BasicNameValuePair("magazineTitle", magazineTitle));
		}

		// With no dimension switch, the server is asked for all target dimensions.
		if (dimensionSwitch != null) {
			params.add(new BasicNameValuePair("targetDimension", dimensionSwitch));
		} else {
			params.add(new BasicNameValuePair("targetDimension", "all"));
		}

		LoggingService.ClientEventPayload clientEventPayload = new LoggingService.ClientEventPayload();
		HttpURLConnection connection          = null;
		
		try { 
            String targetUrl = UriUtils.combinePathParts(getDomainPath(false), "/issues");
            connection = _httpUtils.createConnection(targetUrl, createQueryParams(params));
            clientEventPayload.requestUrl = connection.getURL().toString();
			if (connection != null) {
				// Read timeout of 120000 ms, two minutes; getFolio sets none.
				connection.setReadTimeout(120000);

				// Passing the Last-Modified value from an earlier reply makes this a conditional
				// request; the new Last-Modified header is kept on the result for the next call.
				if (ifModifiedSince != null) {
					connection.setRequestProperty("If-Modified-Since", ifModifiedSince);
				}

				connection.connect();
				foliosResponse = new GetFoliosResponse();
				foliosResponse.responseCode = connection.getResponseCode();
				foliosResponse.lastModified = connection.getHeaderField("Last-Modified");
				clientEventPayload.httpStatusCode = Integer.toString(foliosResponse.responseCode);
				
				// sync only on a successful response
				if (HttpUtils.isHttpSuccessful(foliosResponse.responseCode)) {
					// Parsing reads the whole body; a DistributionParserException is logged below
					// using the status code already stored in the payload.
					foliosResponse.descriptors = DistributionXmlParser.parseFolioCollectionXml(connection.getInputStream());

					// on an HTTP error, emit a log with the status code
				} else if (HttpUtils.isHttpError(foliosResponse.responseCode)){
					responseCode = (foliosResponse != null ?
							Integer.toString(foliosResponse.responseCode) : null);
					
					_loggingService.createLogBuilder()
				    .setClientEvent(LoggingService.ClientEvent.VIEWER_ISSUELIST_ERROR)
				    .setExternalErrorCode(responseCode)
				    .setClientEventErrorType(LoggingService.ClientEventErrorType.FAILURE_RESPONSE)
				    .setClientEventUnderlyingReason(LoggingService.ClientEventUnderlyingReason.REQUEST_FAILED)
				    .setPayload(clientEventPayload)
					.send();
				}
			}
		} catch (IOException error) {
			// Logs locally and to the logging service; reading the response code for that log can
			// itself throw IOException, which is only logged.
			DpsLog.e(DpsLogCategory.DISTRIBUTION, error, "Error while fetching issues list.");
			
			try {
				_loggingService.createLogBuilder()
			    .setClientEvent(LoggingService.ClientEvent.VIEWER_ISSUELIST_ERROR)
			    .setExternalErrorCode(Integer.toString(connection.getResponseCode()))
			    .setClientEventErrorType(LoggingService.ClientEventErrorType.FAILURE_RESPONSE)
			    .setClientEventUnderlyingReason(LoggingService.ClientEventUnderlyingReason.REQUEST_FAILED)
			    .setPayload(clientEventPayload)
				.send();
			} catch (IOException e) {
				DpsLog.e(DpsLogCategory.LOGGING, e, "failed to send log to the logging service");
			}
		} catch (DistributionParserException error) {
			// After a parse failure the result still has its code set but null descriptors, and
			// that object is returned.
			DpsLog.e(DpsLogCategory.DISTRIBUTION, error);
			
			// emit a log with the parser error
			_loggingService.createLogBuilder()
		    .setClientEvent(LoggingService.ClientEvent.VIEWER_ISSUELIST_ERROR)
		    .setExternalErrorCode(clientEventPayload.httpStatusCode) 
		    .setClientEventErrorType(LoggingService.ClientEventErrorType.XML_PARSE)
		    .setClientEventUnderlyingReason(LoggingService.ClientEventUnderlyingReason.CANNOT_PARSE_RESPONSE) 
		    .setPayload(clientEventPayload)
			.send();
		} finally {
			// Disconnects on every path, including after an I/O or parse failure.
			if (connection != null) {
				connection.disconnect();
			}
		}

		return foliosResponse;
	}

    /**
     * Looks up one folio by product id with the same sign-in fallback and logging as getFolios. It
     * sends no If-Modified-Since, read timeout or test and disabled filters, and adds viewer=any;
     * the result has the same shape as getFolios.
     */
    public GetFoliosResponse getFolio(String productId) {
		String responseCode                           = null;
		DistributionService.GetFoliosResponse getfolioResponse  = null;
		List<NameValuePair> params                    = new ArrayList<>();

		if (!_settingsService.isAdobeContentViewer()) {
			params.add(new BasicNameValuePair("accountId", _settingsService.getString("AccountId")));
		} else {
			if (!renewTicketIfNecessary()) {
				if (!authenticate()) {
					getfolioResponse = new GetFoliosResponse();
					getfolioResponse.ticketIsExpired = true;
					_loggingService.createLogBuilder()
						.setClientEvent(LoggingService.ClientEvent.VIEWER_ISSUELIST_ERROR)
						.setClientEventErrorType(LoggingService.ClientEventErrorType.FAILURE_RESPONSE)
						.send("ticket is expired, renew failed!");
					return getfolioResponse;
				}
 			}
			addTicketParameter(params);
		}
		
		params.add(new BasicNameValuePair("productId", productId));
		params.add(new BasicNameValuePair("targetDimension", "all"));
		params.add(new BasicNameValuePair("viewer", "any"));
		
		LoggingService.ClientEventPayload clientEventPayload = new LoggingService.ClientEventPayload();
		HttpURLConnection connection          = null;
		
		try { 
		    // The path is appended directly rather than through UriUtils.combinePathParts.
		    connection = _httpUtils.createConnection(getDomainPath(false) + "/folios", createQueryParams(params));
            clientEventPayload.requestUrl = connection.getURL().toString();
			if (connection != null) {
				connection.connect();
				getfolioResponse = new GetFoliosResponse();
				getfolioResponse.responseCode = connection.getResponseCode();
				getfolioResponse.lastModified = connection.getHeaderField("Last-Modified");
				clientEventPayload.httpStatusCode = Integer.toString(getfolioResponse.responseCode);
				
				// sync only on a successful response
				if (HttpUtils.isHttpSuccessful(getfolioResponse.responseCode)) {
					getfolioResponse.descriptors = DistributionXmlParser.parseFolioCollectionXml(connection.getInputStream());

					// on an HTTP error, emit a log with the status code
				} else if (HttpUtils.isHttpError(getfolioResponse.responseCode)){
					responseCode = (getfolioResponse != null ?
							Integer.toString(getfolioResponse.responseCode) : null);
					
					_loggingService.createLogBuilder()
				    .setClientEvent(LoggingService.ClientEvent.VIEWER_ISSUELIST_ERROR)
				    .setExternalErrorCode(responseCode)
				    .setClientEventErrorType(LoggingService.ClientEventErrorType.FAILURE_RESPONSE)
				    .setClientEventUnderlyingReason(LoggingService.ClientEventUnderlyingReason.REQUEST_FAILED)
				    .setPayload(clientEventPayload)
					.send();
				}
			}
		} catch (IOException error) {
			DpsLog.e(DpsLogCategory.DISTRIBUTION, error, "Error while fetching issues list.");
			
			try {
				_loggingService.createLogBuilder()
			    .setClientEvent(LoggingService.ClientEvent.VIEWER_ISSUELIST_ERROR)
			    .setExternalErrorCode(Integer.toString(connection.getResponseCode()))
			    .setClientEventErrorType(LoggingService.ClientEventErrorType.FAILURE_RESPONSE)
			    .setClientEventUnderlyingReason(LoggingService.ClientEventUnderlyingReason.REQUEST_FAILED)
			    .setPayload(clientEventPayload)
				.send();
			} catch (IOException e) {
				DpsLog.e(DpsLogCategory.LOGGING, e, "failed to send log to the logging service");
			}
		} catch (DistributionParserException error) {
			DpsLog.e(DpsLogCategory.DISTRIBUTION, error);
			
			// emit a log with the parser error
			_loggingService.createLogBuilder()
		    .setClientEvent(LoggingService.ClientEvent.VIEWER_ISSUELIST_ERROR)
		    .setExternalErrorCode(clientEventPayload.httpStatusCode) 
		    .setClientEventErrorType(LoggingService.ClientEventErrorType.XML_PARSE)
		    .setClientEventUnderlyingReason(LoggingService.ClientEventUnderlyingReason.CANNOT_PARSE_RESPONSE) 
		    .setPayload(clientEventPayload)
			.send();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		return getfolioResponse;
	}

	/**
	 * Builds the preview image URL. The version part is the orientation's preview version when
	 * above 0 and empty otherwise, so the URL then ends in a slash before the query. For example,
	 * LANDSCAPE with landscape version 3 gives the folio path on the edge host followed by
	 * /libraryPreview/landscape/3 and the encoded query.
	 */
	public String getLibraryPreviewURL(Folio folio, Orientation orientation) {
		String imageVersion = "";

		if ((orientation == Orientation.LANDSCAPE) &&
			(folio.getLandscapePreviewVersion() > 0)) {
			imageVersion = Integer.toString(folio.getLandscapePreviewVersion());

		} else if ((orientation == Orientation.PORTRAIT) &&
				   (folio.getPortraitPreviewVersion() > 0)) {
			imageVersion = Integer.toString(folio.getPortraitPreviewVersion());
		}
		
		List<NameValuePair> params = new ArrayList<>();
		// createQueryParams adds the debug parameters to this same list, so its return value is
		// not needed before encoding.
		addTicketParameter(params);
		createQueryParams(params);
		
		String encodedParams = _httpUtils.encodeUrlParameters(params);
		// No question mark is added when the encoded string is null or empty.
		if (!Strings.isNullOrEmpty(encodedParams)) {
			encodedParams = "?" + encodedParams;
		}

		return UriUtils.combinePathParts(getDomainPath(false), getFolioPathPart(folio)) +
			   "/libraryPreview/" +
			   orientation.toString().toLowerCase(Locale.US) +
			   "/" +
			   imageVersion + 
			   encodedParams;
	}
	
	/**
	 * Downloads and decodes the preview. Returns null on a non-success status or any I/O error,
	 * and throws InterruptedException if the thread is interrupted while reading, in which case no
	 * bitmap is decoded.
	 */
	public RefCountedBitmap getLibraryPreview(Folio folio, Orientation orientation) throws InterruptedException {
		RefCountedBitmap preview = null;
		String imageUrl   = getLibraryPreviewURL(folio, orientation);
		HttpURLConnection connection = null;
		int connectTimeout = 5000;
		
		try {
			connection = _httpUtils.createConnection(imageUrl, null);
			
			if (connection != null) {
				// Only the connect wait is limited, to 5000 ms; no read timeout is set here.
				connection.setConnectTimeout(connectTimeout);
				connection.connect();
	
				if (HttpUtils.isHttpSuccessful(connection.getResponseCode())) {
					byte[] bb                 = new byte[8192];
					// content length is -1 when the server does not send it
					ByteArrayOutputStream baos = new ByteArrayOutputStream(Math.max(connection.getContentLength(), 0));
					int num_read               = 0;
					InputStream is             = null;
	
					try {
						is = connection.getInputStream();
	
						// Reads 8192 bytes at a time and checks the interrupt flag after each
						// chunk, so a cancelled load stops within one chunk; Thread.interrupted
						// also clears the flag.
						while ((num_read = is.read(bb)) != -1) {
							baos.write(bb, 0, num_read);
	
							if (Thread.interrupted()) {
								throw new InterruptedException();
							}
						}
	
						baos.flush();
	
						// Decoding happens only after the whole body has arrived, through the
						// injected BitmapFactory, which returns a RefCountedBitmap.
						preview = _bitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size());
					} finally {
						if (is != null) {
							try {
								// Errors from close are ignored so they do not replace an
								// exception already in flight or a decoded result.
								is.close();
							} catch (IOException e) {}
						}
					}
				}
			}
		} catch (IOException error) {
			DpsLog.v(DpsLogCategory.DISTRIBUTION, error, "Error while fetching library preview image.");
		} finally {
			if (connection != null) {
			    connection.disconnect();
			}
		}
		
		return preview;
	}
	
	/**
	 * In content-viewer mode downloads are allowed without asking the server. Otherwise the origin
	 * host's verifyPurchaseAllowed reply decides, and any failure yields false.
	 */
	public boolean verifyDownloadAllowed() {
		boolean canDownload = false;
		
		if (_settingsService.isAdobeContentViewer()) {
			canDownload = true;
		} else {
			HttpURLConnection connection = null;
			List<NameValuePair> params   = new ArrayList<>();
			params.add(new BasicNameValuePair("accountId", _settingsService.getString("AccountId")));

			String targetUrl = UriUtils.combinePathParts(getDomainPath(true), "/verifyPurchaseAllowed");
			
			try {
				connection = _httpUtils.createConnection(targetUrl, createQueryParams(params));
	
				if (connection != null) {
					connection.connect();
					
					int responseCode = connection.getResponseCode();
					
					if (HttpUtils.isHttpSuccessful(responseCode)) {
						canDownload = DistributionXmlParser.parseStatusResponse(connection.getInputStream());
					} else {
						// On a non-success status, the error body is read into the log to show the
						// server's reason.
						DpsLog.e(DpsLogCategory.DISTRIBUTION, "Download verification unsuccessful. path: %s, params: %s, response code: %d, response body: %s", targetUrl, params, responseCode, getStreamAsString(connection.getErrorStream()));
					}
				}
			} catch (IOException error) {
				DpsLog.e(DpsLogCategory.DISTRIBUTION, error, "path: %s, params: %s", targetUrl, params);
			} finally {
				if (connection != null) {
				    connection.disconnect();
				}
			}
		}
		
		return canDownload;
	}
	
	/**
	 * Asks the origin host's catalog whether the folio may be downloaded and returns the parsed
	 * response, or null on any HTTP, I/O or parse failure. Throws IllegalArgumentException for a
	 * folio with no id or version, or a paid folio with no entitlement type.
	 */
	public EntitlementVerificationResponse verifyEntitlement(Folio folio) {
		EntitlementVerificationResponse verifyResponse = null;
		// Stays -1 unless a response code was read; this is the value the parse-failure log
		// reports.
		int responseCode                                  = -1;

		folioValidationEntitlement(folio);

		HttpURLConnection urlConnection = null;
		List<NameValuePair> urlParams   = new ArrayList<>();
		List<NameValuePair> postParams  = new ArrayList<>();
		NameValuePair accountId   = null;
		List<NameValuePair> accountIdParams = null;
		// Outside content-viewer mode the query carries the account id; in that mode urlParams is
		// empty, so only the debug parameters are sent.
		if (!_settingsService.isAdobeContentViewer()) {
			accountId   = new BasicNameValuePair("accountId", _settingsService.getString("AccountId"));
			accountIdParams = createQueryParams(accountId);
		} else {
			accountIdParams = createQueryParams(urlParams);
		}


		// For free folios the POST body names the free store broker plus the sign-in ticket; for
		// paid folios it carries the EntitlementService ticket.
		if (folio.isFree()) {
			postParams.add(new BasicNameValuePair("broker", "noChargeStore"));
			addTicketParameter(postParams);
		} else {
			postParams.add(new BasicNameValuePair("entitlementTicket", _entitlementService.getTicket()));
		}

        // For example, server version 7 gives the folio path on the origin host followed by
        // /catalog/v2/7.
        String targetUrl = UriUtils.combinePathParts(getDomainPath(true), getFolioPathPart(folio)) +
				"/catalog/v2/" +
                folio.getCurrentServerVersion();

		try {
            urlConnection = _httpUtils.createConnection(targetUrl, accountIdParams, postParams, "POST", 0);

			if (urlConnection != null) {
				urlConnection.connect();
				
				responseCode = urlConnection.getResponseCode();

				if (HttpUtils.isHttpSuccessful(responseCode)) {
                    verifyResponse = DistributionXmlParser.parseEntitlementVerificationResponse(urlConnection.getInputStream());
				} else {
                    DpsLog.e(DpsLogCategory.DISTRIBUTION, "Download verification unsuccessful. path: %s, response code: %d, response body: %s", targetUrl, responseCode, getStreamAsString(urlConnection.getErrorStream()));
					
					_loggingService.createLogBuilder()
				    .setIssueId(folio.getId())
				    .setClientEvent(LoggingService.ClientEvent.VIEWER_CATALOG_ERROR) 
				    .setExternalErrorCode(Integer.toString(urlConnection.getResponseCode())) 
				    .setClientEventErrorType(LoggingService.ClientEventErrorType.FAILURE_RESPONSE)
					.send();
				}
			}
		} catch (IOException error) {
            DpsLog.e(DpsLogCategory.DISTRIBUTION, error, "path: %s", targetUrl);
			
				try {
					_loggingService.createLogBuilder()
				    .setIssueId(folio.getId())
				    .setClientEvent(LoggingService.ClientEvent.VIEWER_CATALOG_ERROR) 
				    .setExternalErrorCode(Integer.toString(urlConnection.getResponseCode())) 
				    .setClientEventErrorType(LoggingService.ClientEventErrorType.FAILURE_RESPONSE)
					.send();
				} catch (IOException e) {
					DpsLog.e(DpsLogCategory.LOGGING, e, "failed to send log to the logging service");
				}
		} catch (DistributionParserException error) {
            DpsLog.e(DpsLogCategory.DISTRIBUTION, error, "path: %s", targetUrl);

			_loggingService.createLogBuilder()
		    .setIssueId(folio.getId())
		    .setClientEvent(LoggingService.ClientEvent.VIEWER_CATALOG_ERROR) 
		    .setExternalErrorCode(Integer.toString(responseCode)) 
		    .setClientEventErrorType(LoggingService.ClientEventErrorType.FAILURE_RESPONSE)
			.send();
			
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

		return verifyResponse;
	}

    /**
     * Returns a connection for one article without connecting it, so the caller connects, reads
     * and disconnects. Validation throws IllegalArgumentException for a null part, an empty server
     * id or a version below 1.
     */
    public HttpURLConnection getConnectionForPartDownload(FolioPart<?> part, long startingAtByte) {

        partValidationGeneral(part);

        DpsLog.d(DpsLogCategory.DOWNLOAD, "about to get connection for part ['%s'] starting with byte %d of %d", part.getId(), startingAtByte, part.getDownloadSize());

        List<NameValuePair> params = new ArrayList<>();
        // Edge host, folio path, /articles/ and the part's server id, then a slash and the part
        // version; the starting byte is handed on to HttpUtils.createConnection.
        String targetUrl = UriUtils.combinePathParts(getDomainPath(false), getPartPathPart(part)) +
                "/" +
                part.getCurrentServerVersion();
        addTicketParameter(params);
        return _httpUtils.createConnection(targetUrl, createQueryParams(params), startingAtByte);
    }

    /**
     * retrieveManifest queries the Adobe DPS Distribution server for the manifest of a folio that has been uploaded to Adobe's server.
     * <p>
     * The folio parameter object must specify at least the folio's ID and currentServerVersion.
     *
     * @param folio A Folio object containing at least ID and currentServerVersion
     * @return FolioDescriptor object containing the folio's manifest information
     * @throws IllegalArgumentException
     * @throws ManifestRetrievalFailedException if there is trouble retrieving the manifest. The exception's Code specifies details about the failure.
     */
    public FolioDescriptor retrieveManifest(Folio folio) throws ManifestRetrievalFailedException {
        FolioDescriptor folioDescriptor = null;
        folioValidationGeneral(folio);

        // Uses the edge host; for example, version 4 appends /manifest/4 to the folio path.
        String targetUrl = UriUtils.combinePathParts(getDomainPath(false), getFolioPathPart(folio)) +
                "/manifest/" +
                folio.getCurrentServerVersion();
        List<NameValuePair> params = new ArrayList<>();
        addTicketParameter(params);
        HttpURLConnection connection = null;
        int responseCode = -1;

        try {
            connection = _httpUtils.createConnection(targetUrl, createQueryParams(params));
            connection.connect();

            responseCode = connection.getResponseCode();

            if (HttpUtils.isHttpSuccessful(responseCode)) {
                folioDescriptor = DistributionXmlParser.parseManifestResponse((connection.getInputStream()));
                // The id is taken from the folio, replacing whatever the parser set.
                folioDescriptor.id = folio.getId();
            }
        } catch (IOException error) {
            DpsLog.e(DpsLogCategory.DISTRIBUTION, error);
            try {
                _loggingService.createLogBuilder()
                .setIssueId(folio.getId())
                .setClientEvent(LoggingService.ClientEvent.VIEWER_MANIFEST_ERROR) 
                .setExternalErrorCode(Integer.toString(connection.getResponseCode()))
                .setClientEventErrorType(LoggingService.ClientEventErrorType.FAILURE_RESPONSE)
                .send();
			} catch (IOException e) {
				DpsLog.e(DpsLogCategory.LOGGING, e, "failed to send log to the logging service");
			}
            // Any I/O failure is logged and then mapped to NETWORK_UNAVAILABLE.
            throw new ManifestRetrievalFailedException(ViewerExceptionCode.NETWORK_UNAVAILABLE);
        } catch (DistributionParserException error) {
            DpsLog.e(DpsLogCategory.DISTRIBUTION, error);
            
            _loggingService.createLogBuilder()
            .setIssueId(folio.getId())
            .setClientEvent(LoggingService.ClientEvent.VIEWER_MANIFEST_ERROR) 
            .setExternalErrorCode(Integer.toString(responseCode)) 
            .setClientEventErrorType(LoggingService.ClientEventErrorType.XML_PARSE)
            .send();
			
            throw new ManifestRetrievalFailedException(ViewerExceptionCode.PARSE_ERROR);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        // An error status with no descriptor is logged and mapped by class: 404 gives
        // NETWORK_UNAVAILABLE, 503 gives INTERNAL_SERVER_ERROR. A status that HttpUtils treats as
        // neither success nor error returns null.
        if ((folioDescriptor == null) &&
                HttpUtils.isHttpError(responseCode)) {

            _loggingService.createLogBuilder()
            .setIssueId(folio.getId())
            .setClientEvent(LoggingService.ClientEvent.VIEWER_MANIFEST_ERROR) 
            .setExternalErrorCode(Integer.toString(responseCode)) 
            .setClientEventErrorType(LoggingService.ClientEventErrorType.FAILURE_RESPONSE)
            .send();
            
            if (responseCode < 500) {
                throw new ManifestRetrievalFailedException(ViewerExceptionCode.NETWORK_UNAVAILABLE);
            } else {
                throw new ManifestRetrievalFailedException(ViewerExceptionCode.INTERNAL_SERVER_ERROR);
            }
        }

        return folioDescriptor;
    }

    /**
     * retrieveMetadata queries the Adobe DPS Distribution server for the metadata of a folio that has been uploaded to Adobe's server.
     * <p>
     * The folio parameter object must specify at least the folio's ID and currentServerVersion.
     *
     * @param folio A Folio object containing at least ID and currentServerVersion
     * @return FolioDescriptor object containing the folio's metadata information
     * @throws IllegalArgumentException
     * @throws MetadataRetrievalFailedException if there is trouble retrieving the metadata. The exception's Code specifies details about the failure.
     */
    public FolioDescriptor retrieveMetadata(Folio folio) throws MetadataRetrievalFailedException {
        FolioDescriptor folioDescriptor = null;
        folioValidationGeneral(folio);

        // Same flow as retrieveManifest but with no LoggingService events. Here the version comes
        // before articles/metadata, so version 4 appends /4/articles/metadata.
        String targetUrl = UriUtils.combinePathParts(getDomainPath(false), getFolioPathPart(folio)) +
                "/" +
                folio.getCurrentServerVersion()+
                "/" +
                "articles/metadata";
        List<NameValuePair> params = new ArrayList<>();
        addTicketParameter(params);
        HttpURLConnection connection = null;
        int responseCode = -1;

        try {
            connection = _httpUtils.createConnection(targetUrl, createQueryParams(params));
            connection.connect();

            responseCode = connection.getResponseCode();

            if (HttpUtils.isHttpSuccessful(responseCode)) {
                folioDescriptor = DistributionXmlParser.parseMetadataResponse((connection.getInputStream()));
                folioDescriptor.id = folio.getId();
            }
        } catch (IOException error) {
            DpsLog.e(DpsLogCategory.DISTRIBUTION, error);
            throw new MetadataRetrievalFailedException(ViewerExceptionCode.NETWORK_UNAVAILABLE);
        } catch (DistributionParserException error) {
            DpsLog.e(DpsLogCategory.DISTRIBUTION, error);
            throw new MetadataRetrievalFailedException(ViewerExceptionCode.PARSE_ERROR);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        // Error statuses map as in retrieveManifest: below 500 to NETWORK_UNAVAILABLE, otherwise
        // INTERNAL_SERVER_ERROR.
        if ((folioDescriptor == null) &&
                HttpUtils.isHttpError(responseCode)) {
            if (responseCode < 500) {
                throw new MetadataRetrievalFailedException(ViewerExceptionCode.NETWORK_UNAVAILABLE);
            } else {
                throw new MetadataRetrievalFailedException(ViewerExceptionCode.INTERNAL_SERVER_ERROR);
            }
        }

        return folioDescriptor;
    }

    /**
	 * sendDownloadComplete informs the Adobe DPS Distribution server that the client has completed downloading a folio.
	 * <p>
	 * The folio parameter object must specify at least the folio's ID and currentServerVersion.  NONCE is required.
	 * @param folio A Folio object containing at least ID and currentServerVersion
	 * @param nonce A string containing with a unique downloadId for the operation.
	 * @throws IllegalArgumentException
	 * @return A Boolean indicating if the operation was a success.
	 */
	public boolean sendDownloadComplete(Folio folio, String nonce) {
		boolean isSuccess              = false;
		HttpURLConnection connection   = null;
		int responseCode               = -1;

		folioValidationGeneral(folio);

		// A null or empty nonce is rejected before any request, just as folioValidationGeneral
		// rejects a bad folio.
		if ((nonce == null) ||
			(nonce.length() < 1)) {
			throw new IllegalArgumentException("nonce [" + nonce + "] is required and must be non-empty.");
		}

		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("nonce", nonce));
		addTicketParameter(params);

		try {
			// The nonce and ticket travel in the query to the origin host.
			String targetUrl = UriUtils.combinePathParts(getDomainPath(true), getFolioPathPart(folio)) + "/issueDownloadComplete";
			connection = _httpUtils.createConnection(targetUrl, createQueryParams(params));

			if (connection != null) {
				connection.connect();

				responseCode = connection.getResponseCode();

				if (HttpUtils.isHttpSuccessful(responseCode)) {
					// Success depends on the parsed status, not only on the HTTP code; every
					// failure returns false rather than throwing.
					isSuccess = DistributionXmlParser.parseStatusResponse(connection.getInputStream());
				} else {
					DpsLog.i(DpsLogCategory.DISTRIBUTION, "Received unsuccessful response from Distribution Server. HTTP Status = %d", responseCode);
				}
			}
		} catch (MalformedURLException error) {
			DpsLog.e(DpsLogCategory.DISTRIBUTION, error);
		} catch (IOException error) {
			DpsLog.e(DpsLogCategory.DISTRIBUTION, error);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		return isSuccess;
	}

	/**
	 * Exchanges the current ticket for a new one at the origin host. Returns true and stores the
	 * new ticket on success, and false on a 401 or an empty ticket. Throws EntitlementException
	 * for other failed statuses or when no connection can be made, and lets
	 * DistributionParserException through.
	 */
	protected boolean renewTicket() throws EntitlementException, DistributionParserException {
		boolean renewed = false;
		HttpURLConnection connection = null;
		List<NameValuePair> params   = new ArrayList<>();
		String ticket = getTicket();
		NameValuePair ticketParam = new BasicNameValuePair("ticket", ticket);
		params.add(ticketParam);

		try {
			String targetUrl = UriUtils.combinePathParts(getDomainPath(true), "/renewTicket");
			connection = _httpUtils.createConnection(targetUrl, createQueryParams(params));
		} catch (Exception error) {
			DpsLog.e(DpsLogCategory.DISTRIBUTION, error);
			throw new EntitlementException(ViewerExceptionCode.UNKNOWN_ERROR, error.getMessage(), error, true);
		}

		try {
			if (connection != null) {
				try {
					connection.connect();
				} catch (Exception error) {
					DpsLog.e(DpsLogCategory.DISTRIBUTION, error);
					throw new EntitlementException(ViewerExceptionCode.UNKNOWN_ERROR, error.getMessage(), error, true);
				}
			}

			// A 401 passes this check. HttpURLConnection.getInputStream then throws IOException
			// for it, and the catch below turns that into a false result instead of an exception.
			if (!HttpUtils.isHttpSuccessful(connection.getResponseCode()) &&
				connection.getResponseCode() != 401) {
				throw new EntitlementException(ViewerExceptionCode.UNKNOWN_ERROR, "HTTP response code is NOT OK:" + connection.getResponseCode(), true);
			}
			
			String ticketResponse = DistributionXmlParser.parseTicketResponse(connection.getInputStream());

			if (Strings.isNullOrEmpty(ticketResponse)) {
				return false;
			}
			
			// setTicket also resets the timestamp, restarting the five-minute window.
			setTicket(ticketResponse);
			renewed = true;
		} catch (IOException error) {
			// Any status other than 401 becomes an EntitlementException; if the code cannot be
			// read at all, the result stays false.
			try {
				if (connection.getResponseCode() != 401) {
					throw new EntitlementException(ViewerExceptionCode.UNKNOWN_ERROR, "HTTP response code is NOT OK:" + connection.getResponseCode(), true);
				}
			} catch (IOException error1) {
				renewed = false;
			}
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		} 

		return renewed;
	}

    /**
     * Builds the device parameters once under the lock and caches them, so later calls return the
     * same list. For example, an empty client version is sent as android-dev-build, and a blank
     * manufacturer and model as Unknown Android Device.
     */
    private synchronized List<NameValuePair> getDebugParams() {
		if (_debugParams == null) {
			List<NameValuePair> debugParams = new ArrayList<>();
			// The device id is sent as sessionId.
			debugParams.add(new BasicNameValuePair("sessionId", _deviceUtils.getDeviceId()));
			String clientVersion = _deviceUtils.getClientVersion();
			if (clientVersion.isEmpty()) {
				clientVersion = "dev-build";
			}
			debugParams.add(new BasicNameValuePair("clientVersion", "android-" + clientVersion));
			debugParams.add(new BasicNameValuePair("viewerVersion", MainApplication.VIEWER_VERSION.toString()));
			String manufacturer = android.os.Build.MANUFACTURER;
			String model = android.os.Build.MODEL;
			String clientId = manufacturer + " " + model;
			if (clientId.trim().isEmpty()) {
				clientId = "Unknown Android Device";
			}
			debugParams.add(new BasicNameValuePair("clientId", clientId));
			debugParams.add(new BasicNameValuePair("clientOs", android.os.Build.VERSION.RELEASE));
			_debugParams = debugParams; 
		}

		return _debugParams;
	}

	/**
	 * Appends the debug parameters to the given list itself and returns it, so calling this twice
	 * on one list adds them twice; a null list is replaced by a new one.
	 */
	private List<NameValuePair> createQueryParams(List<NameValuePair> params) {
		if (params == null) {
			params = new ArrayList<>();
		}

		params.addAll(getDebugParams());
		return params;
	}

	/**
	 * This single-parameter form always builds a new list and skips a null parameter.
	 */
	private List<NameValuePair> createQueryParams(NameValuePair param) {
		List<NameValuePair> params = new ArrayList<>();

		if (param != null) {
			params.add(param);
		}

		params.addAll(getDebugParams());
		return params;
	}

	/**
	 * Rejects a null folio, a null or empty id, or a version below 1; version 0 fails and version
	 * 1 passes.
	 */
	private void folioValidationGeneral(Folio folio) {
		if (folio == null) {
			throw new IllegalArgumentException("a non-null Folio is required.");
		}

		if ((Strings.isNullOrEmpty(folio.getId())) ||
			(folio.getCurrentServerVersion() < 1)) {
			throw new IllegalArgumentException("both id [" + folio.getId() + "] and currentServerVersion [" + folio.getCurrentServerVersion() + "] are required and must be valid.");
		}
	}

	/**
	 * Applies the same rule to parts, checking the server id.
	 */
	private void partValidationGeneral(FolioPart<?> part)
	{
		if (part == null) {
			throw new IllegalArgumentException("a non-null FolioPart is required");
		}

		if (Strings.isNullOrEmpty(part.getServerId()) || (part.getCurrentServerVersion() < 1)) {
			throw new IllegalArgumentException("both serverId [" + part.getServerId() + "] and currentServerVersion ["
					+ part.getCurrentServerVersion() + "] are required and must be valid.");
		}
	}

	/**
	 * Free folios pass without an entitlement type; a paid folio needs one.
	 */
	private void folioValidationEntitlement(Folio folio) {
		folioValidationGeneral(folio);

		if ((Strings.isNullOrEmpty(folio.getEntitlementType())) &&
			!folio.isFree()) {
			throw new IllegalArgumentException("an entitled folio is required");
		}
	}

    /**
     * For example, subpath /sub and id 42 give /sub/issues/42; a null subpath gives /issues/42.
     */
    private String getFolioPathPart(Folio folio) {
        return (folio.getSubpath() != null ? folio.getSubpath() : "") +
                "/issues/" +
                folio.getId();
    }

    /**
     * Adds /articles/ and the server id to the owning folio's path.
     */
    private String getPartPathPart(FolioPart<?> part) {
        return getFolioPathPart(part.getFolio()) + "/articles/" + part.getServerId();
    }

	/**
	 * true selects the origin endpoint, used for sign-in, ticket renewal, purchase and catalog
	 * checks and download completion. false selects the edge endpoint, used for lists, previews,
	 * parts, manifests and metadata.
	 */
	private String getDomainPath(boolean fulfillmentDomain) {
		return (fulfillmentDomain ? _settingsService.getString("Endpoints/FulfillmentOrigin") : _settingsService.getString("Endpoints/FulfillmentEdge"));
	}

	/**
	 * Result of getFolios and getFolio. descriptors is null unless the reply succeeded and parsed,
	 * lastModified holds the header or null, and ticketIsExpired is set only when sign-in could
	 * not be restored.
	 */
	public static class GetFoliosResponse {
		public List<FolioDescriptor> descriptors;
		public int responseCode;
		public String lastModified;
		public boolean ticketIsExpired = false;
	}

	// convert InputStream to String
	private String getStreamAsString(InputStream is) {
		if (is == null) {
			return "";
		}
		// The \\A delimiter matches only at the start of input, so next() returns the whole body
		// as one token, and an empty body gives an empty string. Closing the scanner also closes
		// the stream.
		java.util.Scanner s = new java.util.Scanner(is, "UTF-8");
		s.useDelimiter("\\A");
		String responseBody = (s.hasNext() ? s.next() : "");
		s.close();
		return responseBody;
	}

	/**
	 * Signed in means a non-empty ticket, taken from memory or, if not yet loaded, from the
	 * preferences file.
	 */
	@Override
	public boolean isAuthenticated() {
		return !Strings.isNullOrEmpty(getTicket());
	}

	@Override
	public void logout() {
		// SharedPreferences treats putString with null as a removal, so each key is dropped. The
		// signal then tells listeners the user is signed out.
		setTicket(null);
		setUsername(null);
		setPassword(null);
		_authenticationChangedSignal.dispatch(false);
	}

	/**
	 * Signs in with the credentials in the POST body and the debug parameters in the query. On
	 * success it stores the ticket, user name and password and dispatches true. An empty ticket
	 * returns false, and connection or status failures throw EntitlementException.
	 */
	@Override
	public boolean authenticate(String username, String password, String authenticationToken) throws Exception {
		boolean status = false;
		HttpURLConnection connection = null;
		List<NameValuePair> params   = new ArrayList<>();
		NameValuePair emailAddress = new BasicNameValuePair("emailAddress", username);
		NameValuePair userPass = new BasicNameValuePair("password", password);
		params.add(emailAddress);
		params.add(userPass);

		try {
			String targetUrl = UriUtils.combinePathParts(getDomainPath(true), "/signInWithCredentials");
			connection = _httpUtils.createConnection(targetUrl, getDebugParams(), params, "POST");
		} catch (Exception error) {
			DpsLog.e(DpsLogCategory.DISTRIBUTION, error);
			throw new EntitlementException(ViewerExceptionCode.UNKNOWN_ERROR, error.getMessage(), error, true);
		}

		try {
			if (connection != null) {
				try {
					connection.connect();
				} catch (Exception error) {
					DpsLog.e(DpsLogCategory.DISTRIBUTION, error);
					throw new EntitlementException(ViewerExceptionCode.UNKNOWN_ERROR, error.getMessage(), error, true);
				}
			}

			if (!HttpUtils.isHttpSuccessful(connection.getResponseCode())) {
				throw new EntitlementException(ViewerExceptionCode.UNKNOWN_ERROR, "HTTP response code is NOT OK:" + connection.getResponseCode(), true);
			}
			
			String ticketResponse = DistributionXmlParser.parseTicketResponse(connection.getInputStream());

			if (Strings.isNullOrEmpty(ticketResponse)) {
				return false;
			}
			
			setTicket(ticketResponse);
			setUsername(username);
			setPassword(password);
			_authenticationChangedSignal.dispatch(true);
			status = true;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		return status;
	}

	@Override
	public Signal<Boolean> getAuthenticationChangedSignal() {
		return _authenticationChangedSignal;
	}

	/**
	 * Signs in again with the cached or stored credentials, turning any exception into false after
	 * logging it.
	 */
	protected boolean authenticate() {
		boolean status = false;
		try {
			status = authenticate(getUsername(), getPassword(), null);
		} catch (Exception e) {
			DpsLog.e(DpsLogCategory.DISTRIBUTION, e);
		}
		return status;
	}

	/**
	 * Synchronized with getTicket; the timestamp is updated even when the ticket is being cleared.
	 */
	protected synchronized void setTicket(String ticket)
	{
		_ticket = ticket;
		_ticketTimestamp = _timeUtils.currentTimeMillis();
		putDistributionPrefs(DISTRIBUTION_TICKET, _ticket);
	}

	/**
	 * While no ticket is held, preferences are read on each call until one is found; loading a
	 * ticket this way leaves the timestamp unchanged.
	 */
	protected synchronized String getTicket()
	{
		if (_ticket == null) {
			_ticket = getDistributionPrefs(DISTRIBUTION_TICKET);
		}
		return _ticket;
	}

	/**
	 * Unlike the ticket accessors, the user name and password accessors are not synchronized.
	 */
	protected void setUsername(String username) {
		_username = username;
		putDistributionPrefs(DISTRIBUTION_USERNAME, _username);
	}

	protected String getUsername() {
		if(_username == null)
			_username = getDistributionPrefs(DISTRIBUTION_USERNAME);
		return _username;
	}

	protected void setPassword(String password) {
		_password = password;
		// The password stays in memory only; this also clears one stored earlier.
		putDistributionPrefs(DISTRIBUTION_PASSWORD, null);
	}

	protected String getPassword() {
		if(_password == null)
			_password = getDistributionPrefs(DISTRIBUTION_PASSWORD);
		return _password;
	}

	/**
	 * apply() updates the in-memory preferences at once and writes to disk in the background, so
	 * this does not block on storage.
	 */
	private void putDistributionPrefs(String key, String value) {
		SharedPreferences settings    = _sharedPreferencesFactory.getSharedPreferences(DISTRIBUTION_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = settings.edit();
		edit.putString(key, value);
		edit.apply();
	}

	private String getDistributionPrefs(String key) {
		SharedPreferences settings = _sharedPreferencesFactory.getSharedPreferences(DISTRIBUTION_PREFS, Context.MODE_PRIVATE);
		return settings.getString(key, null);
	}

	/**
	 * Adds the ticket only in content-viewer mode while signed in; otherwise the list is left
	 * unchanged.
	 */
	private void addTicketParameter(List<NameValuePair> list) {
		if (_settingsService.isAdobeContentViewer() &&
				isAuthenticated()) {
			list.add(new BasicNameValuePair("ticket", getTicket()));
		}
	}

	/**
	 * Returns true when no renewal is due, when renewal succeeded, or when it failed with an
	 * EntitlementException, so the caller goes on with the current ticket. Returns false when the
	 * server refused the ticket or the reply could not be parsed, which sends getFolios and
	 * getFolio to sign in again.
	 */
	protected boolean renewTicketIfNecessary() {
		boolean renewed = true;

		long currentTime = _timeUtils.currentTimeMillis();
		long ticketExpire = 5 * 60 * 1000; //5 minutes
		// For example, a ticket set at 1000000 ms is renewed once the clock passes 1300000 ms,
		// which is 300000 ms later.
		if (_settingsService.isAdobeContentViewer() &&
				isAuthenticated() &&
				((currentTime - _ticketTimestamp) > ticketExpire)) {
			try {
				boolean renewTicketResult = renewTicket();
				renewed = renewTicketResult;
			} catch (EntitlementException e) {
				DpsLog.i(DpsLogCategory.DISTRIBUTION, "failed to renew ticket, %s", e.getMessage());
			} catch (DistributionParserException e) {
				renewed = false;
				DpsLog.i(DpsLogCategory.DISTRIBUTION, "failed to renew ticket, ticket is expired");
			}
		}

		return renewed;
	}
}
