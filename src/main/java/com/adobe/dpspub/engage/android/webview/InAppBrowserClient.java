package com.adobe.dpspub.engage.android.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Contains a simple implementation overriding shouldOverrideUrlLoading method
 * used to ensure that all weblinks opens in the current browser window.
 *
 */
public class InAppBrowserClient extends WebViewClient 
{
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        view.loadUrl(url);
        return true;
    }
}
