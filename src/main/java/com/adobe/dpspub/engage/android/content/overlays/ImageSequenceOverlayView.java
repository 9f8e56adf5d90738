/*
 * Shows an image sequence overlay one decoded image at a time and drives it from three sources.
 * Horizontal swipes go through the gesture listener. Taps and binding actions start, pause or
 * reset play. The lifecycle delegate loads the image when the overlay is near or in view, frees it
 * when it goes far or outside, and may auto-start playback. Playing is a chain of UI-thread posts
 * of _nextFrameRunnable, each showing the next image and posting the next, which stop() cuts by
 * clearing _playing and removing the post. Auto-start and binding actions are posted onto the UI
 * thread before they touch this state.
 */
package com.adobe.dpspub.engage.android.content.overlays;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.analytics.overlays.ITrackableOverlay;
import com.adobe.dpspub.engage.android.analytics.overlays.OverlayTracker;
import com.adobe.dpspub.engage.android.content.delegates.IContentLifecycle;
import com.adobe.dpspub.engage.android.content.overlays.binding.IOverlayActionTarget;
import com.adobe.dpspub.engage.android.content.overlays.binding.OverlayBindingActionService;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.foliomodel.Asset;
import com.adobe.dpspub.engage.android.foliomodel.ImageSequenceOverlay;
import com.adobe.dpspub.engage.android.foliomodel.OnEventOverlayBinding;
import com.adobe.dpspub.engage.android.foliomodel.OverlayAction;
import com.adobe.dpspub.engage.android.foliomodel.PauseOverlayAction;
import com.adobe.dpspub.engage.android.foliomodel.ResetOverlayAction;
import com.adobe.dpspub.engage.android.foliomodel.StartOverlayAction;
import com.adobe.dpspub.engage.android.foliomodel.StopOverlayAction;
import com.adobe.dpspub.engage.android.foliomodel.parser.OverlayType;
import com.adobe.dpspub.engage.android.folioview.FolioActivity;
import com.adobe.dpspub.engage.android.folioview.controller.WindowLocation;
import com.adobe.dpspub.engage.android.folioview.gesture.HasOnDoubleTapListener;
import com.adobe.dpspub.engage.android.folioview.gesture.HasOnGestureListener;
import com.adobe.dpspub.engage.android.folioview.gesture.OnGestureListener;
import com.adobe.dpspub.engage.android.model.Article;
import com.adobe.dpspub.engage.android.model.Orientation;
import com.adobe.dpspub.engage.android.signal.Signal;
import com.adobe.dpspub.engage.android.signal.SignalFactory;
import com.adobe.dpspub.engage.android.utils.ActivityLifecycleService;
import com.adobe.dpspub.engage.android.utils.BitmapUtils;
import com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor;
import com.adobe.dpspub.engage.android.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * An image sequence ("360") overlay: shows one image of the sequence at a time. A horizontal
 * swipe turns through the images (one width of the overlay for the whole sequence), a tap plays or
 * pauses the sequence at its frame rate, and the overlay can start playing by itself.
 * <p>
 * Only the current image is held; it is decoded on the UI thread, into the previous image's bitmap.
 */
