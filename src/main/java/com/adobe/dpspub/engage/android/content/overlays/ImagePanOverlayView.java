/*
 * Builds a pannable, zoomable overlay for a raster or PDF image asset on a page. The constructor
 * injects its factories, picks the asset and initial viewport for the given orientation, and wraps
 * the asset in a content view. It places that view inside a ScrollView2D whose scale limits and
 * reset scroll position come from the overlay bounds in the folio model. The overlay starts hidden
 * and locked: a confirmed single tap shows it, while a double tap or loss of focus hides it and
 * resets scale and position through setOverlayEnabled. Window-position lifecycle events are passed
 * on to the content view's own delegate, and layer type and memory estimates are taken from the
 * content view.
 */
package com.adobe.dpspub.engage.android.content.overlays;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.content.AssetView;
import com.adobe.dpspub.engage.android.content.CrossfadeView;
import com.adobe.dpspub.engage.android.content.IContent;
import com.adobe.dpspub.engage.android.content.LoadPriority;
import com.adobe.dpspub.engage.android.content.RendererFactory;
import com.adobe.dpspub.engage.android.content.delegates.ContentLifecycleDelegate;
import com.adobe.dpspub.engage.android.content.delegates.IContentLifecycle;
import com.adobe.dpspub.engage.android.foliomodel.Asset;
import com.adobe.dpspub.engage.android.foliomodel.ImagePanOverlay;
import com.adobe.dpspub.engage.android.foliomodel.Overlay;
import com.adobe.dpspub.engage.android.foliomodel.PdfAsset;
import com.adobe.dpspub.engage.android.foliomodel.RasterAsset;
import com.adobe.dpspub.engage.android.folioview.controller.FolioViewUtils;
import com.adobe.dpspub.engage.android.folioview.controller.WindowLocation;
import com.adobe.dpspub.engage.android.folioview.view.ScrollView2D;
import com.adobe.dpspub.engage.android.model.Article;
import com.adobe.dpspub.engage.android.model.Orientation;
import com.adobe.dpspub.engage.android.signal.SignalFactory;
import com.adobe.dpspub.engage.android.utils.factories.ViewFactory;

import javax.inject.Inject;

/**
 * An overlay which displays rasterized content and which can be panned and zoomed
 */

public class ImagePanOverlayView implements IOverlayView {

    private final Article _article;

    private final ImagePanOverlay _overlay;

    private final ScrollView2D _scrollView;

    private final IContent _contentView;

    /**
     * True only when minimum_scale is not 1; setOverlayEnabled re-applies this value when showing
     * the overlay instead of turning scaling on outright.
     */
    private final boolean _scalingEnabled;
    /**
     * Scroll offsets restored each time the overlay is disabled; computed once in the constructor
     * from the initial viewport, anchor point and maximum_scale.
     */
    private final int _initialScrollX;
    private final int _initialScrollY;

    /**
     * Set by the application graph near the start of the constructor and null before that, so no
     * constructor step ahead of the inject call may use them.
     */
    @Inject ViewFactory _viewFactory;
    @Inject FolioViewUtils _folioViewUtils;
    @Inject RendererFactory _rendererFactory;

    private final ContentLifecycleDelegate _lifecycleDelegate;

