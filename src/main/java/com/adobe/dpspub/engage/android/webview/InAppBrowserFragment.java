/*
 * Shows a web page inside the app under a custom action bar with back, forward, stop/refresh and
 * open-externally buttons. Dependencies arrive through the application graph in the constructor.
 * onCreateView builds and caches the layout once, configures the WebView and loads the URL from
 * the activity's intent extras. Progress reports from the WebChromeClient drive updateProgress and
 * updateNavigationButtons, which keep the progress bar, the stop/refresh icon and the arrow
 * buttons in step with the WebView. The action bar is re-inflated and rebound whenever the view is
 * recreated, while the cached WebView survives with its page and history.
 */
package com.adobe.dpspub.engage.android.webview;

import android.app.ActionBar;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.R;
import com.adobe.dpspub.engage.android.utils.ExternalIntentHandler;
import com.adobe.dpspub.engage.android.web.WebViewUtils;
import com.adobe.widget.ProgressBar;

import javax.inject.Inject;

/**
 * InAppBrowserFragment
 *
 * The in-app browser consists of an action bar that contains controls (back, forward, reload/stop,
 * open externally) and a WebView child element.
 */
public class InAppBrowserFragment extends Fragment {

    /**
     * Root of the inflated layout, kept for the fragment's lifetime so a recreated view reuses the
     * same WebView.
     */
    private ViewGroup _containerView = null;

    private WebView _webView = null;

    private ProgressBar _progressBar = null;

    private ImageButton _backButton = null;

    private ImageButton _forwardButton = null;

    private ImageButton _cancelRefreshButton = null;

    private ImageButton _externalButton = null;

    /**
     * Read from the intent extras only on the first onCreateView; a reused view keeps its current
     * page instead of reloading this URL.
     */
    private String _url = null;

    @Inject
    WebViewUtils _webViewUtils;

    @Inject
    ExternalIntentHandler _externalIntentHandler;

    @Inject
    WebViewClientFactory _webViewClientFactory;

    public InAppBrowserFragment() {
        // inject dependencies
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public void onDestroy() {
        // The WebView is switched to a blank page before the fragment's own teardown runs.
        this._webView.loadUrl("about:blank");
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container view is cached in this fragment and reused in onCreateView, so
        // on screen rotation we need to get rid of its previous parent and reinstall the action bar.
        if (null != this._containerView) {
            // A reused view may still be attached to the previous container, and a view that
            // already has a parent cannot be added to a new one, so it is detached first.
            if (this._containerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) this._containerView.getParent()).removeView(this._containerView);
            }

            this.updateActionBar(inflater);
            return this._containerView;
        }

        this._containerView = (ViewGroup) inflater.inflate(R.layout.in_app_browser, null);

        this._webView = (WebView) this._containerView.findViewById(R.id.in_app_browser);
        this._progressBar = (ProgressBar) this._containerView.findViewById(R.id.progress);

        // This call must come after _webView is assigned, because updateActionBar reads the
        // WebView's progress and history.
        this.updateActionBar(inflater);

        // Shared viewer settings go on first, and the browser's own zoom and wide-viewport
        // settings follow. setDisplayZoomControls(false) keeps pinch zoom while hiding the
        // on-screen zoom buttons.
        this._webViewUtils.applyViewerConfig(this._webView);
        this._webView.getSettings().setLoadWithOverviewMode(true);
        this._webView.getSettings().setUseWideViewPort(true);
        this._webView.getSettings().setSupportZoom(true);
        this._webView.getSettings().setBuiltInZoomControls(true);
        this._webView.getSettings().setDisplayZoomControls(false);

        this._webView.setWebViewClient(this._webViewClientFactory.createInAppBrowserClient());
        this._webView.setWebChromeClient(_webChromeClient);

        // Load the URL passed in the intent extras.
        this._url = this.getActivity().getIntent().getExtras().getString("url");
        this._webView.loadUrl(this._url);

