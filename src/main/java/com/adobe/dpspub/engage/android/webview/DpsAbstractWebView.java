/*
 * A WebView base that shows folio content and decides, gesture by gesture, whether touches go to
 * the page or to the viewer's central gesture detector. onTouchEvent accepts touches only after
 * the page has finished loading, stores copies of the down and up events, and on
 * ICE_CREAM_SANDWICH_MR1 caches events while the target is still unknown. The cached events are
 * replayed to the central detector if setDownReturned has not reported an answer in time, or if
 * too many events go unanswered. routeEvent then delivers each event according to the current
 * GestureTarget, handing a central drag back to the page when the view returns across its start
 * and the page can still scroll. loadContent and unloadContent form a pair: the first loads once
 * and subscribes to activity pause and resume, the second blanks the page and unsubscribes.
 */
package com.adobe.dpspub.engage.android.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.content.IContent;
import com.adobe.dpspub.engage.android.content.IScalableContent;
import com.adobe.dpspub.engage.android.content.delegates.IContentLifecycle;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.folioview.FolioActivity;
import com.adobe.dpspub.engage.android.folioview.gesture.FolioViewGestureDetector;
import com.adobe.dpspub.engage.android.folioview.gesture.FolioViewGestureListener;
import com.adobe.dpspub.engage.android.folioview.gesture.HasOnDoubleTapListener;
import com.adobe.dpspub.engage.android.folioview.gesture.HasOnGestureListener;
import com.adobe.dpspub.engage.android.folioview.gesture.OnGestureListener;
import com.adobe.dpspub.engage.android.folioview.gesture.VisibilityOverrider;
import com.adobe.dpspub.engage.android.jsapi.JsApiMediator;
import com.adobe.dpspub.engage.android.jsapi.ReadingApiMediator;
import com.adobe.dpspub.engage.android.signal.Signal;
import com.adobe.dpspub.engage.android.signal.SignalFactory;
import com.adobe.dpspub.engage.android.utils.ActivityLifecycleService;
import com.adobe.dpspub.engage.android.utils.NetworkUtils;
import com.adobe.dpspub.engage.android.utils.UriUtils;
import com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor;
import com.adobe.dpspub.engage.android.web.DpsWebChromeClient;
import com.adobe.dpspub.engage.android.web.WebViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

/**
 * The IContent and gesture-provider methods return this view and its local listener. The central
 * detector and listener come from injection, so they are only usable after the constructor has
 * injected the view.
 */
@SuppressLint("SetJavaScriptEnabled")
public abstract class DpsAbstractWebView extends WebView implements IContent, IScalableContent, HasOnDoubleTapListener, HasOnGestureListener, VisibilityOverrider {
    /*
     * The following members are used for routing gestures between DPS and the enclosed HTML/JS content.
     */
    /**
     * The View related gesture listener.
     */
    protected DpsWebViewGestureListener _localGestureListener = null;

    @Inject
    protected FolioViewGestureDetector _centralGestureDetector;

    @Inject
    protected FolioViewGestureListener _centralGestureListener;

    @Inject
    protected BackgroundExecutor _backgroundExecutor;

    /**
     * The lifecycle delegate of this {@link IContent}.
     */
    protected IContentLifecycle _lifecycleDelegate = null;

    /**
     * Quick config option to use WebView setting to scale to fit content.
     */
    protected boolean _scaleContentToFit = true;

    /**
     * Quick config option to make background transparent and turn off HWA.
     */
    protected boolean _useTransparentBackground = false;

    /**
     * Allows the view to process touch and scroll events.
     */
    protected boolean _userInteractionEnabled = true;

    @Inject
    protected SignalFactory _signalFactory;

    /**
     * The URI of the content.
     */
    protected Uri _uri = null;
    /**
     * Consumed once: loadContent swaps it to null while building the URL, so an anchor applies
     * only to the next real load.
     */
    protected AtomicReference<String> _namedAnchor = new AtomicReference<String>(null);