    public ImagePanOverlayView(final Context context,
                               final Article article,
                               final ImagePanOverlay overlay,
                               final Orientation currentOrientation,
                               SignalFactory signalFactory) {

        // check parameters
        if (null == context
                || null == article
                || null == overlay
                || null == currentOrientation) {
            // signalFactory is not checked here and is passed on unchanged to the content views
            // and the lifecycle delegate.
            throw new IllegalArgumentException("Context, article, overlay, and orientation must not be null");
        }

        // Must come before the asset, scroll view and bounds steps below, since they rely on the
        // factories and utils this call fills in.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _article = article;
        _overlay = overlay;

        // select the asset for the current orientation
        Asset asset;
        Rect initialViewport;               // in document pixel coordinates
        // Without a stored initial viewport the whole asset is used, e.g. a 1024x768 asset gives
        // Rect(0, 0, 1024, 768); any orientation other than landscape or portrait is rejected.
        if (currentOrientation == Orientation.LANDSCAPE) {
            asset = _overlay.landscapeAsset;
            initialViewport = (null != _overlay.landscapeInitialViewport
                    ?  _overlay.landscapeInitialViewport
                    : new Rect(0, 0, asset.size.width, asset.size.height));
        } else if (currentOrientation == Orientation.PORTRAIT) {
            asset = _overlay.portraitAsset;
            initialViewport = (null != _overlay.portraitInitialViewport
                    ?  _overlay.portraitInitialViewport
                    : new Rect(0, 0, asset.size.width, asset.size.height));
        } else {
            throw new IllegalArgumentException("Unexpected orientation: " + currentOrientation);
        }

        // create the content view for the asset
        if (asset instanceof RasterAsset) {
            // A raster asset gets a single AssetView driven by the renderer the factory picks for
            // it.
            _contentView = new AssetView(context, asset, _rendererFactory.rendererForAsset(article, asset), LoadPriority.ContentType.OVERLAY, signalFactory);
        } else if (asset instanceof PdfAsset) {
            // A PDF asset gets two views of the same asset: one with the general renderer, one
            // with the PDF renderer at OVERLAY_VIEWPORT priority, combined in a CrossfadeView with
            // 200 as its last argument.
            AssetView highresView = new AssetView(context, asset,  _rendererFactory.rendererForAsset(article, asset), LoadPriority.ContentType.OVERLAY, signalFactory);
            AssetView simpleView = new AssetView(context, asset,  _rendererFactory.rendererForPdfAsset(article, (PdfAsset)asset, true, true), LoadPriority.ContentType.OVERLAY_VIEWPORT, signalFactory);
            _contentView = new CrossfadeView(context, LoadPriority.ContentType.OVERLAY, null, highresView, simpleView, signalFactory, 200);
        } else {
            throw new IllegalArgumentException("Unhandled asset type " + asset);
        }

        // Each window-position callback runs super first and then the same call on the content
        // view's delegate, so the asset's loading follows the overlay's position.
        _lifecycleDelegate = new OverlayLifecycleDelegate(this, null, signalFactory) {

            @Override
            public void onInView() {
                super.onInView();

                _contentView.getLifecycleDelegate().onInView();
            }

            @Override
            public void onNear(int priority, WindowLocation location) {
                super.onNear(priority, location);

                 _contentView.getLifecycleDelegate().onNear(priority, location);
            }

            @Override
            public void onFar(int priority, WindowLocation location) {
                super.onFar(priority, location);
                _contentView.getLifecycleDelegate().onFar(priority, location);

            }

            @Override
            public void onOutside() {
                super.onOutside();
                _contentView.getLifecycleDelegate().onOutside();

            }

            @Override
            public void onExitFar() {
                super.onExitFar();
                _contentView.getLifecycleDelegate().onExitFar();

            }

            @Override
            public void onFocus() {
                super.onFocus();
            }

            @Override
            public void onUnfocus() {
                // Losing focus hides the content and puts the overlay back at its initial scale
                // and scroll.
                super.onUnfocus();

                // reset state
                setOverlayEnabled(false);
            }

            @Override
            public IContentLifecycle.ReadyState getReadyState() {
                // Reports FULL whatever state the content view is in.
                return IContentLifecycle.ReadyState.FULL;
            }

        };


        _scrollView = _viewFactory.createScrollView(context);
        _scrollView.setContentDescription(_overlay.contentDescriptionForAutomation);

        // On entry, the overlay window shall be scaled in the Y dimension to fit the overlay window (if necessary)
        // or scaled in the X dimension to fill the overlay window (if necessary).  No point in each image asset is magnified.
        // The asset is positioned (scrolled to) the rectangle in the image asset given by the anchor point.

        // base the overlay on the dimensions of the overlay area on the page (as per the folio model) rather than on the
        // window dimensions

        Rect rect = _folioViewUtils.getCurrentOverlayBounds(_overlay, currentOrientation);
        float overlayWindowWidth = rect.width();
        float overlayWindowHeight = rect.height();

        // snapping isn't used here, but that would be: axis-snapped view window dimensions in points, points per pixel
        float contentWidthInPointsPerPixel = asset.size.width / overlayWindowWidth;
        // Ratio of asset pixels to overlay pixels on each axis; e.g. a 1000-pixel-wide asset in a
        // 500-pixel-wide window gives 2.
        float contentHeightInPointsPerPixel = (float)(asset.size.height) / overlayWindowHeight;

        _scrollView.setDimensionsOfScrollableContent(ScrollView2D.SnappingType.NONE,
                                                     rect.width(),
                                                     contentWidthInPointsPerPixel,
                                                     rect.height(),
                                                     contentHeightInPointsPerPixel);

        // minimum and maximum scale factors, never above 1
        float minimum_scale = Math.min(Math.max(overlayWindowWidth / asset.size.width,
                                                overlayWindowHeight / asset.size.height),
                                       1.0f);
        // minimum_scale fills the window on its larger ratio, e.g. a 1000x1000 asset in a 500x400
        // window gives min(max(0.5, 0.4), 1) = 0.5. maximum_scale applies the same rule to the
        // initial viewport, never below minimum_scale nor above 1. With the default full-asset
        // viewport it equals minimum_scale, while a 400x300 viewport in that window gives
        // min(max(1.25, 1.33), 1) = 1.
        float maximum_scale = Math.min(Math.max(Math.max(overlayWindowWidth / initialViewport.width(),
                                                         overlayWindowHeight / initialViewport.height()),
                                                minimum_scale),
                                       1.0f);

        // add the content view to the scroll view content layout
        _scrollView.addView(_contentView.getView(),
                            0,
                            new RelativeLayout.LayoutParams(asset.size.width,
                                                            asset.size.height));

        // if the asset needs no scaling down, there's no need for interactive scaling
        _scalingEnabled = minimum_scale != 1.0f;
        // E.g. a 400x300 asset in a 500x400 window gives minimum_scale 1, so scaling stays off.
        _scrollView.setScalingEnabled(_scalingEnabled);
        _scrollView.setScalingLimits(minimum_scale, 1.0f, maximum_scale, true);

        // double-tap is handled by the gesture listener below, not by ScrollView2D
        _scrollView.setDoubletapEnabled(false);

        // scroll position the overlay returns to whenever it is reset
        _initialScrollX = (int)(initialViewport.left + (overlayWindowWidth * _overlay.anchorPoint.x) * (maximum_scale - 1.0f));
        // Each offset starts at the viewport's top-left corner and is shifted by the anchor
        // fraction of the window times (maximum_scale - 1), then truncated to int. E.g. left 200,
        // width 500, anchor x 0.5 and maximum_scale 0.8 give 200 + 250 × -0.2 = 150; when
        // maximum_scale is 1 the shift is zero.
        _initialScrollY = (int)(initialViewport.top + (_overlay.anchorPoint.y * overlayWindowHeight) * (maximum_scale - 1.0f));

        _scrollView.setVerticalScrollBarEnabled(false);
        _scrollView.setHorizontalScrollBarEnabled(false);

        _scrollView.setGestureListener(new ScrollView2D.ScrollView2DGestureListener() {

            @Override
            public boolean onDoubleTap(final MotionEvent event) {
                boolean done = false;
                // Acts only while the content is shown, hiding it and resetting scale and scroll;
                // returns false otherwise.
                if (_scrollView.getContentView().getVisibility() == View.VISIBLE) {
                    setOverlayEnabled(false);
                    done = true;
                }
                return done;
            }

           @Override
            public boolean onSingleTapConfirmed(final MotionEvent e) {
                boolean done = false;
                // Acts only while the content is hidden, showing it and unlocking scrolling and,
                // where allowed, scaling.
                if (_scrollView.getContentView().getVisibility() == View.INVISIBLE) {
                    setOverlayEnabled(true);
                    done = true;
                }
                return done;
            }

        });
        // Starts the overlay hidden, locked, and at the default scale and initial scroll offsets.
        setOverlayEnabled(false);
    }

