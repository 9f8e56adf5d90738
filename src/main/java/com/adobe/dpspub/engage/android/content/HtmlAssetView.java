/*
 * Shows an asset's URI as HTML content in a web view that scales to fit, takes user interaction
 * and has no transparent background. The constructor builds its lifecycle delegate from the
 * injected factory, so that factory must already be set when construction reaches it. The view
 * then registers itself as a visibility blocker. An optional analytics tracker receives one
 * content-height report from invalidate and the vertical scroll offset on each scroll change,
 * until it is detached.
 */
package com.adobe.dpspub.engage.android.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;

import com.adobe.dpspub.engage.android.analytics.AnalyticsFolioController;
import com.adobe.dpspub.engage.android.content.delegates.ContentLifecycleDelegateFactory;
import com.adobe.dpspub.engage.android.foliomodel.Asset;
import com.adobe.dpspub.engage.android.signal.SignalFactory;
import com.adobe.dpspub.engage.android.utils.ActivityLifecycleService;
import com.adobe.dpspub.engage.android.utils.NetworkUtils;
import com.adobe.dpspub.engage.android.utils.concurrent.CalledFromWrongThreadException;
import com.adobe.dpspub.engage.android.utils.concurrent.ThreadUtils;
import com.adobe.dpspub.engage.android.webview.DpsAbstractWebView;

import org.json.JSONObject;

import javax.inject.Inject;

@SuppressLint("SetJavaScriptEnabled")
public class HtmlAssetView
    extends DpsAbstractWebView
    implements IScalableContent {

  @Inject
  /*package*/ ThreadUtils _threadUtils;
  @Inject
  /*package*/ NetworkUtils _networkUtils;
  @Inject
  /*package*/ ContentLifecycleDelegateFactory _contentLifecycleDelegateFactory;

  private final Asset _asset;
  private final LoadPriority.ContentType _contentType;
  private AnalyticsFolioController _analyticsContentTracker;
  private boolean _shouldNotifyContentHeightChanges;

  public HtmlAssetView(
      Context context,
      Asset asset,
      LoadPriority.ContentType contentType,
      String namedAnchor,
      boolean readingApiEnabled,
      SignalFactory signalFactory,
      ActivityLifecycleService activityLifecycleService) {

    super(context, "HTMLArticle", activityLifecycleService);

    // Both checks run before any field is assigned; a null size is rejected here rather than
    // surfacing later.
    if (asset == null)
      throw new IllegalArgumentException("Asset is null");
    if (asset.size == null)
      throw new IllegalArgumentException("Asset size is null");

    _asset = asset;
    _contentType = contentType;
    _namedAnchor.set(namedAnchor);

    _uri = _asset.uri;
    _scaleContentToFit = true;
    _useTransparentBackground = false;
    _userInteractionEnabled = true;

    _lifecycleDelegate = _contentLifecycleDelegateFactory
        .createHtmlAssetLifecycleDelegate(
            this, _contentType, signalFactory);
    // The view starts blocked by its own tag and stays so until something removes that blocker.
    _lifecycleDelegate.addVisibilityBlocker(this);

    setReadingApiEnabled(readingApiEnabled);
  }


  /**
   * {@inheritDoc}
   * Not applicable.
   */
  @Override
  public void setViewportWhenScaled(Rect viewwin, boolean updateRendering) {
    // needn't do any rect scaling or positioning here
  }

  /**
   * Main thread only. String.valueOf turns a null id into "null", and JSONObject.quote escapes it.
   * Example: id a"b becomes window.location.hash="a\"b"; which cannot end the string early.
   */
  @SuppressLint("NewApi")
  public void navToNamedAnchor(String id) {
    if (!_threadUtils.isMainThread()) {
      throw new CalledFromWrongThreadException("Must be called on main/ui thread");
    }

    // Quote and escape the anchor so it can't break out of the JS string literal
    String javascript = "window.location.hash=" + JSONObject.quote(String.valueOf(id)) + ";";
    // For KitKat devices and onwards, use evaluateJavascript to run the JS
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
      loadUrl("javascript:" + javascript);
    } else {
      evaluateJavascript(javascript, null);
    }
  }

  /**
   * Passing true re-arms the single content-height report that invalidate sends.
   */
  public void setAnalyticsContentTracker(AnalyticsFolioController analyticsContentTracker,
                                         boolean shouldNotifyContentHeightChanges) {
    _analyticsContentTracker = analyticsContentTracker;
    _shouldNotifyContentHeightChanges = shouldNotifyContentHeightChanges;
  }

  @Override
  public void invalidate() {
    super.invalidate();
    // Reports only once both heights are positive. Example: contentHeight 0 during loading skips
    // and tries again on the next invalidate. The flag is cleared before the call, so the report
    // is sent once per arming.
    if (_analyticsContentTracker != null && _shouldNotifyContentHeightChanges) {
      final int contentHeight = getContentHeight();
      final int webViewHeight = getHeight();
      if (contentHeight > 0 && webViewHeight > 0) {
        _shouldNotifyContentHeightChanges = false;
        _analyticsContentTracker.htmlContentHeightUpdated(contentHeight, webViewHeight);
      }
    }
  }

  @Override
  public void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);
    // t is the new vertical scroll offset passed to the tracker.
    if (_analyticsContentTracker != null) {
      _analyticsContentTracker.markPageViewedForHtmlContent(t);
    }
  }

  /**
   * Clears both fields, so later invalidate and scroll calls report nothing.
   */
  public void detachAnalyticsContentTracker() {
    _analyticsContentTracker = null;
    _shouldNotifyContentHeightChanges = false;
  }
}