    /**
     * Set once a URL has actually been issued, and it keeps repeated loadContent calls from
     * reloading. forceNextReload and unloadContent clear it.
     */
    protected boolean _hasLoaded = false;

    /**
     * Set by onPageFinished and cleared by unloadContent; while false, onTouchEvent refuses every
     * touch.
     */
    protected boolean _loadCompleted = false;

    /**
     * Only a FolioActivity resumes this view, and other activities' signals are ignored. This
     * handler and the pause handler below are added in loadContent and removed in unloadContent.
     */
    private final Signal.Handler<Activity> _activityResumedHandler = new Signal.Handler<Activity>() {
        @Override
        public void onDispatch(final Activity activity) {
            if (activity instanceof FolioActivity) {
                onResume();
            }
        }
    };

    private final Signal.Handler<Activity> _activityPausedHandler = new Signal.Handler<Activity>() {
        @Override
        public void onDispatch(final Activity activity) {
            if (activity instanceof FolioActivity) {
                onPause();
            }
        }
    };

    @Inject WebViewUtils _webViewUtils;

    @Inject protected NetworkUtils _networkUtils;

    /**
     * Supplies the pause and resume signals that the two handlers above subscribe to.
     */
    protected final ActivityLifecycleService _activityLifecycleService;

    /**
     * Represents the gesture target;
     */
    protected GestureTarget _gestureTarget = GestureTarget.UNKNOWN;

    /**
     * Raw screen coordinates of the last accepted touch, read through getLatestX and getLatestY.
     */
    private float _latestX;
    private float _latestY;

    /**
     * Copies made with MotionEvent.obtain. resetGestureState recycles the old down copy, and also
     * the old up copy unless a retrieve method has already handed it out.
     */
    private MotionEvent _latestDownEvent = null;
    private MotionEvent _latestUpEvent = null;

    /**
     * Posted 100 ms after an ACTION_UP while the target is unknown on ICE_CREAM_SANDWICH_MR1. If
     * JavaScript still has not answered the down, each cached event is fed to the central
     * detector. setDownReturned cancels it.
     */
    private Runnable _replayToCentral = new Runnable() {
        @Override
        public void run() {
            if (!_downReturned) {
                MotionEvent prevEvent;
                for (MotionEvent event : _motionEventCache) {
                    prevEvent = event;
                    DpsLog.w(DpsLogCategory.WEBVIEW, "JavaScript is unable to process events, so now replaying events to viewer.");
                    _centralGestureDetector.onTouchEvent(prevEvent);
                }
            }
        }
    };
    /**
     * Cleared on every ACTION_DOWN and set through setDownReturned. While it is false, events keep
     * being cached and the replay stays armed.
     */
    private volatile boolean _downReturned;

    protected boolean _hasSentDownToWebView = false;

    /**
     * The cache and its counter are both emptied on each ACTION_DOWN. Once the counter passes
     * three, onTouchEvent stops waiting for JavaScript.
     */
    private List<MotionEvent> _motionEventCache = new ArrayList<MotionEvent>();
    private int _numUnansweredEvents = 0;

    /**
     * One instance reused across gestures and reset on each ACTION_DOWN.
     */
    private final GestureMotionState _gestureMotionState = new GestureMotionState();

    /* This array allows us to avoid constantly allocating memory when we are checking location during touch events. */
    private final int[] _viewLocation = new int[2];

    /**
     * Direction of the view's own on-screen movement, not of the finger.
     */
    private enum Direction {
        NONE, LEFT, RIGHT;
    }

    /**
     * Holds the view's screen x at the gesture's down (offsetXPos) and at the last move
     * (prevXPos), so routeEvent can detect a viewer drag bringing the view back across its start.
     * It writes into the outer shared _viewLocation buffer.
     */
    private class GestureMotionState {
        public int offsetXPos = 0;
        public int prevXPos = 0;
        public Direction direction;

        public GestureMotionState() {
            direction = Direction.NONE;
        }

