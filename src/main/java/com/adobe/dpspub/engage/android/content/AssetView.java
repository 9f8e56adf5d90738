/*
 * A View that renders one folio asset into a reference-counted bitmap and draws it. Callbacks from
 * a ContentLifecycleDelegate (near, in view, far, outside, exit far) set the renderer's load
 * priority and then either start a load or cancel and unload. Loads run through AbstractRenderer,
 * either synchronously or as a ListenableFuture. Each result passes through postBitmap on the main
 * thread into _postedBitmap, and onDraw moves it into _canvasBitmap before drawing it. For
 * scalable viewports, setScalingFactor and setViewportWhenScaled record the requested viewport and
 * schedule re-renders through one debounced runnable; postLoadContent insists on the main thread.
 */
package com.adobe.dpspub.engage.android.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.View;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.content.delegates.ContentLifecycleDelegate;
import com.adobe.dpspub.engage.android.content.delegates.IContentLifecycle;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.foliomodel.Asset;
import com.adobe.dpspub.engage.android.foliomodel.PdfAsset;
import com.adobe.dpspub.engage.android.folioview.controller.WindowLocation;
import com.adobe.dpspub.engage.android.folioview.model.FolioViewModel;
import com.adobe.dpspub.engage.android.image.RefCountedBitmap;
import com.adobe.dpspub.engage.android.signal.SignalFactory;
import com.adobe.dpspub.engage.android.utils.BitmapUtils;
import com.adobe.dpspub.engage.android.utils.UiUtils;
import com.adobe.dpspub.engage.android.utils.concurrent.CalledFromWrongThreadException;
import com.adobe.dpspub.engage.android.utils.concurrent.ThreadUtils;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.inject.Inject;

/**
 * The {@link AssetView} class is the base view used for loading and displaying assets from a .folio.
 */

public class AssetView extends View implements IContent, IScalableContent, OnImmediateScreenChangeListener {
    
    @Inject ThreadUtils _threadUtils;
    
    /**
     * Viewport last requested by the caller, in this view's coordinates; a null request is stored
     * as empty. postBitmap compares it with the rendered bitmap's viewport to spot stale output.
     */
    protected final Rect _currentViewport = new Rect();
    
    @Inject MemoryManager _memoryManager;
    @Inject BitmapUtils _bitmapUtils;
    @Inject FolioViewModel _folioViewModel;
    
    protected final Asset _asset;

    /**
     * In-flight asynchronous render; null before any start, after postBitmap, and after
     * cancelAndReset.
     */
    private ListenableFuture<RefCountedBitmap> _future = null;
    /**
     * Bitmap delivered by postBitmap but not yet drawn; onDraw takes it over and clears this
     * field.
     */
    protected RefCountedBitmap _postedBitmap = null;
    
    /**
     * Bitmap being drawn; released when onDraw replaces it or cancelAndReset runs.
     */
    protected RefCountedBitmap _canvasBitmap = null;
    
    protected final AbstractRenderer _renderer;
    /**
     * Live scale with _scalingFactorAdjuster applied; on a scalable renderer, loadContent renders
     * nothing while this equals _anchorScalingFactor.
     */
    protected float _scalingFactor = 1.0f;
    /**
     * Multiplies both factors passed to setScalingFactor; 1.0 leaves them unchanged.
     */
    protected float _scalingFactorAdjuster = 1.0f;
    protected float _anchorScalingFactor = 1.0f;
    /**
     * True while a scale gesture is unfinished; setViewportWhenScaled then cancels instead of
     * loading.
     */
    private boolean _scaleActive = false;
    
    /**
     * Makes loadContent return early; set by postBitmap, cleared by postLoadContent and
     * cancelAndReset.
     */
    protected boolean _isBitmapRendered = false;
    protected final Rect _canvasBitmapRect = new Rect();
    
    /**
     * Chooses what _loadAndUnloadRunnable does when it runs: load when true, cancel and reset when
     * false.
     */
    private boolean _shouldRenderAsset = false;
    /**
     * False while _loadAndUnloadRunnable is posted but has not finished; stops postLoadContent
     * from posting a second delayed copy.
     */
    private boolean _loadRunnableCompleted = true;

    protected final LoadPriority.ContentType _contentType;

    protected final ContentLifecycleDelegate _lifecycleDelegate;
    /**
     * Bytes for one bitmap of the asset at the anchor scale, computed once in the constructor.
     */
    private final int _memoryEstimate;

    public enum ThreadPreference {
        MAIN,
        BACKGROUND
    }