    /**
     * Switches content visibility and interaction together; disabling also restores default scale
     * and scrolls to the stored initial offsets.
     */
    private void setOverlayEnabled(final boolean enable) {
        if (enable) {

            _scrollView.getContentView().setVisibility(View.VISIBLE);

            _scrollView.setScrollingEnabled(true);
            _scrollView.setScalingEnabled(_scalingEnabled);
        } else {

            _scrollView.getContentView().setVisibility(View.INVISIBLE);

            _scrollView.setScrollingEnabled(false);
            _scrollView.setScalingEnabled(false);

            // reset scale and scroll position
            _scrollView.setScaleToDefault();
            // Comes after the scale reset and before the scroll, so any running animation is ended
            // before the final position is set.
            _scrollView.finishAnimation();
            _scrollView.scrollToScaledPosition(_initialScrollX, _initialScrollY);
        }
    }

    @Override
    public View getView() {
        // Returns the wrapping scroll view, not the content view.
        return _scrollView;
    }

    @Override
    public IContentLifecycle getLifecycleDelegate() {
        return _lifecycleDelegate;
    }

    @Override
    public boolean setLayerType(final int layerType) {
        // Layer type and memory estimate are delegated to the content view; the scroll view adds
        // nothing to the estimate.
        return _contentView.setLayerType(layerType);
    }

    @Override
    public int getMemoryEstimate(final IContentLifecycle.LifecycleState lifecycleState) {
        return _contentView.getMemoryEstimate(lifecycleState);
    }

    @Override
    public Overlay getData() {
        return _overlay;
    }

    @Override
    public Article getArticle() {
        return _article;
    }

}