public class ImageSequenceOverlayView extends View implements IOverlayView, IOverlayActionTarget, ITrackableOverlay,
        HasOnGestureListener, HasOnDoubleTapListener {

    /**
     * The injected fields are filled in the constructor before the lifecycle delegate is built,
     * which needs the executor, binding service and signal factory.
     */
    @Inject
    SignalFactory _signalFactory;

    @Inject
    BackgroundExecutor _executor;

    @Inject
    ThreadUtils _threadUtils;

    @Inject
    OverlayBindingActionService _bindingService;

    private final Article _article;
    private final ImageSequenceOverlay _overlay;
    private final BitmapUtils _bitmapUtils;
    /**
     * A private copy of the images for the orientation given at construction, possibly reversed;
     * empty when the overlay has none for that orientation.
     */
    private final List<Asset> _assets;
    private final OverlayLifecycleDelegate _lifecycleDelegate;
    private final OverlayTracker _tracker;
    /**
     * Estimated bytes for one bitmap of the first image's size, since only one image is held at a
     * time.
     */
    private final int _memoryEstimate;
    /**
     * Reused by every onDraw instead of allocating a rectangle per frame.
     */
    private final Rect _canvasRect = new Rect();

    /**
     * Kept across unload, so the next load shows the same image again.
     */
    private int _frameIndex = 0;
    private Bitmap _bitmap = null;
    /**
     * Set by load before showFrame runs, because showFrame decodes nothing while this is false.
     */
    private boolean _loaded = false;

    private boolean _playing = false;

    /**
     * Passes still to play through the sequence; negative plays forever.
     */
    private int _loopsLeft = 0;
    /**
     * Set by play; decides whether an auto-started run may stay on the last image.
     */
    private boolean _autoPlaying = false;

    /**
     * Swipe distance not yet turned into frames.
     */
    private float _swipeRemainder = 0;

    private final Runnable _nextFrameRunnable = new Runnable() {
        @Override
        public void run() {
            // A run that still happens after stop() shows nothing.
            if (_playing) {
                playNextFrame();
            }
        }
    };

    private final Signal.Handler<Activity> _activityPausedHandler = new Signal.Handler<Activity>() {
        @Override
        public void onDispatch(Activity activity) {
            // Pausing other activity types leaves playback running.
            if (activity instanceof FolioActivity) {
                stop();
            }
        }
    };

    private final OnGestureListener.SimpleOnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Each new touch drops distance left over from the previous swipe.
            _swipeRemainder = 0;
            // The gesture is claimed only while swiping is enabled and the overlay is fully in
            // view.
            return _overlay.swipeEnabled && isInView();
        }

        @Override
        public ScrollDescriptor canScroll(Vector2D scrollDirections) {
            // A purely vertical scroll is declined; any other scroll is asked for along x alone.
            if (scrollDirections.x == 0) {
                return null;
            }
            ScrollDescriptor descriptor = new ScrollDescriptor();
            descriptor.delta.set(scrollDirections.x, 0);
            return descriptor;
        }

        @Override
        public Vector2D doScroll(Vector2D scrollDirections, Vector2D scrollAmount, ScrollDescriptor descriptor) {
            if (_playing) {
                stop();
            }
            // False marks a reader-initiated start; true is passed only from onAutoStart.
            _tracker.trackStart(false);
            // The whole sequence spans one overlay width: a width of 800 with 40 images gives 20
            // pixels per image, and Math.max keeps an empty list from dividing by zero.
            float pixelsPerFrame = getWidth() / (float) Math.max(1, _assets.size());
            _swipeRemainder += scrollAmount.x;
            // The cast truncates toward zero, so at 20 pixels a scroll of 45 turns 2 images and
            // keeps 5, and a scroll of -45 turns -2 and keeps -5. Before layout the width is 0 and
            // nothing turns.
            int frames = pixelsPerFrame > 0 ? (int) (_swipeRemainder / pixelsPerFrame) : 0;
            if (frames != 0) {
                _swipeRemainder -= frames * pixelsPerFrame;
                turn(frames);
            }
            // the swipe is taken whole, so the page does not move under the overlay
            descriptor.consumed.set(scrollAmount.x, 0);
            return new Vector2D(scrollAmount.x, 0);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Returning false leaves the tap to other listeners.
            if (!_overlay.tapEnabled || !isInView()) {
                return false;
            }
            _lifecycleDelegate.manuallyStart();
            // A tap toggles: a running sequence stops where it is, otherwise it plays from the
            // current image.
            if (_playing) {
                stop();
            } else {
                _tracker.trackStart(false);
                play(false);
            }
            return true;
        }
    };

    public ImageSequenceOverlayView(Article article, ImageSequenceOverlay overlay, Context context, Orientation orientation,
                                    BitmapUtils bitmapUtils, ActivityLifecycleService activityLifecycleService) {
        super(context);
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _article = article;
        _overlay = overlay;
        _bitmapUtils = bitmapUtils;
        _tracker = new OverlayTracker(overlay, article, OverlayType.IMAGE_SEQUENCE);

        List<Asset> assets = orientation == Orientation.PORTRAIT ? overlay.portraitAssets : overlay.landscapeAssets;
        // Copying keeps the reverse below from changing the overlay's own list.
        _assets = assets != null ? new ArrayList<Asset>(assets) : new ArrayList<Asset>();
        if (overlay.reverseImageOrder) {
            Collections.reverse(_assets);
        }
        // Without images or a known size the estimate is 0.
        if (!_assets.isEmpty() && _assets.get(0).size != null) {
            _memoryEstimate = bitmapUtils.getEstimatedBitmapSizeInBytes(_assets.get(0).size.width, _assets.get(0).size.height);
        } else {
            _memoryEstimate = 0;
        }

        if (overlay.contentDescriptionForAutomation != null) {
            setContentDescription(overlay.contentDescriptionForAutomation);
        }

        activityLifecycleService.getActivityPausedSignal().add(_activityPausedHandler);

        _lifecycleDelegate = new OverlayLifecycleDelegate(this, _bindingService, overlay.autoStart, overlay.autoStartDelay,
                _executor, activityLifecycleService, _signalFactory) {
            // In view and near both load; far, outside and exit-far unload, which also stops play.
            @Override
            public void onInView() {
                super.onInView();
                // Tracks a view each time the overlay comes into view.
                _tracker.trackView();
                load();
            }

            @Override
            public void onNear(int priority, WindowLocation location) {
                super.onNear(priority, location);
                load();
            }

            @Override
            public void onFar(int priority, WindowLocation location) {
                super.onFar(priority, location);
                unload();
            }

            @Override
            public void onOutside() {
                super.onOutside();
                unload();
            }

            @Override
            public void onExitFar() {
                super.onExitFar();
                unload();
            }

            @Override
            public void onUnfocus() {
                super.onUnfocus();
                stop();
            }

            @Override
            public void onAutoStart() {
                // may run on the executor's thread
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _tracker.trackStart(true);
                        // May still do nothing if the sequence has fewer than two images or is no
                        // longer in view.
                        play(true);
                    }
                });
            }
        };
    }

    private boolean isInView() {
        return _lifecycleDelegate.getLifecycleState() == IContentLifecycle.LifecycleState.IN_VIEW;
    }

    // ----------------------------------------------------------
    // Frames
    // ----------------------------------------------------------

    private void load() {
        // Calling load again while loaded does nothing. The ready state is reported FULL even when
        // the decode failed.
        if (!_loaded) {
            _loaded = true;
            showFrame(_frameIndex);
            _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
        }
    }

    private void unload() {
        // Stops play even when nothing is loaded.
        stop();
        if (_loaded) {
            _loaded = false;
            if (_bitmap != null) {
                // Frees the pixels now; _frameIndex is left alone so the image can be shown again
                // after reload.
                _bitmap.recycle();
                _bitmap = null;
            }
            _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);
            // Redraws so onDraw, finding no bitmap, draws nothing.
            invalidate();
        }
    }

    /**
     * Decodes and shows the given image, reusing the current bitmap.
     */
    private void showFrame(int index) {
        // Stored before the early return so an unloaded view shows this image once loaded.
        _frameIndex = index;
        if (!_loaded || _assets.isEmpty()) {
            return;
        }
        // The index must be in range: callers pass 0, the next index up to the last, or an index
        // already wrapped or clamped by turn.
        String path = _assets.get(index).uri.getPath();
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeFile(path, _bitmapUtils.createOptionsToRecycle(_bitmap, 1));
        } catch (IllegalArgumentException e) {
            // this image does not fit into the previous one's bitmap
            bitmap = BitmapFactory.decodeFile(path, _bitmapUtils.createOptionsToRecycle(null, 1));
        }
        // On a failed decode the previous image stays on screen while _frameIndex has already
        // moved on.
        if (bitmap == null) {
            DpsLog.w(DpsLogCategory.OVERLAYS, "Cannot decode image %s of %s", path, _overlay.id);
        } else {
            // When the decoder reused the old bitmap it returns that same object, which must not
            // be recycled.
            if (_bitmap != null && _bitmap != bitmap) {
                _bitmap.recycle();
            }
            _bitmap = bitmap;
        }
        invalidate();
    }

    /**
     * Turns by the given number of images, around the end if the view is circular.
     */
    private void turn(int frames) {
        int count = _assets.size();
        if (count == 0) {
            return;
        }
        int index = _frameIndex + frames;
        if (_overlay.circularViewEnabled) {
            // Java's % keeps the sign of the left side, so the count is added back: with 36
            // images, 37 becomes 1 and -1 becomes 35.
            index = ((index % count) + count) % count;
        } else {
            // Without wrapping the index stops at the ends: with 36 images, -3 becomes 0 and 40
            // becomes 35.
            index = Math.max(0, Math.min(count - 1, index));
        }
        // At an end the index does not change, so nothing is decoded or redrawn.
        if (index != _frameIndex) {
            showFrame(index);
        }
    }

    // ----------------------------------------------------------
    // Playing
    // ----------------------------------------------------------

    private void play(boolean autoPlay) {
        // Play needs at least two images, the overlay in view, and no run already going.
        if (_playing || _assets.size() < 2 || !isInView()) {
            return;
        }
        _playing = true;
        _autoPlaying = autoPlay;
        // The loop count starts over on every play.
        _loopsLeft = _overlay.loopCount;
        // The first step comes one frame duration after play, not at once.
        _threadUtils.postOnUiThread(_nextFrameRunnable, getFrameDuration(), true);
    }

    private void stop() {
        _playing = false;
        _threadUtils.removeUiThreadRunnable(_nextFrameRunnable);
    }

    private void playNextFrame() {
        int last = _assets.size() - 1;
        if (_frameIndex < last) {
            showFrame(_frameIndex + 1);
        } else if (_overlay.circularViewEnabled && _loopsLeft != 0) {
            if (_loopsLeft > 0) {
                _loopsLeft--;
            }
            showFrame(0);
        } else {
            // played through: an auto-play may stop on the last image, otherwise back to the first
            stop();
            if (!(_autoPlaying && _overlay.autoPlayStopAtLast)) {
                showFrame(0);
            }
            return;
        }
        // Each shown frame posts the next, continuing the chain until stop().
        _threadUtils.postOnUiThread(_nextFrameRunnable, getFrameDuration(), true);
    }

    private long getFrameDuration() {
        // 30 frames per second gives 33 ms per image; 0 or less counts as 1, giving 1000 ms.
        return Math.round(1000 / Math.max(_overlay.framesPerSecond, 1));
    }

    // ----------------------------------------------------------
    // IOverlayActionTarget
    // ----------------------------------------------------------

    @Override
    public void executeAction(final OverlayAction action, final ExecutionDelegate delegate, OnEventOverlayBinding.Type event) {
        // Runs on the UI thread. A start action plays without tracking a start. Pause keeps the
        // current image, while stop and reset also go back to the first. The delegate is told done
        // for every action, including unknown ones.
        _threadUtils.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (action instanceof StartOverlayAction) {
                    play(false);
                } else if (action instanceof PauseOverlayAction) {
                    stop();
                } else if (action instanceof StopOverlayAction || action instanceof ResetOverlayAction) {
                    stop();
                    showFrame(0);
                }
                delegate.done();
            }
        }, 0, false);
    }

    // ----------------------------------------------------------
    // IOverlayView / IContent
    // ----------------------------------------------------------

    @Override
    public ImageSequenceOverlay getData() {
        return _overlay;
    }

    @Override
    public Article getArticle() {
        return _article;
    }

    @Override
    public IContentLifecycle getLifecycleDelegate() {
        return _lifecycleDelegate;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState state) {
        // Counts memory only in the states where the delegate keeps the image loaded.
        switch (state) {
            case IN_VIEW:
            case NEAR:
                return _memoryEstimate;
            default:
                return 0;
        }
    }

    @Override
    public boolean setLayerType(int layerType) {
        return false;
    }

    @Override
    public OverlayTracker getTracker() {
        return _tracker;
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }

    @Override
    public GestureDetector.OnDoubleTapListener getOnDoubleTapListener() {
        // The same listener answers both, since onSingleTapConfirmed arrives through the
        // double-tap interface.
        return _gestureListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (_bitmap != null) {
            // fit inside the view, keeping the image's aspect ratio, centered
            float zoom = Math.min(getWidth() / (float) _bitmap.getWidth(), getHeight() / (float) _bitmap.getHeight());
            int width = Math.round(zoom * _bitmap.getWidth());
            int height = Math.round(zoom * _bitmap.getHeight());
            int left = (getWidth() - width) / 2;
            int top = (getHeight() - height) / 2;
            _canvasRect.set(left, top, left + width, top + height);
            // A null source rectangle draws the whole bitmap, scaled into _canvasRect.
            canvas.drawBitmap(_bitmap, null, _canvasRect, null);
        }
    }
}