    /**
     * Initializes a new AssetView, with the specified assets and renderer.
     * @param context the context
     * @param asset the asset this AssetView will display.
     * @param renderer the renderer this AssetView will use to
     * generate its content
     * @param contentType the content type of this asset view
     */
    public AssetView(final Context context, final Asset asset, final AbstractRenderer renderer,
            final LoadPriority.ContentType contentType, SignalFactory signalFactory)
    {
        // Injection must come before the reads of _folioViewModel and _bitmapUtils below, which
        // are null until then.
        super(context);
        ((MainApplication) context.getApplicationContext()).getApplicationGraph().inject(this);

        if (renderer == null) {
            throw new IllegalArgumentException("Renderer is null");
        }

        if (asset == null) {
            throw new IllegalArgumentException("Asset is null");
        }
        
        if (asset.size == null) {
            throw new IllegalArgumentException("Asset size is null");
        }

        _asset = asset;
        _renderer = renderer;
        _contentType = contentType;
        
        float anchorScale;
        
        // PDF assets are sized at the folio's current anchor scale, all others at 1:1.
        if(_asset instanceof PdfAsset) {
            anchorScale = _folioViewModel.getCurrentFolioAnchorScale();
        } else {
            anchorScale = 1.0f;
        }

        Bitmap.Config bitmapConfig;
        // PDF foreground tiles are estimated as RGB_565 (2 bytes per pixel in Android's Bitmap
        // configs); everything else as ARGB_8888 (4 bytes).
        if (_asset instanceof PdfAsset && contentType == LoadPriority.ContentType.TILE_FOREGROUND) {
            bitmapConfig = Bitmap.Config.RGB_565;
        } else {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }

        // Each side is rounded separately, e.g. width 1024 at anchor 1.5 gives 1536.
        _memoryEstimate = _bitmapUtils.getEstimatedBitmapSizeInBytes(
            Math.round(_asset.size.width * anchorScale), Math.round(_asset.size.height * anchorScale),
                bitmapConfig);
        // NEAR and IN_VIEW always load in the background. FAR loads only background tiles and
        // overlays and unloads everything else. OUTSIDE and EXIT_FAR always unload. Each callback
        // first drops any pending debounced runnable so its stale action cannot run afterwards.
        _lifecycleDelegate = new ContentLifecycleDelegate(this, contentType, signalFactory) {
            @Override
            public void onNear(int priority, WindowLocation location) {
                super.onNear(priority, location);
                _renderer.setLoadPriority(new LoadPriority(contentType, IContentLifecycle.LifecycleState.NEAR, priority));
                removePendingLoadAndUnload();
                _shouldRenderAsset = true;
                loadContent(ThreadPreference.BACKGROUND);
            }
            
            @Override
            public void onInView() {
                super.onInView();
                _renderer.setLoadPriority(new LoadPriority(contentType,
                        IContentLifecycle.LifecycleState.IN_VIEW, 0));
                removePendingLoadAndUnload();
                _shouldRenderAsset = true;
                loadContent(ThreadPreference.BACKGROUND);
            }

            @Override
            public void onFar(int priority, WindowLocation location) {
                super.onFar(priority, location);
                switch (contentType) {
                    case TILE_BACKGROUND:
                    case OVERLAY_BACKGROUND:
                        _renderer.setLoadPriority(new LoadPriority(contentType,
                                IContentLifecycle.LifecycleState.FAR, priority));
                        removePendingLoadAndUnload();
                        _shouldRenderAsset = true;
                        loadContent(ThreadPreference.BACKGROUND);
                        break;
                    default:
                        removePendingLoadAndUnload();
                        _shouldRenderAsset = false;
                        unloadInternal();
                }
            }

            @Override
            public void onOutside() {
                super.onOutside();
                removePendingLoadAndUnload();
                _shouldRenderAsset = false;
                unloadInternal();
            }

            @Override
            public void onExitFar() {
                super.onExitFar();
                removePendingLoadAndUnload();
                _shouldRenderAsset = false;
                unloadInternal();
            }
        };
        // The view starts blocked from visibility until setReadyState(FULL) removes the blocker
        // once a bitmap is posted.
        _lifecycleDelegate.addVisibilityBlocker(this);
    }

    @Override
    public ContentLifecycleDelegate getLifecycleDelegate() {
        return _lifecycleDelegate;
    }
    