        public void reset() {
            // Both positions start at the view's current screen x, so the first move compares
            // against the gesture's start.
            getLocationOnScreen(_viewLocation);
            _gestureMotionState.offsetXPos = _viewLocation[0];
            _gestureMotionState.prevXPos = _viewLocation[0];
            direction = Direction.NONE;
        }
    }

    /**
     * Injection runs first because initViews calls the injected _webViewUtils. The application
     * context must be MainApplication, or the cast throws ClassCastException. The local gesture
     * listener is created last.
     */
    public DpsAbstractWebView(final Context context, final String unzippedAssetsFolder, final ActivityLifecycleService activityLifecycleService) {
        super(context);
        // Ensure we are injected.
        ((MainApplication)context.getApplicationContext()).getApplicationGraph().inject(this);
        _activityLifecycleService = activityLifecycleService;

        initViews(unzippedAssetsFolder);

        _localGestureListener = new DpsWebViewGestureListener(this);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        /*
         * While the soft keyboard is accepting text, toggle the layer type from software back to hardware.
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // _lifecycleDelegate must already be assigned, or this check throws on KITKAT and
            // later. Going to software and straight back leaves the view on a hardware layer
            // whatever type it had before.
            if (IContentLifecycle.LifecycleState.IN_VIEW == _lifecycleDelegate.getLifecycleState()) {
                final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (null != imm) {
                    if (imm.isAcceptingText()) {
                        DpsLog.w(DpsLogCategory.WEBVIEW, "Now toggling hardware acceleration in webview with URI: %s.", _uri);
                        setLayerType(LAYER_TYPE_SOFTWARE, null);
                        setLayerType(LAYER_TYPE_HARDWARE, null);
                    }
                }
            }
        }
        return super.onCreateInputConnection(outAttrs);
    }
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            // Above ICE_CREAM_SANDWICH_MR1, every touch first reports an unchanged scroll position
            // to onScrollChanged, so its handling runs with the current scroll state.
            onScrollChanged(getScrollX(), getScrollY(), getScrollX(), getScrollY());
        }

        // Returning false for a refused touch leaves it to the parent views.
        if (_userInteractionEnabled && _loadCompleted) {
            final int action = event.getActionMasked();

            // The handling flag lives on the injected detector. It is set on a down and cleared on
            // up or cancel, so a new down is refused while an earlier gesture that set it has not
            // ended.
            if (((_centralGestureDetector.isDpsHandlingPointer()) && (action == MotionEvent.ACTION_DOWN))) {
                return false;
            }

            /*
             * On ACTION_POINTER_DOWN (5) the WebView takes over the gesture.
             */
            if (action == 5) {
                setGestureTarget(GestureTarget.WEBVIEW);

                // On ICE_CREAM_SANDWICH_MR1 the WebView's view of the gesture is cancelled and
                // restarted from the saved down, so the second finger joins a fresh gesture.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    final MotionEvent cancel = MotionEvent.obtain(_latestDownEvent);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    super.onTouchEvent(_latestDownEvent);
                }
            }

            final int[] location = new int[2];
            this.getLocationOnScreen(location);
            if (action == MotionEvent.ACTION_DOWN) {
                _centralGestureDetector.setDpsHandlingPointer(true);
                resetGestureState(event, location);
            }
            else if (action == MotionEvent.ACTION_UP) {
                _centralGestureDetector.setDpsHandlingPointer(false);
                // Kept for retrieveLatestUpEventForConsumption.
                setLatestUpEvent(MotionEvent.obtain(event));
            }
            else if (action == MotionEvent.ACTION_CANCEL) {
                _centralGestureDetector.setDpsHandlingPointer(false);
            }

