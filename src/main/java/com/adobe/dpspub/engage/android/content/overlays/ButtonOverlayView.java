/*
 * A two-state image button for an article overlay. It picks up and down bitmaps for its
 * orientation and renders them while its lifecycle delegate is near or in view, and frees them
 * when the view moves far, outside or exits. Once every present asset's bitmap has arrived, the
 * bitmaps are combined into a StateListDrawable, so the pressed state shows the down image. The
 * gesture listener drives the press rather than onTouchEvent: onDown presses, and onUp releases
 * and dispatches a CLICK unless a long press, scroll, double tap or pinch claimed the gesture.
 * Match bindings can hold the button pressed, and that pressed state is saved to and restored from
 * the overlay data store.
 */
package com.adobe.dpspub.engage.android.content.overlays;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.adobe.dpspub.engage.android.analytics.overlays.ITrackableOverlay;
import com.adobe.dpspub.engage.android.analytics.overlays.OverlayStartTracker;
import com.adobe.dpspub.engage.android.analytics.overlays.OverlayTracker;
import com.adobe.dpspub.engage.android.content.AbstractRenderer;
import com.adobe.dpspub.engage.android.content.IContent;
import com.adobe.dpspub.engage.android.content.RendererFactory;
import com.adobe.dpspub.engage.android.content.delegates.ContentLifecycleDelegate;
import com.adobe.dpspub.engage.android.content.delegates.IContentLifecycle;
import com.adobe.dpspub.engage.android.content.overlays.binding.IBindableOverlayView;
import com.adobe.dpspub.engage.android.content.overlays.binding.OverlayBindingActionService;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.foliomodel.Asset;
import com.adobe.dpspub.engage.android.foliomodel.ButtonOverlay;
import com.adobe.dpspub.engage.android.foliomodel.IOverlayBinding;
import com.adobe.dpspub.engage.android.foliomodel.MatchOverlayBinding;
import com.adobe.dpspub.engage.android.foliomodel.OnEventOverlayBinding;
import com.adobe.dpspub.engage.android.foliomodel.parser.OverlayType;
import com.adobe.dpspub.engage.android.folioview.controller.WindowLocation;
import com.adobe.dpspub.engage.android.folioview.gesture.HasOnDoubleTapListener;
import com.adobe.dpspub.engage.android.folioview.gesture.HasOnGestureListener;
import com.adobe.dpspub.engage.android.folioview.gesture.OnGestureListener;
import com.adobe.dpspub.engage.android.image.RefCountedBitmap;
import com.adobe.dpspub.engage.android.model.Article;
import com.adobe.dpspub.engage.android.model.Orientation;
import com.adobe.dpspub.engage.android.signal.Signal;
import com.adobe.dpspub.engage.android.signal.SignalFactory;
import com.adobe.dpspub.engage.android.utils.BitmapUtils;
import com.adobe.dpspub.engage.android.utils.concurrent.ThreadUtils;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;