    @Override
    public void onImmediateScreenEnter() {
        // Only background tiles and overlays render synchronously on the calling thread here;
        // other types rely on their lifecycle loads.
        switch (_contentType) {
        case OVERLAY_BACKGROUND:
        case TILE_BACKGROUND:
            loadContent(ThreadPreference.MAIN);
            break;
        default:
            break;
        }
    }

    @Override
    public void onImmediateScreenExit() {
    }

    /**
     * Debounced work posted by postLoadContent. The finally block resets the flag even if loading
     * throws, so later posts are not blocked for good.
     */
    private final Runnable _loadAndUnloadRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if(_shouldRenderAsset) {
                    loadContent(ThreadPreference.BACKGROUND);
                } else {
                    cancelAndReset();
                }
            } finally {
                _loadRunnableCompleted = true;            
            }
        }
    };

    /**
     * Drops a pending _loadAndUnloadRunnable, so a later delayed request is posted again.
     */
    private void removePendingLoadAndUnload() {
        _threadUtils.removeUiThreadRunnable(_loadAndUnloadRunnable);
        // Needed because a removed runnable never reaches its own finally block.
        _loadRunnableCompleted = true;
    }

    /**
     * Immediate requests cancel any running future and post with no delay, even if a post is
     * pending. Delayed requests are dropped while one is pending and otherwise wait 500 ms, so a
     * burst of viewport changes becomes one load.
     */
    private void postLoadContent(boolean immediate) {
        if (!_threadUtils.isMainThread()) {
            throw new CalledFromWrongThreadException("Must call on main thread. Variables not protected");
        }

        if(!immediate && !_loadRunnableCompleted) {
            return;
        }


        if(immediate) {
            // Clearing _isBitmapRendered lets the runnable's loadContent get past its early
            // return.
            _isBitmapRendered = false;
            _loadRunnableCompleted = false;
            if(_future != null) {
                _future.cancel(true);
            }
            _threadUtils.postOnUiThread(_loadAndUnloadRunnable, 0l, true);        
        } else {
            _loadRunnableCompleted = false;
            _isBitmapRendered = false;

            _threadUtils.postOnUiThread(_loadAndUnloadRunnable, 500L, true);
        }
    }


    private void loadContent(final ThreadPreference thread) {
        // Returns early once a bitmap is posted, or when a scalable renderer is at the anchor
        // scale; e.g. setScalingFactor(1.0, 1.0, ...) with adjuster 1.0 leaves nothing to render.
        if (_isBitmapRendered == true || (_renderer.isViewportScalable()
                && _scalingFactor == _anchorScalingFactor)) {
            return;
        }

        // MAIN cancels any async render and renders inline; any failure cancels and resets, and an
        // OutOfMemoryError is also reported to the memory manager.
        if (thread == ThreadPreference.MAIN) {
            DpsLog.v(DpsLogCategory.PERFORMANCE, "%d %d AssetView.loadContent render()",
                    SystemClock.uptimeMillis(), hashCode());
            
            if(_future != null) {
                _future.cancel(true);
            }
            
            try {
                DpsLog.d(DpsLogCategory.FOLIO_VIEW, "Rendering on ui thread: "
                        + "%s : %d : %s  : %s", this.getClass().getSimpleName(),hashCode(),_contentType,_asset.uri);
                postBitmap(_renderer.render());
            } catch (InterruptedException e) {
                DpsLog.e(DpsLogCategory.FOLIO_VIEW, e, "Interrupted while synchronously displaying poster!");
                cancelAndReset();
            } catch (ExecutionException e) {
                DpsLog.e(DpsLogCategory.FOLIO_VIEW, e, "Exception thrown while synchronously displaying poster!");
                cancelAndReset();
            } catch (OutOfMemoryError e) {
                DpsLog.w(DpsLogCategory.MEMORY, "OutOfMemoryError - thread: %s, lifecycle state: %s, Asset: %s",
                        thread, _lifecycleDelegate.getLifecycleState(), _asset.uri);
                cancelAndReset();
                _memoryManager.onOutOfMemory(_asset, _lifecycleDelegate.getLifecycleState());
            }
        } else {
            DpsLog.v(DpsLogCategory.PERFORMANCE, "%d %d AssetView.loadContent renderAsync() %s",
                    SystemClock.uptimeMillis(), hashCode(), _asset.uri);
            // A new async render starts only when none is running and the content is not OUTSIDE;
            // otherwise the running future's result is kept.
            if (_future == null || _future.isDone()) {
                if (_lifecycleDelegate.getLifecycleState() != IContentLifecycle.LifecycleState.OUTSIDE) {

                    _future = _renderer.renderAsync(new FutureCallback<RefCountedBitmap>() {
                        @Override
                        public void onFailure(Throwable e) {
                            // Cancellations come from cancelAndReset and postLoadContent, so they
                            // are not logged. Out-of-memory is reported but does not reset the
                            // view here.
                            if (e instanceof OutOfMemoryError) {
                                DpsLog.w(DpsLogCategory.MEMORY,
                                        "OutOfMemoryError - thread: %s, lifecycle state: %s, Asset: %s",
                                        thread, _lifecycleDelegate.getLifecycleState(),
                                        _asset.uri);
                                _memoryManager.onOutOfMemory(_asset,
                                        _lifecycleDelegate.getLifecycleState());
                            } else if (!(e instanceof CancellationException)) {
                                DpsLog.w(DpsLogCategory.FOLIO_VIEW, e,
                                        "Failed to render Asset, lifecycle state: %s, Asset: %s",
                                        _lifecycleDelegate.getLifecycleState(),
                                        _asset.uri);
                            }
                        }

                        @Override
                        public void onSuccess(RefCountedBitmap result) {
                            postBitmap(result);
                        }
                    });
                }
            }
        }
    }

    @Override
    public View getView() {
        return this;
    }

    /*
     * We use the SDK default layer type (HW or SW) for this content.
     */
    @Override
    public boolean setLayerType(int layerType) {
        return false;
    }

    /*
     * (non-Javadoc)
     * @see com.adobe.dpspub.engage.android.content.IContent#getMemoryEstimate(com.adobe.dpspub.engage.android.content.delegates.IContentLifecycle.LifecycleState)
     */

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState state) {
        // The full estimate applies to IN_VIEW for every content type, to NEAR for all but
        // viewport tiles and overlays, and to FAR only for background tiles and overlays. OUTSIDE
        // and EXIT_FAR give zero, and any other state throws.
        int memoryEstimate = 0;
        switch (state) {

        case IN_VIEW:
            memoryEstimate = _memoryEstimate;
            break;

        case NEAR:
            switch (_contentType) {
            case TILE_VIEWPORT:
            case OVERLAY_VIEWPORT:
                break;

            default:
                memoryEstimate = _memoryEstimate;
            }
            break;

        case FAR:
            switch (_contentType) {
            case TILE_BACKGROUND:
            case OVERLAY_BACKGROUND:
                memoryEstimate = _memoryEstimate;
                break;

            default:
                break;
            }
            break;

        case OUTSIDE:
            break;
            
        case EXIT_FAR:
            break;
            
        default:
            throw new IllegalArgumentException("Unhandled state: " + state);
        }

        return memoryEstimate;
    }

    @Override
    public void setScalingFactor(final float anchorScalingFactor, final float scalingFactor,
            Rect viewPortRect, boolean scaleEnded) {
        // The adjuster scales both factors, e.g. adjuster 2.0 with scale 1.5 and anchor 1.0 gives
        // _scalingFactor 3.0 and _anchorScalingFactor 2.0.
        float scalingFactorIncludingAdjust = scalingFactor * _scalingFactorAdjuster;
        _anchorScalingFactor = anchorScalingFactor * _scalingFactorAdjuster;
        _scaleActive = !scaleEnded;

        if (_renderer.isViewportScalable()) {
            if (scalingFactorIncludingAdjust <= 0.0f) {
                throw new IllegalArgumentException("Scaling factor must be greater than 0");
            }
            if (scalingFactorIncludingAdjust != _scalingFactor) {
                _scalingFactor = scalingFactorIncludingAdjust;
                _renderer.setScalingFactor(_anchorScalingFactor,_scalingFactor);

            }
            // The renderer hears about the viewport only when it changes; a null viewport is
            // stored as empty but passed on as null.
            if (!_currentViewport.equals(viewPortRect)) {
                if (viewPortRect != null) {
                    _currentViewport.set(viewPortRect);
                } else {
                    _currentViewport.setEmpty();
                }
                
                _renderer.setViewport(viewPortRect);
            }
            
            // When the gesture ends and the scale is back at the anchor, the view blocks
            // visibility again. Otherwise, in-view content whose viewport overlaps the view gets
            // an immediate re-render.
            if (scaleEnded) {
                cancelAndReset();   // clear out any currently enqueued scaled content that may have already rendered
                if (_scalingFactor == _anchorScalingFactor) {
                    _lifecycleDelegate.addVisibilityBlocker(this);
                } else if (isRelativeRectInViewBounds(viewPortRect)) {
                    if (_lifecycleDelegate.getLifecycleState() == IContentLifecycle.LifecycleState.IN_VIEW) {
                        postLoadContent(true);
                    }
                }
            }
        } else {
            // Non-scalable renderers always render at the anchor factor; only _scalingFactor
            // follows the live scale.
            _scalingFactor = scalingFactorIncludingAdjust;
            _renderer.setScalingFactor(_anchorScalingFactor,_anchorScalingFactor);
        }
    }

    @Override
    public void setViewportWhenScaled(Rect viewPortRect, boolean requestRendering) {
        if (!_renderer.isViewportScalable()) {
            return;
        }

        // An unchanged viewport with rendering requested needs no work.
        if (_currentViewport.equals(viewPortRect) && requestRendering) {
            return;
        }

        if (viewPortRect != null) {
            _currentViewport.set(viewPortRect);
        } else {
            _currentViewport.setEmpty();
        }

        // While a render is running, the new viewport is only recorded; postBitmap later compares
        // it with the rendered viewport and re-renders if they differ.
        if (_future != null && !_future.isDone()) {
            return;
        }

        _renderer.setViewport(viewPortRect);
        if (!_scaleActive && _lifecycleDelegate.getLifecycleState() == IContentLifecycle.LifecycleState.IN_VIEW
                && isRelativeRectInViewBounds(viewPortRect)) {
            // requestRendering true posts the 500 ms delayed load, false the immediate one.
            postLoadContent(!requestRendering);
        } else {
            cancelAndReset();
        }   
  
    }
    
    
    /**
     * Sets a new bitmap value on the UI thread, and queues a redraw.
     * @param bitmap the new bitmap
     */
    private void postBitmap(final RefCountedBitmap bitmap) {
        // Off the main thread it reposts itself, so all the field updates below happen on the main
        // thread.
        if (!_threadUtils.isMainThread()) {
            _threadUtils.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    postBitmap(bitmap);
                }
            }, 0l, false);
        } else {
            DpsLog.v(DpsLogCategory.PERFORMANCE, "%d %d AssetView.postBitmap",
                    SystemClock.uptimeMillis(), hashCode());
            _isBitmapRendered = true;
            _future = null;
            // Posting the same instance again only marks the view ready; it is neither released
            // nor invalidated again.
            if (_postedBitmap == bitmap) {
                setReadyState(IContentLifecycle.ReadyState.FULL);
            } else if (bitmap != null) {
                // The undrawn earlier bitmap is released before being replaced, so it does not
                // leak when results come faster than frames.
                if (_postedBitmap != null) {
                    _postedBitmap.release();
                    _postedBitmap = null;
                }
                _postedBitmap = bitmap;
                setReadyState(IContentLifecycle.ReadyState.FULL);
                UiUtils.postInvalidateWithCompatibility(this);
                boolean emptyRenderedViewport;
                boolean emptyRequestedViewport;
                if (_renderer.getViewport() == null || _renderer.getViewport().isEmpty()) {
                    emptyRenderedViewport = true;
                } else {
                    emptyRenderedViewport = false;
                }
                if (_currentViewport == null || _currentViewport.isEmpty()) {
                    emptyRequestedViewport = true;
                } else {
                    emptyRequestedViewport = false;
                }
                // A re-render follows when the requested viewport differs from the rendered one by
                // 3 px or more in left, top, width or height. E.g. rendered left 0 and requested
                // left 5 posts a delayed load.
                if (_renderer.isViewportScalable() && !emptyRenderedViewport && !emptyRequestedViewport
                        && !equalRectWithinThreshold(_currentViewport, bitmap.getViewport())) {

                    _renderer.setViewport(_currentViewport);
                    postLoadContent(false);
                }
            }
        }
    }

    /**
     * Result is false when the rect is null, empty or wholly outside the view. E.g. on a 100x100
     * view, (100,0,150,50) is false because left >= width, while (-10,-10,5,5) is true.
     */
    protected boolean isRelativeRectInViewBounds(Rect viewPortRect) {
        boolean result = true;

        if (viewPortRect == null || viewPortRect.isEmpty()) {
            result = false;
        } else if (viewPortRect.right <= 0
                || viewPortRect.bottom <= 0
                || viewPortRect.left >= getWidth()
                || viewPortRect.top >= getHeight()) {
            result = false;
        }

        return result;
    }

    /**
     * Marks the content not ready, which adds the visibility blocker back. Then it cancels both
     * the future and the renderer and releases both bitmaps.
     */
    private void cancelAndReset() {
        _isBitmapRendered = false;
        setReadyState(IContentLifecycle.ReadyState.NONE);
        if (_future != null) {
            _future.cancel(true);
            _future = null;
        }
        _renderer.cancel();
        if (_postedBitmap != null) {
            _postedBitmap.release();
            _postedBitmap = null;
        }

        if (_canvasBitmap != null) {
            _canvasBitmap.release();
            _canvasBitmap = null;
            // Clearing the background and toggling visibility while visible forces a redraw
            // without the released bitmap.
            this.setBackgroundColor(0);
            if (getVisibility() == View.VISIBLE) {
                setVisibility(View.INVISIBLE);
                setVisibility(View.VISIBLE);
            }
        }

    }

    private void unloadInternal() {
        cancelAndReset();
        // Goes beyond cancelAndReset by also asking the renderer to unload; lifecycle callbacks
        // call it when content leaves range.
        _renderer.unload();
    }

    /**
     * FULL lifts this view's visibility blocker; any other state adds it.
     */
    private void setReadyState(IContentLifecycle.ReadyState readyState) {
        _lifecycleDelegate.setReadyState(readyState);
        if (readyState == IContentLifecycle.ReadyState.FULL) {
            _lifecycleDelegate.removeVisibilityBlocker(this);
        } else {
            _lifecycleDelegate.addVisibilityBlocker(this);

        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " - " + _asset.uri;
    }
    
    
    /**
     * All four of left, top, width and height must differ by less than 3; e.g. widths 200 and 203
     * differ by 3, so they do not match.
     */
    private boolean equalRectWithinThreshold(Rect a, Rect b) {
        boolean match = false;

        final int THRESHOLD = 3;

        int left_minus_left = Math.abs(a.left - b.left);
        int top_minus_top = Math.abs(a.top - b.top);
        int width_minus_width = Math.abs(a.width() - b.width());
        int height_minus_height = Math.abs(a.height() - b.height());

        if ((left_minus_left) < THRESHOLD && (top_minus_top < THRESHOLD)
                && (width_minus_width < THRESHOLD) && height_minus_height < THRESHOLD) {
            match = true;
        }

        return match;
    }


    /*
     * (non-Javadoc)
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    public void onDraw(Canvas canvas) {
        // The posted bitmap becomes the canvas bitmap, and the one drawn before is released.
        if (_postedBitmap != null) {
            if (_canvasBitmap != null) {
                _canvasBitmap.release();
                
                _canvasBitmap = null;
            }
            _canvasBitmap = _postedBitmap;
            _postedBitmap = null;
        }
        
        if (_canvasBitmap != null && _canvasBitmap.getBitmap() != null) {

            // Scalable content is drawn into its own viewport rect, but only if it was rendered at
            // the current scale; otherwise the canvas is cleared.
            if (_renderer.isViewportScalable() && _canvasBitmap.getViewport() != null) {

                // Test for scaling factor mismatch
                if (_canvasBitmap.getScalingFactor() == _scalingFactor) {
                    canvas.drawBitmap(_canvasBitmap.getBitmap(), null,
                            _canvasBitmap.getViewport(), null);
                    DpsLog.v(DpsLogCategory.FOLIO_VIEW,
                            "AssetView.onDraw() - viewport: %s - asset: %s",
                            _canvasBitmap.getViewport(), _asset.uri);
                } else {
                    canvas.drawColor(0);
                    DpsLog.v(DpsLogCategory.FOLIO_VIEW,
                            "AssetView.onDraw() - scaling factor mismatch, clearing viewport canvas - asset: %s",
                            _asset.uri);
                }
            } else {
                // Non-scalable content, or content without a viewport, is stretched to the full
                // view bounds.
                int canvasWidth = getWidth();
                int canvasHeight = getHeight();
                
                _canvasBitmapRect.set(0, 0, canvasWidth, canvasHeight);
                
                canvas.drawBitmap(_canvasBitmap.getBitmap(), null, _canvasBitmapRect, null);
                DpsLog.v(DpsLogCategory.FOLIO_VIEW,
                        "AssetView.onDraw() - draw to view dimensions: %s - asset: %s", _canvasBitmapRect,
                        _asset.uri);
            }
        } else {
            canvas.drawColor(0);
            DpsLog.v(DpsLogCategory.FOLIO_VIEW,
                    "AssetView.onDraw() - null bitmap, clearing canvas - asset: %s",
                    _asset.uri);

        }
    }
}
