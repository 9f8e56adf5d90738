/*
 * WebView that hosts the library page bundled in the app's assets. The constructor injects its
 * helpers from the application graph, applies the shared viewer configuration and enables pinch
 * zoom. After inflation it registers the JavaScript bridge, loads the page, suppresses the
 * long-press menu, logs load errors and routes URLs: file and HTTP ones stay in the view, and the
 * rest are offered to ExternalIntentHandler.
 */
package com.adobe.dpspub.engage.android.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.jsapi.LibraryApiMediator;
import com.adobe.dpspub.engage.android.utils.ExternalIntentHandler;
import com.adobe.dpspub.engage.android.utils.UriUtils;
import com.adobe.dpspub.engage.android.web.DpsWebChromeClient;
import com.adobe.dpspub.engage.android.web.WebViewUtils;

import javax.inject.Inject;

/**
 * WebView responsible to display the Library.
 */
public class HtmlLibraryView extends WebView {

    @Inject
    WebViewUtils _webViewUtils;
    @Inject
    ExternalIntentHandler _externalIntentHandler;


    @SuppressLint("NewApi")
    public HtmlLibraryView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // Setup objects that need Dependency Injection
        ((MainApplication)context.getApplicationContext()).getApplicationGraph().inject(this);

        // Must follow the injection call, since _webViewUtils is null until the graph fills it.
        _webViewUtils.applyViewerConfig(this);
        // On Jelly Bean and above, let scripts running from file URLs access content from any origin
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getSettings().setAllowUniversalAccessFromFileURLs(true);
        }

        // Setting the WebView for gesture based zoom
        getSettings().setLoadWithOverviewMode(true);
        // The wide viewport and overview mode make the page open zoomed out to fit the view's
        // width. Built-in zoom with its controls hidden leaves pinching as the only way to zoom.
        getSettings().setUseWideViewPort(true);
        getSettings().setSupportZoom(true);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setDisplayZoomControls(false);

    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onFinishInflate() {
        // Registered before loadUrl so scripts on the library page find the bridge when it first
        // loads.
        addJavascriptInterface(new LibraryApiMediator(HtmlLibraryView.this), "_adobedps_native_bridge");

        loadUrl("file:///android_asset/library/index.html");

        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Consume long clicks so the default context menu does not come up.
                return true;
            }
        });
        setLongClickable(false);

        setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Errors are only logged, and no fallback page is loaded.
                DpsLog.e(DpsLogCategory.WEBVIEW, "%s, %d, %s", description, errorCode, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean overriding = true;
                Uri uri = Uri.parse(url);
                // Because of short-circuit order, the handler is asked only about URIs that are
                // neither file nor HTTP. A file URI yields false, so the WebView loads it in
                // place. Any other scheme yields true, which stops the WebView from loading it,
                // only when the handler reports that it dealt with the URI.
                if (UriUtils.isFileUri(uri) || UriUtils.isHttpUri(uri) || !_externalIntentHandler.handleUri(uri)) {
                    overriding = false;
                }

                DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading %s for: %s", overriding ? "TRUE" : "FALSE", url);
                if (overriding) {
                    return true ;
                } else {
                    // let Android handle the URL
                    return false;
                }
            }
        });

        // Enable JavaScript alert() messages on the WebView.
        DpsWebChromeClient tmpWebChromeClient = new DpsWebChromeClient();
        tmpWebChromeClient.setJsAlertsEnabled(true);
        setWebChromeClient(tmpWebChromeClient);
    }
}
