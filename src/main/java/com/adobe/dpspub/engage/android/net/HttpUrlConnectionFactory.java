/*
 * Singleton that turns a URL string into an HttpURLConnection by opening it without connecting. A
 * malformed URL or an I/O failure is logged under the network category and returns null, so
 * callers must null-check the result.
 */
package com.adobe.dpspub.engage.android.net;

import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class HttpUrlConnectionFactory {

    @Inject
    public HttpUrlConnectionFactory() {
    }

    /*
     * Returns an unconnected HttpURLConnection for the given url, or null if it cannot be opened.
     */
    public HttpURLConnection createConnection(String url) {
        HttpURLConnection connection = null;
        try {
            URL connUrl = new URL(url);
            // The cast requires an http or https URL. Other schemes throw ClassCastException,
            // which neither catch handles.
            connection = (HttpURLConnection) connUrl.openConnection();
        } catch (MalformedURLException e) {
            DpsLog.e(DpsLogCategory.NETWORK, e);
        } catch (IOException e) {
            DpsLog.e(DpsLogCategory.NETWORK, e);
        }

        return connection;
    }

}