            /*
             * On ICS, while the gesture target is still unknown, the events are cached until JavaScript answers.
             */
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && getGestureTarget() == GestureTarget.UNKNOWN) {
                // See if we can recover.
                if (_numUnansweredEvents > 3) {
                    // Reached once four events have been cached without an answer, so the fifth
                    // event decides. The deltas are the first cached position minus the last: a
                    // finger dragged from x=300 to x=200 gives dX=100, which asks whether the page
                    // can still scroll right.
                    DpsLog.w(DpsLogCategory.WEBVIEW, "Too many unanswered events so cutting our losses to allow folio navigation.");

                    if (canWebViewScroll(Math.round(_motionEventCache.get(0).getX() - _motionEventCache.get(_motionEventCache.size() - 1).getX()),
                                        Math.round(_motionEventCache.get(0).getY() - _motionEventCache.get(_motionEventCache.size() - 1).getY()))) {
                        /*
                         * The WebView can still scroll, so it keeps the gesture.
                         */
                        setGestureTarget(GestureTarget.WEBVIEW);
                    } else {
                        /*
                         * Replay the cached events to the central gesture detector.
                         */
                        setGestureTarget(GestureTarget.CENTRAL);
                        // The events are sent in order. sendToCentral rewrites each cached copy to
                        // raw coordinates in place.
                        for (MotionEvent ev : _motionEventCache) {
                            DpsLog.d(DpsLogCategory.WEBVIEW, "SENDING TO CENTRAL FROM CACHE Action=%d [%f, %f].", action, ev.getRawX(), ev.getRawY());
                            sendToCentral(ev);
                        }

                        // Cancel the touch event in the WebView.
                        if (_latestDownEvent != null) {
                            // While the target was unknown, routeEvent had already passed these
                            // events to the WebView, so a cancel built from the saved down ends
                            // its side of the gesture.
                            final MotionEvent cancel = MotionEvent.obtain(_latestDownEvent);
                            cancel.setAction(MotionEvent.ACTION_CANCEL);
                            consumeTouchEvent(cancel);
                        }
                    }
                }
                else {
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        /*
                         * How long JavaScript has to answer before the cached events are replayed to the viewer.
                         */
                        final int JS_NOT_RESPONDING_LIMIT = 100;
                        // removeCallbacks in setDownReturned drops every pending post of this
                        // runnable, including repeats from several ups.
                        postDelayed(_replayToCentral, JS_NOT_RESPONDING_LIMIT);
                    }
                }

                // Add events only if down is not returned.
                if (!_downReturned) {
                    // Once setDownReturned(true) has run, neither the counter nor the cache grows
                    // for the rest of the gesture.
                    _numUnansweredEvents++;
                    _motionEventCache.add(MotionEvent.obtain(event));
                }
            }

            _latestX = event.getRawX();
            _latestY = event.getRawY();

            DpsLog.d(DpsLogCategory.WEBVIEW, "ABOUT TO SEND Action=%d [%f, %f] TO GT=%s", action, event.getRawX(), event.getRawY(), _gestureTarget);
            // Every accepted event is routed and reported as consumed, whichever target receives
            // it.
            routeEvent(event);

            return true;
        }
        else {
            DpsLog.d(DpsLogCategory.WEBVIEW, "Refusing touch event. userInteractionEnabled? %s, loadCompleted? %s", _userInteractionEnabled, _loadCompleted);
        }
        return false;
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        return _localGestureListener;
    }

    @Override
    public GestureDetector.OnDoubleTapListener getOnDoubleTapListener() {
        return _localGestureListener;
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
    public boolean setLayerType(int layerType) {

        boolean result = false;
        if ((layerType == LAYER_TYPE_HARDWARE) || (layerType == LAYER_TYPE_SOFTWARE)) {
            super.setLayerType(layerType, null);
            result = true;
        }
        return result;
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState state) {
        return 0;
    }

    @Override
    public boolean actingVisible() {
        return true;
    }

    @Override
    public void setScalingFactor(float anchorScalingFactor, float scalingFactor, Rect viewport, boolean updateRendering) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            if ((Float.compare(anchorScalingFactor, scalingFactor) != 0) && (getLayerType() != LAYER_TYPE_SOFTWARE)) {
                DpsLog.i(DpsLogCategory.WEBVIEW, "Now scaling on ICS, so turning off hardware acceleration");
                setLayerType(LAYER_TYPE_SOFTWARE, null);
            }
        }
    }

    /**
     * Hands the stored down copy to the caller and clears the field, so resetGestureState will not
     * recycle it. A second call returns null until the next down.
     */
    public MotionEvent retrieveLatestDownEventForConsumption() {
        final MotionEvent result = getLatestDownEvent();
        setLatestDownEvent(null);
        return result;
    }

    public MotionEvent retrieveLatestUpEventForConsumption() {
        final MotionEvent result = getLatestUpEvent();
        setLatestUpEvent(null);
        return result;
    }

    public float getLatestX() {
        return _latestX;
    }

    public float getLatestY() {
        return _latestY;
    }

    /**
     * Besides recording JavaScript's answer, it cancels any pending replay, so cached events are
     * not sent to the central detector afterwards.
     */
    public void setDownReturned(final boolean downReturned) {
        _downReturned = downReturned;
        removeCallbacks(_replayToCentral);
    }

    /**
     * Goes straight to WebView handling, bypassing the load gate, caching and routing in
     * onTouchEvent.
     */
    public void consumeTouchEvent(MotionEvent motionEvent) {

        if (motionEvent != null) {
            super.onTouchEvent(motionEvent);
        }
        else {
            DpsLog.e(DpsLogCategory.WEBVIEW, "Attempted to send a null MotionEvent.");
        }
    }

    public boolean isOffsetX() {
        return getScrollX() > 0;
    }

    public boolean isOffsetY() {
        return getScrollY() > 0;
    }

    public boolean isUserInteractionEnabled() {
        return _userInteractionEnabled;
    }

    public GestureTarget getGestureTarget() {
        return _gestureTarget;
    }

    public void setGestureTarget(final GestureTarget target) {
        _gestureTarget = target;
    }

    public MotionEvent getLatestDownEvent() {
        return _latestDownEvent;
    }

    public int getVerticalScrollExtent() {
        return computeVerticalScrollExtent();
    }

    public int getVerticalScrollOffset() {
        return computeVerticalScrollOffset();
    }

    public int getVerticalScrollRange() {
        return computeVerticalScrollRange();
    }

    public int getHorizontalScrollExtent() {
        return computeHorizontalScrollExtent();
    }

    public int getHorizontalScrollOffset() {
        return computeHorizontalScrollOffset();
    }

    public int getHorizontalScrollRange() {
        return computeHorizontalScrollRange();
    }

    /**
     * Zoom settings are applied on every call. Overview mode, the transparent background, the URL
     * load and the signal subscriptions happen only while _hasLoaded is false. Returns true
     * whenever that branch runs, even if the URI was not resolvable and nothing loaded. On KITKAT
     * and later, the layer type read at entry is set again at the end.
     */
    public boolean loadContent() {

        DpsLog.d(DpsLogCategory.WEBVIEW, "loadContent(). hasLoaded=%s for DpsAbstractWebView: %s", _hasLoaded, _uri);
        final int layerSnapshot = getLayerType();
        getSettings().setSupportZoom(true);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setDisplayZoomControls(false);
        boolean result = false;

        // If the URI is not resolvable, _hasLoaded stays false, so a later call tries again and
        // adds the signal handlers again.
        if (!_hasLoaded) {
            result = true;

            if (_scaleContentToFit) {
                getSettings().setLoadWithOverviewMode(true);
                getSettings().setUseWideViewPort(true);
            }

            if (_useTransparentBackground) {
                setBackgroundColor(0x00000000);

                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    setLayerType(LAYER_TYPE_SOFTWARE, null);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    setLayerType(LAYER_TYPE_SOFTWARE, null);
                }
            }

            if (UriUtils.isResolvableUri(_uri, _networkUtils)) {
                Uri.Builder uriBuilder = _uri.buildUpon();

                // Apply the reference if set.
                uriBuilder.encodedFragment(_namedAnchor.getAndSet(null));

                final String uriString = uriBuilder.build().toString();
                DpsLog.d(DpsLogCategory.WEBVIEW, "Now loading URL: %s", uriString);
                loadUrl(uriString);

                _hasLoaded = true;
            }

            _activityLifecycleService.getActivityPausedSignal().add(_activityPausedHandler);
            _activityLifecycleService.getActivityResumedSignal().add(_activityResumedHandler);

        }

        makeVisible();
        _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setLayerType(layerSnapshot, null);
        }

        return result;
    }

    /**
     * Only clears the flag; the current page stays until loadContent next runs and loads the URI
     * again.
     */
    public void forceNextReload() {
        DpsLog.d(DpsLogCategory.WEBVIEW, "forceNextReload(). hasLoaded=%s for DpsAbstractWebView: %s", _hasLoaded, _uri);
        _hasLoaded = false;
    }

    /**
     * Blocks visibility before blanking the page. Clearing both flags refuses touches until a new
     * page finishes, and lets the next loadContent reload. Removing the handlers stops pause and
     * resume from reaching an unloaded view.
     */
    public void unloadContent() {
        DpsLog.d(DpsLogCategory.WEBVIEW, "unloadContent(). hasLoaded=%s for DpsAbstractWebView: %s", _hasLoaded, _uri);
        _lifecycleDelegate.addVisibilityBlocker(this);
        loadUrl("about:blank");
        _hasLoaded = false;
        _loadCompleted = false;
        _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);
        _activityLifecycleService.getActivityPausedSignal().remove(_activityPausedHandler);
        _activityLifecycleService.getActivityResumedSignal().remove(_activityResumedHandler);
    }

    public void onPageFinished() {
        _loadCompleted = true;
    }

    /**
     * After the blocker is lifted, the unchanged scroll position is reported through
     * onScrollChanged.
     */
    void makeVisible() {
        _lifecycleDelegate.removeVisibilityBlocker(this);
        onScrollChanged(getScrollX(), getScrollY(), getScrollX(), getScrollY());
    }

    /**
     * Runs from the constructor after injection; _lifecycleDelegate is not yet set by this class
     * at this point.
     */
    @SuppressLint("NewApi")
    void initViews(final String unzippedAssetsFolder) {

        _webViewUtils.applyViewerConfig(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getSettings().setAllowUniversalAccessFromFileURLs(false);
        }

        // Load the javascript interface.
        DpsLog.d(DpsLogCategory.JS_BRIDGE, "Now adding js interface");
        // addJavascriptInterface exposes the object to page scripts as a global of this name on
        // pages loaded afterwards.
        addJavascriptInterface(new DpsWebViewJavascriptInterface(new JavascriptEventToViewerGesture(this), unzippedAssetsFolder), "_adobedps_native_overlay");

        setWebViewClient(new DpsWebViewClient());
        setWebChromeClient(new DpsWebChromeClient());
    }

    private void setLatestDownEvent(final MotionEvent event) {
        _latestDownEvent = event;
    }

    private MotionEvent getLatestUpEvent() {
        return _latestUpEvent;
    }

    private void setLatestUpEvent(final MotionEvent event) {
        _latestUpEvent = event;
    }

    /**
     * Events for any target other than CENTRAL go straight to the WebView. For CENTRAL, each move
     * checks whether the viewer's drag has brought the view back across its screen x at the down;
     * if so, and the page can scroll that way, the rest of the gesture goes to the WebView.
     */
    private void routeEvent(final MotionEvent event) {
        if (_gestureTarget == GestureTarget.CENTRAL) {
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {

                // Only check direction on horizontal
                getLocationOnScreen(_viewLocation);

                // The view moving left of its previous position means the direction is left, and vice versa.
                if (_viewLocation[0] < _gestureMotionState.prevXPos) {
                    _gestureMotionState.direction = Direction.LEFT;
                } else if (_viewLocation[0] > _gestureMotionState.prevXPos) {
                    _gestureMotionState.direction = Direction.RIGHT;
                }

                // Moving left, the view has crossed back over its starting position.
                if ((_gestureMotionState.direction == Direction.LEFT) && (_gestureMotionState.prevXPos > _gestureMotionState.offsetXPos)
                        && (_viewLocation[0] <= _gestureMotionState.offsetXPos)) {

                    // Example: the view starts at x=0 and is dragged right to 40, then moves left
                    // to -5. Direction is LEFT, 40 > 0 and -5 <= 0, so the page's right-side
                    // scroll room is checked.
                    if (willWebViewScroll(_gestureMotionState)) {
                        setGestureTarget(GestureTarget.WEBVIEW);
                    }

                }// Moving right, the view has crossed back over its starting position.
                else if ((_gestureMotionState.direction == Direction.RIGHT) && (_gestureMotionState.prevXPos < _gestureMotionState.offsetXPos)
                        && (_viewLocation[0] >= _gestureMotionState.offsetXPos)) {

                    if (willWebViewScroll(_gestureMotionState)) {
                        setGestureTarget(GestureTarget.WEBVIEW);
                    }

                }

                // Store the current coordinate for the next move event.
                _gestureMotionState.prevXPos = _viewLocation[0];
            }

            if (_gestureTarget == GestureTarget.CENTRAL) {
                final float localX = event.getX();
                final float localY = event.getY();
                // sendToCentral converts the event to raw coordinates in place, so local
                // coordinates are saved first and restored before the WebView also receives an up
                // or cancel.
                sendToCentral(event);

                /*
                 * The WebView also gets the event when the finger is lifted or the gesture is cancelled.
                 */
                if ((event.getActionMasked() == MotionEvent.ACTION_UP) || (event.getActionMasked() == MotionEvent.ACTION_CANCEL)) {
                    event.setLocation(localX, localY);
                    super.onTouchEvent(event);
                }
            }
            else {
                super.onTouchEvent(event);
            }
        }
        else {
            super.onTouchEvent(event);
        }
    }

    /**
     * Forwards the event, in raw screen coordinates, to the central gesture detector.
     *
     * @param event
     *            The GestureDetector event should be forwarded.
     */
    private void sendToCentral(final MotionEvent event) {
        // Mutates the caller's event; a caller that still needs local coordinates must save them
        // beforehand.
        event.setLocation(event.getRawX(), event.getRawY());
        _centralGestureDetector.onTouchEvent(event);
    }

    /**
     * A slope |dY/dX| above 1 is vertical; exactly 1 counts as horizontal. For dX=10 and dY=-30
     * the slope is 3, so the result is true only if the page is scrolled down from its top. At the
     * edge in the asked direction, the result is false.
     */
    private boolean canWebViewScroll(final int dX, final int dY) {
        float slope;
        if (dX != 0) {
            slope = Math.abs((float) dY / (float) dX);
        } else if (dY != 0) {
            slope = Float.MAX_VALUE;
        } else {
            slope = 1;// edge case that shouldn't be possible
        }

        /* Y direction scrolling */
        if (slope > 1) {
            final int vScrollOffset = getVerticalScrollOffset();

            /* Scrolling up. */
            if (dY < 0) {
                // If we are further down than the top of the page.
                if (vScrollOffset > 0) {
                    DpsLog.d(DpsLogCategory.WEBVIEW, "Finger DOWN / scrolling UP. Returning true since vScrollOffset =%d.", vScrollOffset);
                    return true;
                }
            }
            else if (dY > 0) {
                final int vScrollExtent = getVerticalScrollExtent();
                final int vScrollRange = getVerticalScrollRange();
                // Example: extent 800, offset 1000, range 2000 gives 1800 < 2000, so availableY is
                // 200 and the page can still scroll down.
                if (vScrollExtent + vScrollOffset < vScrollRange) {
                    final int availableY = vScrollRange - (vScrollExtent + vScrollOffset);
                    if (availableY > 0) {
                        DpsLog.d(DpsLogCategory.WEBVIEW, "Finger UP / scrolling DOWN. Returning true since availableY =%d.", availableY);
                        return true;
                    }
                }
            }
            else {
                DpsLog.e(DpsLogCategory.WEBVIEW, "WebOverlayView is being asked to move in a y direction, because slope is > 1 [%f], yet dY=0.", slope);
            }

        }
        else {

            /* X direction scrolling */
            final int hScrollOffset = getHorizontalScrollOffset();

            /* Scrolling to the left. */
            if (dX < 0) {
                // If you are scrolled to the right you finger right to left.
                if (hScrollOffset > 0) {
                    DpsLog.d(DpsLogCategory.WEBVIEW, "Finger RIGHT / scrolling LEFT. Returning true since hScrollOffset =%d.", hScrollOffset);
                    return true;
                }
            }
            else if (dX > 0) {
                final int hScrollExtent = getHorizontalScrollExtent();
                final int hScrollRange = getHorizontalScrollRange();
                if (hScrollExtent + hScrollOffset < hScrollRange) {
                    final int availableX = hScrollRange - (hScrollExtent + hScrollOffset);
                    DpsLog.d(DpsLogCategory.WEBVIEW, "Finger LEFT / scrolling RIGHT. Returning true since availableX =%d.", availableX);
                    return true;
                }
            }
            else {
                DpsLog.e(DpsLogCategory.WEBVIEW, "WebOverlayView is being asked to move in an x direction, because slope is < 1 [%f], yet dX=0.", slope);
            }

        }

        return false;

    }

    /**
     * Called on each ACTION_DOWN. It replaces the saved down with a copy of this one, returns the
     * target to UNKNOWN, clears the JavaScript answer, the counter and the cache, and restarts
     * motion tracking from the view's current screen x.
     */
    private void resetGestureState(final MotionEvent event, final int[] location) {

        MotionEvent tempUpEvent = getLatestUpEvent();
        setLatestUpEvent(null);
        if (tempUpEvent != null) {
            tempUpEvent.recycle();
        }
        final MotionEvent tempDownEvent = getLatestDownEvent();
        setLatestDownEvent(MotionEvent.obtain(event));
        if (tempDownEvent != null) {
            tempDownEvent.recycle();
        }

        onScrollChanged(getScrollX(), getScrollY(), getScrollX(), getScrollY());
        _hasSentDownToWebView = false;
        setGestureTarget(GestureTarget.UNKNOWN);
        _downReturned = false;
        _numUnansweredEvents = 0;
        _motionEventCache.clear();

        _gestureMotionState.reset();
    }

    /**
     * Both mediators register under the same JavaScript name, and addJavascriptInterface replaces
     * an earlier object of that name, so the last call decides.
     */
    protected void setReadingApiEnabled(boolean enabled) {
        if (enabled) {
            addJavascriptInterface(new ReadingApiMediator(this), "_adobedps_native_bridge");
        }
        else {
            addJavascriptInterface(new JsApiMediator(this), "_adobedps_native_bridge");
        }
    }

    /**
     * LEFT is true unless the right edge already meets the scroll range: width 1000 plus scrollX
     * 500 against range 1500 gives false. RIGHT is true unless scrollX is 0. NONE always gives
     * false.
     */
    private boolean willWebViewScroll(final GestureMotionState gestureMotionState) {
        boolean result = false;
        final int horizontalRange = computeHorizontalScrollRange();
        final int width = getWidth();
        final int hScrollOffset = getScrollX();

        if (gestureMotionState.direction == Direction.LEFT) {
            if (width + hScrollOffset != horizontalRange) {
                result = true;
            }
        } else {
            if (gestureMotionState.direction == Direction.RIGHT) {
                if (hScrollOffset != 0) {
                    result = true;
                }
            }
        }
        return result;
    }

}
