package com.adobe.dpspub.engage.android.content.overlays.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;

import com.adobe.dpspub.engage.android.analytics.overlays.ITrackableOverlay;
import com.adobe.dpspub.engage.android.analytics.overlays.OverlayTracker;
import com.adobe.dpspub.engage.android.content.IScalableContent;
import com.adobe.dpspub.engage.android.content.delegates.ContentLifecycleDelegateFactory;
import com.adobe.dpspub.engage.android.content.overlays.IOverlayDataStore;
import com.adobe.dpspub.engage.android.content.overlays.IOverlayView;
import com.adobe.dpspub.engage.android.foliomodel.Overlay;
import com.adobe.dpspub.engage.android.foliomodel.WebviewOverlay;
import com.adobe.dpspub.engage.android.foliomodel.parser.OverlayType;
import com.adobe.dpspub.engage.android.model.Article;
import com.adobe.dpspub.engage.android.signal.SignalFactory;
import com.adobe.dpspub.engage.android.utils.ActivityLifecycleService;
import com.adobe.dpspub.engage.android.webview.DpsAbstractWebView;

import javax.inject.Inject;

/**
 * Class representing a DPS web overlay
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebOverlayView extends DpsAbstractWebView implements ITrackableOverlay, IScalableContent, IOverlayView
{

  /**
   * DPS web overlay object
   */
  private final WebviewOverlay _overlay;

  /**
   * Tracker for this overlay
   */
  private final OverlayTracker _tracker;

  /**
   * Factory for creating lifecycle delegates
   */
  @Inject ContentLifecycleDelegateFactory _contentLifecycleDelegateFactory;
  
  /**
   * Article this overlay object is added to
   */
  private final Article _article;

  /**
   * Local scaling factor relative to base viewport scaling.
   */
  private float _localScalingFactor;
  
  private int _origHeight;
  private int _origWidth;

  /**
   * Initializes a new WebOverlayView instance
   * @param _context activity context
   * @param article reference to the DPS article model object
   * @param overlay reference to the DPS web overlay object
   * @param dataStore reference to the web view's data store
   */
  public WebOverlayView(Context _context, Article article, WebviewOverlay overlay, 
                        IOverlayDataStore dataStore, ActivityLifecycleService activityLifecycleSvc,
                        SignalFactory signalFactory)
  {

    // The id passed here is the overlay's id, so the web view and the overlay model share one
    // identity.
    super(_context, overlay.id, activityLifecycleSvc);
    this._tracker = new OverlayTracker(overlay, article, OverlayType.WEBVIEW);

    _overlay = overlay;
    _article = article;
    _uri = _overlay.uri;
    _scaleContentToFit = _overlay.scaleContentToFit;
    _useTransparentBackground = _overlay.useTransparentBackground;
    _userInteractionEnabled = _overlay.userInteractionEnabled;
    
    if (_overlay.contentDescriptionForAutomation != null)
    {
      setContentDescription(_overlay.contentDescriptionForAutomation);
    }

    // _contentLifecycleDelegateFactory is an injected field read inside the constructor, so it
    // must already hold a value when this line runs; if it is null, construction fails here.
    _lifecycleDelegate = _contentLifecycleDelegateFactory.createWebOverlayLifecycleDelegate(this, overlay.autoStart, overlay.autoStartDelay,
        _backgroundExecutor, activityLifecycleSvc, signalFactory);
    // The view registers itself as a visibility blocker on its own delegate, so the delegate waits
    // on this view before treating the content as visible.
    _lifecycleDelegate.addVisibilityBlocker(this);
    setReadingApiEnabled(_overlay.isTrustedContent);
    
    // Pivot at the top-left corner so setScaleX/setScaleY grow and shrink the view from its layout
    // origin instead of its centre.
    setPivotX(0);
    setPivotY(0);
  }

  /**
   * @return the underlying DPS web overlay object
   */
  public WebviewOverlay getFolioOverlay()
  {
    return _overlay;
  }
  
  /**
   * @return the overlay's tracker
   */
  @Override
  public OverlayTracker getTracker()
  {
    return _tracker;
  }
  
  /**
   * Unloads the content associated with the web view.
   */
  @Override
  public void unloadContent()
  {
    // Content is unloaded first, then tracking is stopped, so the stop event follows the unload.
    super.unloadContent();
    this._tracker.trackStop();
  }
  /**
   * @return article data object
   */
  @Override
  public Article getArticle()
  {
    return _article;
  }

  /**
   * Returns the same object as getFolioOverlay, typed as the base Overlay.
   */
  @Override
  public Overlay getData()
  {
    return _overlay;
  }
  
  /**
   * Scroll and zoom view are in fixed ratio.
   */
  @Override
  public void setViewportWhenScaled(Rect viewport, boolean animate)
  {

  }

  @Override
  public void scrollBy(int x, int y)
  {
    // Scrolling is ignored while a pinch scale is in progress, so the position does not move under
    // the gesture.
    if (!_centralGestureDetector.isScaling())
    {
      // scroll by desired amount
      super.scrollBy(x, y);
    }
  }

  @Override
  public void scrollTo(int x, int y)
  {
    // Same rule as scrollBy: no scroll while scaling.
    if (!_centralGestureDetector.isScaling())
    {
      super.scrollTo(x, y);
    }
  }

  /************************************************
   * Web overlay scaling
   ***********************************************/

  /**
   * Sets the scaling factor of the overlay's surface to the given factor. The scaling
   * factor change is relative to the current base viewport scaling factor.
   * @param scalingFactor is the desired absolute scaling factor
   * @param frame is the rectangle coordinates on which the current scaling is based
   * @param animated is the animation flag
   */
  @Override
  public void setScalingFactor(float baseScalingFactor, float scalingFactor, Rect frame, boolean animated)
  {
    super.setScalingFactor(baseScalingFactor, scalingFactor, frame, animated);
    float tempScalingFactor = _localScalingFactor;
    // The local factor is relative to the base. For example, base 2 and scaling 3 give 1.5.
    // _localScalingFactor starts at 0, so the first call applies a scale unless the result is 0.
    _localScalingFactor = scalingFactor / baseScalingFactor;
    // Float.compare treats NaN as equal to itself and tells 0.0 from -0.0. An unchanged factor
    // leaves the scale and layout untouched.
    if (Float.compare(_localScalingFactor, tempScalingFactor) != 0)
    {
      //scale the current surface
      setScaleX(_localScalingFactor);
      setScaleY(_localScalingFactor);
      
      //resize the layout inversely to the scale
      if (this.getLayoutParams() != null){
        // Only a size of at least 1 is kept. A value below 1 is read again from the layout params
        // on every later change.
        if (_origHeight < 1){ //Remember the original size, so the scaling may work proportionally
          _origHeight = this.getLayoutParams().height;
        }
        if (_origWidth < 1){
          _origWidth = this.getLayoutParams().width;
        }
        // The layout is divided by the scale so the drawn size stays at the original. For example,
        // height 400 at factor 1.5 becomes round(400 / 1.5) = 267, which is drawn as about 400.
        this.getLayoutParams().height = Math.round(_origHeight/_localScalingFactor);
        this.getLayoutParams().width = Math.round(_origWidth/_localScalingFactor);
      }
    }
  }
}
