/*
 * WebView that shows a banner page bundled in the app's assets and links it to native code through
 * a JavaScript bridge. The constructor injects WebViewUtils and applies its viewer configuration.
 * Once inflation finishes, the bridge, the page, long-press suppression and the chrome client are
 * set up, and touch handling drops drag gestures.
 */
package com.adobe.dpspub.engage.android.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.jsapi.LibraryApiMediator;
import com.adobe.dpspub.engage.android.web.DpsWebChromeClient;
import com.adobe.dpspub.engage.android.web.WebViewUtils;

import javax.inject.Inject;

public class EntitlementBannerView extends WebView {

    @Inject
    WebViewUtils _webViewUtils;

    public EntitlementBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Setup objects that need Dependency Injection
        ((MainApplication)context.getApplicationContext()).getApplicationGraph().inject(this);

        // Relies on the injection above, since _webViewUtils stays null until the graph fills it.
        _webViewUtils.applyViewerConfig(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onFinishInflate() {
        // The bridge is registered before loadUrl so the page's scripts can reach it from their
        // first run.
        addJavascriptInterface(new LibraryApiMediator(EntitlementBannerView.this), "_adobedps_native_bridge");

        loadUrl("file:///android_asset/banner/index.html");

        // Hide the scrollbar in the WebView
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Consume long clicks so the default context menu does not come up.
                return true;
            }
        });
        // Registering a long-click listener makes the view long-clickable, so that is switched off
        // again here.
        setLongClickable(false);

        setWebChromeClient(new DpsWebChromeClient());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Ignore move and scroll events; the event is always reported as handled
        if (event.getAction() != MotionEvent.ACTION_MOVE && event.getAction() != MotionEvent.ACTION_SCROLL) {
            // Returning true even for dropped events keeps this view as the touch target, so the
            // rest of the gesture, taps included, still arrives.
            super.onTouchEvent(event);
        }
        return true;
    }
}
