package com.adobe.dpspub.engage.android.webview;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * WebView Client Factory
 *
 * Creates web view clients for the in-app browser.
 */
@Singleton
public class WebViewClientFactory {

    @Inject
    public WebViewClientFactory() {
    }

    /**
     * Creates an in-app browser web view client.
     *
     * @return  a new in-app browser client.
     */
    public InAppBrowserClient createInAppBrowserClient() {
        // Each call returns a new client, so every WebView gets its own.
        return new InAppBrowserClient();
    }
}
