/*
 * Signs a user in against the direct entitlement endpoint and returns the server's token and
 * codes. getToken reads the protocol version and base URL from SettingsService. It builds request
 * parameters, adding device identity from DeviceUtils, and opens the connection through HttpUtils.
 * A successful body goes to DirectEntitlementParser. A failing HTTP status is recorded in the
 * response without parsing. Missing inputs or settings are logged and give a default response.
 */
package com.adobe.dpspub.engage.android.entitlement;

import com.adobe.dpspub.engage.android.configuration.SettingsService;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.signal.SignalFactory;
import com.adobe.dpspub.engage.android.utils.DeviceUtils;
import com.adobe.dpspub.engage.android.utils.HttpUtils;
import com.adobe.dpspub.engage.android.utils.UriUtils;
import com.google.common.base.Strings;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

@Singleton
public class DirectEntitlementService {
    
    private HttpUtils _httpUtils;
    private SettingsService _settingsService;
    private DeviceUtils _deviceUtils;
    private DirectEntitlementParser _xmlParser;
    
    @Inject
    public DirectEntitlementService(SignalFactory signalFactory, HttpUtils httpUtils, SettingsService settingsService, DeviceUtils deviceUtils, DirectEntitlementParser xmlParser) {
        _httpUtils = httpUtils;
        _settingsService = settingsService;
        _deviceUtils = deviceUtils;
        _xmlParser = xmlParser;
    }

    /**
     * Returns a response in every non-exceptional path. Parser and connection failures propagate
     * as exceptions after the connection has been closed.
     */
    public DirectEntitlementResponse getToken(final String username, final String password) throws Exception {
        HttpURLConnection connection = null;
        DirectEntitlementResponse deResponse = new DirectEntitlementResponse();
        
        // An empty username or password means no request is made, and the result keeps code -1 and
        // a null token.
        if (!Strings.isNullOrEmpty(username) && !Strings.isNullOrEmpty(password)) {
        
            // request parameters
            List<NameValuePair> pdata = new ArrayList<NameValuePair>();
    
            final int version = _settingsService.getInteger("Endpoints/DirectEntitlementVersion");
            String method = "GET";
            String postXmlString = null;
            
            // Version 1 sends the credentials as GET parameters. Version 2 switches to POST with
            // an XML body. Any other value stays GET and sends no credentials, only the app
            // parameters.
            if (version == 1) {
                pdata.add(new BasicNameValuePair("emailAddress", username));
                pdata.add(new BasicNameValuePair("password", password));
            }
            else if (version == 2) {
                method = "POST";
                postXmlString = _xmlParser.createCredentialsPayload(username, password);
            }
            
            // The app id, version and device id are sent with every request, after any credential
            // parameters.
            pdata.add(new BasicNameValuePair("appId", _deviceUtils.getApplicationId()));
            pdata.add(new BasicNameValuePair("appVersion", _deviceUtils.getMarketingVersion()));
            pdata.add(new BasicNameValuePair("uuid", _deviceUtils.getDeviceId()));
    
            try {
                final String baseUrl = _settingsService.getString("Endpoints/DirectEntitlement");
                
                if (!Strings.isNullOrEmpty(baseUrl)) {
                    
                    List<Header> headers = new ArrayList<Header>();
                    headers.add(new BasicHeader("Accept", "application/xml"));
                    // The sign-in path is appended to the configured base URL. The XML body is
                    // null except for version 2.
                    connection = _httpUtils.createConnection(UriUtils.combinePathParts(baseUrl, "/SignInWithCredentials"), pdata, postXmlString, headers, "application/xml", method, 0L);
                    
                    if (connection != null) {
                        // send request
                        connection.connect();
                        
                        final int responseCode = connection.getResponseCode();
                        
                        // Only a successful status has its body parsed. The parser then sets
                        // httpResponseCode from the body's result element, not from this HTTP
                        // status.
                        if (HttpUtils.isHttpSuccessful(responseCode)) {
                            deResponse = _xmlParser.parseSignInResponse(connection.getInputStream());
                        }
                        else {
                            // For example, a 401 status gives httpResponseCode 401 with token and
                            // errorCode left null.
                            deResponse.httpResponseCode = responseCode;
                            DpsLog.e(DpsLogCategory.ENTITLEMENT, "Unsuccessful response code [%d] received from direct entitlement server.", responseCode);
                        }
                    }
                    else {
                        DpsLog.e(DpsLogCategory.ENTITLEMENT, "no connection available for host: %s", baseUrl);
                    }
                }
                else {
                    DpsLog.e(DpsLogCategory.ENTITLEMENT, "direct entitlement endpoint setting is null or empty, so no direct entitlement was attempted.");
                }
            }
            finally {
                // Runs even when connect or parsing throws, so the connection is always released.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        else {
            DpsLog.e(DpsLogCategory.ENTITLEMENT, "username or password was null or empty");
        }
        
        // never return null
        if (deResponse == null) {
            deResponse = new DirectEntitlementResponse();
        }
        
        return deResponse;
    }
}