        return this._containerView;
    }

    /**
     * Rebuilds the custom action bar from a fresh inflation each time and rebinds all four buttons
     * to the fragment's listeners. Each button is assigned before the update that uses it: back
     * and forward before updateNavigationButtons, and cancel/refresh before updateProgress. The
     * icons therefore match the WebView's current state after a rotation.
     */
    private void updateActionBar(LayoutInflater inflater) {
        ActionBar actionBar = this.getActivity().getActionBar();
        // setDisplayOptions(0, mask) clears only the bits in the mask, so these two calls turn off
        // home and title and leave the other options as they were.
        actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setDisplayShowCustomEnabled(true);

        View view = inflater.inflate(R.layout.in_app_browser_actionbar, null);
        actionBar.setCustomView(view);

        this._backButton = (ImageButton) view.findViewById(R.id.back);
        this._backButton.setOnClickListener(_goBackClickListener);

        this._forwardButton = (ImageButton) view.findViewById(R.id.forward);
        this._forwardButton.setOnClickListener(_goForwardClickListener);

        updateNavigationButtons();

        this._cancelRefreshButton = (ImageButton) view.findViewById(R.id.cancel_refresh);
        this._cancelRefreshButton.setOnClickListener(_cancelRefreshClickListener);

        updateProgress(this._webView.getProgress());

        this._externalButton = (ImageButton) view.findViewById(R.id.open_external);
        this._externalButton.setOnClickListener(_openExternalClickListener);
    }

    /**
     * One button serves two roles, chosen from the live progress: at 100 the page has finished and
     * the button reloads it; below 100 it stops the load.
     */
    private final View.OnClickListener _cancelRefreshClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (InAppBrowserFragment.this._webView.getProgress() == 100) {
                InAppBrowserFragment.this._webView.reload();
            } else {
                InAppBrowserFragment.this._webView.stopLoading();
            }
        }
    };

    private final View.OnClickListener _goBackClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            InAppBrowserFragment.this._webView.goBack();
            // Navigation state is refreshed right after the click, and onProgressChanged refreshes
            // it again as the new page loads.
            updateNavigationButtons();
        }
    };

    private final View.OnClickListener _goForwardClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            InAppBrowserFragment.this._webView.goForward();
            updateNavigationButtons();
        }
    };

    private final View.OnClickListener _openExternalClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The handler gets the page currently shown rather than the starting URL, so a link
            // followed inside the browser is what opens externally.
            _externalIntentHandler.handleUri(Uri.parse(_webView.getUrl()));
        }
    };

    /**
     * Only progress is overridden. Each change updates both the bar and the arrow buttons, because
     * history can change while a page loads.
     */
    private final WebChromeClient _webChromeClient = new WebChromeClient() {
        public void onProgressChanged(WebView view, int progress) {
            updateProgress(progress);
            updateNavigationButtons();
        }
    };

    private void updateNavigationButtons() {
        this._backButton.setEnabled(this._webView.canGoBack());
        this._forwardButton.setEnabled(this._webView.canGoForward());
    }

    private void updateProgress(int progress) {
        // Progress can be reported while the fragment is not attached, when getResources would
        // throw, so such calls are ignored.
        if (!this.isAdded()) {
            return;
        }

        // The loading state turns on only on the transition. For example, 40 arriving while the
        // bar is GONE shows the bar and the stop icon, and a later 70 only moves the bar. A final
        // 100 hides the bar and restores the refresh icon.
        if (progress < 100 && this._progressBar.getVisibility() == ProgressBar.GONE) {
            this._progressBar.setVisibility(ProgressBar.VISIBLE);
            this._cancelRefreshButton.setImageResource(R.drawable.ic_menu_stop);
            this._cancelRefreshButton.setContentDescription(getResources().getString(R.string.action_stop));
        }

        this._progressBar.setProgress(progress);

        if (progress == 100) {
            this._progressBar.setVisibility(ProgressBar.GONE);
            this._cancelRefreshButton.setImageResource(R.drawable.ic_menu_refresh);
            this._cancelRefreshButton.setContentDescription(getResources().getString(R.string.action_refresh));
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The WebView is created only in onCreateView, so onPause and onResume can run before it
        // exists.
        if (null != this._webView) {
            this._webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (null != this._webView) {
            this._webView.onResume();
        }
    }
}