public class ButtonOverlayView extends ImageButton
        implements ScaleGestureDetector.OnScaleGestureListener, ITrackableOverlay, IContent,
        IBindableOverlayView, HasOnDoubleTapListener, HasOnGestureListener {

    private OnGestureListener.SimpleOnGestureListener _gestureListener = null;
    /**
     * Pressed state captured at onDown. Scroll, double tap and pinch restore it, and tracking
     * start and stop are skipped when it was already true.
     */
    private boolean _isPressedBeforeOnDown = false;
    /**
     * Set once something other than a plain tap has claimed the gesture, or once the click was
     * dispatched. While it is true, onUp sends no CLICK.
     */
    private boolean _gestureHandled;
    /**
     * Mirrors the last value given to setPressed, so onWindowFocusChanged can restore it after the
     * superclass changes the press.
     */
    private boolean _pressed;
    private AbstractRenderer _upStateRenderer = null;
    /**
     * Non-null from the start of rendering until unloadAssets, so loadAssets never starts a second
     * render for the same state.
     */
    private ListenableFuture<RefCountedBitmap> _upStateFuture = null;
    /**
     * Reference-counted bitmap owned by this view from the render callback until unloadAssets
     * releases it.
     */
    private RefCountedBitmap _upStateBitmap = null;
    private AbstractRenderer _downStateRenderer = null;
    private ListenableFuture<RefCountedBitmap> _downStateFuture = null;
    private RefCountedBitmap _downStateBitmap = null;
    private final OverlayBindingActionService _bindingService;
    /**
     * Set by the render callback when all bitmaps arrive before the view has a handler. Read and
     * cleared once in onAttachedToWindow.
     */
    private AtomicBoolean _updateDrawableOnAttach = new AtomicBoolean(false);
    private final RendererFactory _rendererFactory;
    private final SignalFactory _signalFactory;
    private final ThreadUtils _threadUtils;
    private final OverlayTracker _tracker;
    private SignalFactory.SignalImpl<IBindableOverlayView.PropertyChange> _propertyChangeSignal;
    private SignalFactory.SignalImpl<IBindableOverlayView.Event> _eventSignal;

    private final Article _article;
    private final ButtonOverlay _overlay;
    private Orientation _orientation;
    private final boolean _hasMatchBinding;
    private final Asset _upStateAsset;
    private final Asset _downStateAsset;

    private ContentLifecycleDelegate _lifecycleDelegate;
    /**
     * Fixed at construction from asset sizes; getMemoryEstimate reports it only for NEAR and IN_VIEW.
     */
    private final int _memoryEstimate;

    ButtonOverlayView(Article article, ButtonOverlay overlay,
                      IOverlayDataStore dataStore, Context context, Orientation orientation,
                      OverlayBindingActionService bindingService, RendererFactory rendererFactory,
                      SignalFactory signalFactory, ThreadUtils threadUtils, BitmapUtils bitmapUtils) {
        super(context);
        _bindingService = bindingService;
        _rendererFactory = rendererFactory;
        _signalFactory = signalFactory;
        _threadUtils = threadUtils;
        _tracker = new OverlayStartTracker(overlay, article, OverlayType.BUTTON);
        _propertyChangeSignal = _signalFactory.createSignal();
        _eventSignal = _signalFactory.createSignal();
        _article = article;
        _overlay = overlay;
        _orientation = orientation;

        // Exposes the overlay's automation label as the accessibility content description, and
        // only when the overlay provides one.
        if (overlay.contentDescriptionForAutomation != null) {
            setContentDescription(overlay.contentDescriptionForAutomation);
        }

        // One MatchOverlayBinding is enough. With it, onUp and onSingleTapUp leave the button
        // pressed, so the match result sets the visible state.
        boolean hasMatchBinding = false;
        if (_overlay.bindings != null) {
            for (IOverlayBinding binding : _overlay.bindings) {
                if (binding instanceof MatchOverlayBinding) {
                    hasMatchBinding = true;
                    break;
                }
            }
        }
        _hasMatchBinding = hasMatchBinding;

        // Transparent background, FIT_XY and zero padding make the bitmap stretch over the whole
        // view with no ImageButton chrome around it.
        setBackgroundColor(Color.TRANSPARENT);
        setScaleType(ImageView.ScaleType.FIT_XY);
        setPadding(0, 0, 0, 0);

        initializeGestureDetector();

        // Orientation is fixed here, and any value other than LANDSCAPE uses the portrait assets.
        if (_orientation == Orientation.LANDSCAPE) {
            _upStateAsset = overlay.landscapeNormalAsset;
            _downStateAsset = overlay.landscapeDownAsset;
        } else {
            _upStateAsset = overlay.portraitNormalAsset;
            _downStateAsset = overlay.portraitDownAsset;
        }

        // A missing asset leaves its renderer null. loadAssets and unloadAssets skip null
        // renderers, and allBitmapsAreLoaded treats a missing asset as satisfied.
        if (_upStateAsset != null) {
            _upStateRenderer = _rendererFactory.rendererForAsset(article, _upStateAsset);
        }

        if (_downStateAsset != null) {
            _downStateRenderer = _rendererFactory.rendererForAsset(article, _downStateAsset);
        }

        restoreFromDataStore(dataStore);
        // Loading follows the delegate's states: near and in view load, while far, outside and
        // exit-far unload. Exit-far also saves the pressed state before the view is dropped.
        _lifecycleDelegate = new OverlayLifecycleDelegate(this, bindingService, signalFactory) {
            @Override
            public void onNear(int priority, WindowLocation location) {
                // The superclass runs before loading, so any priority the delegate records from
                // this call is what loadAssets hands to the renderers.
                super.onNear(priority, location);

                loadAssets();
            }

            @Override
            public void onInView() {
                super.onInView();

                loadAssets();

                _tracker.trackView();
            }

            @Override
            public void onFar(int priority, WindowLocation location) {
                // Bitmaps are released and the ready state set to NONE before the superclass
                // handles the move.
                unloadAssets();

                super.onFar(priority, location);
            }

            @Override
            public void onOutside() {
                unloadAssets();

                super.onOutside();
            }

            @Override
            public void onExitFar() {
                unloadAssets();
                // Saved after unloading, so isPressed still reflects the press and not the cleared
                // drawable.
                storeIntoDataStore(dataStore);

                super.onExitFar();
            }
        };

        restoreFromDataStore(dataStore);

        // Each term is zero when its asset is absent. For example, a button with only an up asset
        // is estimated from that asset's width and height alone.
        _memoryEstimate =
                (_upStateAsset == null ? 0 : bitmapUtils.getEstimatedBitmapSizeInBytes(_upStateAsset.size.width,
                        _upStateAsset.size.height)) +
                        (_downStateAsset == null ? 0 : bitmapUtils.getEstimatedBitmapSizeInBytes(_downStateAsset.size.width,
                                _downStateAsset.size.height));
    }

    /**
     * One listener object serves as both gesture and double-tap listener, so all callbacks share
     * _isPressedBeforeOnDown and _gestureHandled for the current touch.
     */
    private void initializeGestureDetector() {
        _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                DpsLog.d(DpsLogCategory.OVERLAYS, "Button onDown");
                // When onDown is called, the touch has just started. The responsibility of this gesture
                // detector it to detect 3 things:
                //      1.) if we draw the "down" button, we need to eventually draw the "up" button.  we do this
                //          by listening in onUp for when the finger is lifted off the screen,
                //      2.) if we've handled a scroll or fling, then we should not swap out the bitmap as when
                //          we handle a scroll or a fling, the finger is likely still on the screen depending on
                //          how fast the fling was.  In this case, we restore the previous pressed state in canScroll
                //      3.) if the button is part of a binding that requires it to be in a persisted state.
                //          this is the purpose for the _hasMatchBinding check in onUp();
                _isPressedBeforeOnDown = isPressed();
                _gestureHandled = false;
                ButtonOverlayView.this.setPressed(true);

                // A button already pressed, for example held by a match binding, does not start a
                // new tracking session.
                if (!_isPressedBeforeOnDown) {
                    _tracker.trackStart(false);
                }

                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                DpsLog.d(DpsLogCategory.OVERLAYS, "Button long press");
                // Marks the gesture as handled, so lifting the finger after a long press
                // dispatches no click.
                _gestureHandled = true;
            }

            @Override
            public boolean onUp(MotionEvent e) {
                DpsLog.d(DpsLogCategory.OVERLAYS, "Button onUp");
                // Once on onUp is called, the finger has been lifted from the screen. Here we undo the pressing of the
                // button put in motion in onDown. In this case, we have to call setPressed(false) in order to get
                // the "up" state bitmap displayed again.  Then, we dispatch the click event
                // so that match states, goto targets, and touch triggers are handled
                if (!_hasMatchBinding) {
                    ButtonOverlayView.this.setPressed(false);
                }

                // Long press, scroll, double tap and pinch all set the flag first, so only a plain
                // press-and-release reaches the dispatch.
                if (!_gestureHandled) {
                    dispatchEvent(OnEventOverlayBinding.Type.CLICK);
                    // Setting the flag here keeps a second onUp in the same gesture from sending a
                    // duplicate CLICK.
                    _gestureHandled = true;
                }

                // Pairs with the trackStart in onDown, so stop is recorded only when start was.
                if (!_isPressedBeforeOnDown) {
                    _tracker.trackStop();
                }

                return false;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                DpsLog.d(DpsLogCategory.OVERLAYS, "Button onSingleTapUp");
                // Same release as onUp, applied on a confirmed single tap. Match-bound buttons
                // keep their press.
                if (!_hasMatchBinding) {
                    ButtonOverlayView.this.setPressed(false);
                }
                return true;
            }

            @Override
            public void onCancel() {
                DpsLog.d(DpsLogCategory.OVERLAYS, "Cancel?!?");
            }

            @Override
            public ScrollDescriptor canScroll(Vector2D distanceScrolled) {
                // scrolling restores the pressed state from before the touch began.  we also indicate here that
                // we've handled the touch, such that onUp doesn't dispatch a click.
                ButtonOverlayView.this.setPressed(_isPressedBeforeOnDown);
                _gestureHandled = true;
                return null;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                DpsLog.d(DpsLogCategory.OVERLAYS, "Button onDoubleTap");
                // A double tap undoes the press from onDown and suppresses the click, as scrolling
                // does.
                ButtonOverlayView.this.setPressed(_isPressedBeforeOnDown);
                _gestureHandled = true;
                return true;
            }
        };
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }

    @Override
    public GestureDetector.OnDoubleTapListener getOnDoubleTapListener() {
        // The double-tap listener is the same object as the gesture listener above.
        return _gestureListener;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // A pinch restores the press from before the touch and blocks the click. Returning false
        // does not consume the scale.
        setPressed(_isPressedBeforeOnDown);
        _gestureHandled = true;
        return false;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    /**
     * If both bitmaps are already held, for example on onInView after onNear finished, the method
     * only reports FULL. Otherwise it refreshes each renderer's priority on every call, but starts
     * a render only when no future is pending.
     */
    private void loadAssets() {
        if (allBitmapsAreLoaded()) {
            _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
        } else {
            if (_upStateRenderer != null) {
                _upStateRenderer.setLoadPriority(_lifecycleDelegate.getLoadPriority());
                if (_upStateFuture == null) {
                    _upStateFuture = startRendering(_upStateRenderer);
                }
            }

            if (_downStateRenderer != null) {
                _downStateRenderer.setLoadPriority(_lifecycleDelegate.getLoadPriority());
                if (_downStateFuture == null) {
                    _downStateFuture = startRendering(_downStateRenderer);
                }
            }
        }
    }

    /**
     * The callback keeps the result only while the delegate is at NEAR or a state ordered after
     * it. An earlier state releases the bitmap at once, so a render that finishes after unloading
     * does not leak.
     */
    private ListenableFuture<RefCountedBitmap> startRendering(final AbstractRenderer renderer) {
        return renderer.renderAsync(new FutureCallback<RefCountedBitmap>() {
            @Override
            public void onSuccess(final RefCountedBitmap result) {
                if (_lifecycleDelegate.getLifecycleState().ordinal() < IContentLifecycle.LifecycleState.NEAR.ordinal()) {
                    result.release();
                } else {
                    // The result is matched to its slot by renderer identity. With no assets, both
                    // renderers are null, and no render is started.
                    if (renderer == _downStateRenderer) {
                        _downStateBitmap = result;
                    } else if (renderer == _upStateRenderer) {
                        _upStateBitmap = result;
                    }

                    // The drawable is built only after every present asset is in, so the button
                    // never shows a half-built state list.
                    if (allBitmapsAreLoaded()) {
                        // getHandler is null while detached, and then the update is deferred to
                        // onAttachedToWindow.
                        if (getHandler() != null) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    updateDrawable();
                                }
                            });
                        } else {
                            _updateDrawableOnAttach.set(true);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // unloadAssets cancels pending futures, so a cancellation is expected and is not
                // logged.
                if (!(t instanceof CancellationException)) {
                    DpsLog.d(DpsLogCategory.HYPERLINKS, t, "Failed to load button state!");
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // compareAndSet clears the flag as it reads it, so the deferred update runs only once per
        // deferral.
        if (_updateDrawableOnAttach.compareAndSet(true, false)) {
            updateDrawable();
        }
    }

    private boolean allBitmapsAreLoaded() {
        // True when each asset is absent or has its bitmap. A button with no assets at all counts
        // as loaded.
        return (_downStateAsset == null || _downStateBitmap != null) && (_upStateAsset == null || _upStateBitmap != null);
    }

    /**
     * StateListDrawable uses the first entry whose states match. The pressed entry must come
     * before the empty state set, which matches every state, or the down image would never show.
     */
    private void updateDrawable() {
        StateListDrawable drawable = new StateListDrawable();

        if (_downStateBitmap != null) {
            drawable.addState(new int[]{android.R.attr.state_pressed},
                    new BitmapDrawable(getContext().getResources(), _downStateBitmap.getBitmap()));

        }


        if (_upStateBitmap != null) {
            drawable.addState(new int[]{},
                    new BitmapDrawable(getContext().getResources(), _upStateBitmap.getBitmap()));
        }

        setImageDrawable(drawable);
        // Reports FULL even when an asset was absent and its entry was skipped.
        _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false keeps the ImageButton's own press and click handling out of the way.
        // Pressing is driven by the listeners and callbacks in this class.
        return false;
    }

    private void unloadAssets() {
        // The drawable is cleared first, so the view no longer draws the bitmaps that are released
        // below.
        setImageDrawable(null);

        if (_downStateFuture != null) {
            _downStateFuture.cancel(true);
            _downStateFuture = null;
        }
        if (_downStateRenderer != null) {
            _downStateRenderer.cancel();
        }
        if (_downStateBitmap != null) {
            _downStateBitmap.release();
            _downStateBitmap = null;
        }

        if (_upStateFuture != null) {
            _upStateFuture.cancel(true);
            _upStateFuture = null;
        }
        if (_upStateRenderer != null) {
            _upStateRenderer.cancel();
        }
        if (_upStateBitmap != null) {
            _upStateBitmap.release();
            _upStateBitmap = null;
        }

        // NONE tells the delegate that nothing is loaded. The nulled futures let a later
        // loadAssets start fresh renders.
        _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public IContentLifecycle getLifecycleDelegate() {
        return _lifecycleDelegate;
    }

    @Override
    public OverlayTracker getTracker() {
        return _tracker;
    }

    @Override
    public boolean setLayerType(int layerType) {
        return false;
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState state) {
        // Bitmaps count toward memory only while near or in view; every other state reports 0.
        switch (state) {
            case NEAR:
            case IN_VIEW:
                return _memoryEstimate;
            default:
                return 0;
        }
    }

    @Override
    public ButtonOverlay getData() {
        return _overlay;
    }

    @Override
    public Article getArticle() {
        return _article;
    }

    private void storeIntoDataStore(IOverlayDataStore store) {
        // The pressed state is stored as a Boolean against the overlay data, for
        // restoreFromDataStore to read back.
        store.storeDataForOverlay(getData(), isPressed());
    }

    private void restoreFromDataStore(IOverlayDataStore store) {
        Object dataForOverlay = store.retrieveDataForOverlay(getData());

        // Only a Boolean is applied. A missing or differently typed value leaves the pressed state
        // as it is.
        if (dataForOverlay instanceof Boolean) {
            setPressed((Boolean) dataForOverlay);
        }
    }

    @Override
    public void handleMatch(MatchOverlayBinding binding, boolean matchState) {
        // Only the "selected" attribute maps onto the pressed state. Other match attributes are
        // ignored by this view.
        if (binding.attributeToSet.equals("selected")) {
            postSetPressed(matchState);
        }
    }

    @Override
    public Signal<PropertyChange> getPropertyChangeSignal() {
        return _propertyChangeSignal;
    }

    @Override
    public Signal<Event> getEventSignal() {
        return _eventSignal;
    }

    /**
     * Each call builds a fresh Event naming this view as its source, and sends it to the event
     * signal's listeners.
     */
    private void dispatchEvent(OnEventOverlayBinding.Type type) {
        Event event = new Event();
        event.type = type;
        event.view = this;
        _eventSignal.dispatch(event);
    }

    @Override
    public void registerChildrenForBinding(OverlayBindingActionService bindingService) {
    }

    @Override
    public void unregisterChildrenForBinding(OverlayBindingActionService bindingService) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // The pressed value is copied first, because the superclass may call setPressed(false) on
        // focus loss, which would overwrite _pressed before it could be restored.
        boolean pressedCopy = _pressed;
        super.onWindowFocusChanged(hasWindowFocus);
        setPressed(pressedCopy);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        _pressed = pressed;
    }

    private void postSetPressed(final boolean pressed) {
        // Match results may come from another thread. View state is changed only on the main
        // thread, directly if already there, otherwise posted to the view's queue.
        if (_threadUtils.isMainThread()) {
            setPressed(pressed);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    setPressed(pressed);
                }
            });
        }
    }
}
