/*
 * Decides from touch events reported by page JavaScript whether a gesture belongs to the web view
 * or to the central FolioViewGestureDetector, and replays stored native events to the detector.
 * The web view keeps the latest down and up MotionEvents, the latest position and the shared
 * GestureTarget, which this class reads and sets. A move that the page consumed, or that the web
 * view can scroll, sets the target to WEBVIEW. Otherwise, while the target is still UNKNOWN, work
 * is posted to the main thread, where the detector's isDpsHandlingPointer decides whether CENTRAL
 * takes over. On end events the stored up event is either turned into a cancel or replayed to the
 * detector.
 */
package com.adobe.dpspub.engage.android.webview;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.folioview.gesture.FolioViewGestureDetector;

import javax.inject.Inject;

public class JavascriptEventToViewerGesture implements JavascriptEventHandler {

    /**
     * Source of the stored down and up events and the latest position, and holder of the shared
     * GestureTarget.
     */
    private final DpsAbstractWebView _webView;

    @Inject
    FolioViewGestureDetector _centralGestureDetector;

    /**
     * Injection runs before the web view is stored, so the detector field is ready as soon as the
     * constructor returns.
     */
    public JavascriptEventToViewerGesture(DpsAbstractWebView webView) {
        // inject dependencies
        MainApplication.getApplication().getApplicationGraph().inject(this);
        this._webView = webView;
    }

    @Override
    public void onJSEvent(final String eventName, int x, int y, int deltaX, int deltaY, final boolean consumed) {
        if ("touchstart".equals(eventName)) {
            DpsLog.d(DpsLogCategory.JS_BRIDGE, "Handling touchstart.");
            // This flag is set only on API level 15; other versions skip it.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                this._webView.setDownReturned(true);
            }
        }

        if ("touchmove".equals(eventName)) {
            DpsLog.d(DpsLogCategory.JS_BRIDGE, "Handling touchmove. consumed? %s", consumed);

            // A move counts for the web view if the page consumed it or if canScroll finds room to
            // scroll in the move's direction.
            if (consumed || canScroll(x, y, deltaX, deltaY)) {
                DpsLog
                    .d(
                        DpsLogCategory.WEBVIEW,
                        "Setting target to WEBVIEW based on touchmove event from JS.");
                this._webView.setGestureTarget(GestureTarget.WEBVIEW);
            }

            // This check runs after the one above, so a move that has just set WEBVIEW never
            // reaches the deferred handoff. Only unconsumed moves arriving while no side has
            // claimed the gesture do.
            if (!consumed
                && this._webView.getGestureTarget() == GestureTarget.UNKNOWN) {
                // Defer to the main thread to see if the DownEvent was consumed by central.
                new Handler(Looper.getMainLooper())
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            MotionEvent ev = JavascriptEventToViewerGesture.this._webView
                                .retrieveLatestDownEventForConsumption();
                            // The detector's own state decides the handoff. If it is not handling
                            // the pointer when this runs, nothing is sent and the target stays as
                            // it was.
                            if (JavascriptEventToViewerGesture.this._centralGestureDetector
                                .isDpsHandlingPointer()) {
                                DpsLog.d(DpsLogCategory.JS_BRIDGE, "Sending move to central");
                                JavascriptEventToViewerGesture.this._webView
                                    .setGestureTarget(GestureTarget.CENTRAL);
                                if (null != ev) {
                                    // Raw coordinates are screen based, so moving the stored down
                                    // event to them gives the detector screen positions rather
                                    // than positions relative to the web view.
                                    ev.setLocation(ev.getRawX(), ev.getRawY());
                                    DpsLog
                                        .d(
                                            DpsLogCategory.JS_BRIDGE,
                                            "Now sending MotionEvent[%d] w/ action=%d. [%f, %f], RAW: [%f, %f]",
                                            ev.hashCode(),
                                            ev.getAction(),
                                            ev.getX(),
                                            ev.getY(),
                                            ev.getRawX(),
                                            ev.getRawY());
                                    JavascriptEventToViewerGesture.this._centralGestureDetector
                                        .onTouchEvent(ev);
                                    // Each event taken here is recycled after its last use, which
                                    // returns it to the MotionEvent pool.
                                    ev.recycle();
                                }
                                // A synthetic move at the web view's latest position, with zero
                                // down and event times and no meta state, continues the gesture
                                // that the replayed down started.
                                MotionEvent move = MotionEvent
                                    .obtain(0, 0, MotionEvent.ACTION_MOVE,
                                        JavascriptEventToViewerGesture.this._webView
                                            .getLatestX(),
                                        JavascriptEventToViewerGesture.this._webView
                                            .getLatestY(), 0);
                                DpsLog
                                    .d(
                                        DpsLogCategory.JS_BRIDGE,
                                        "Now sending MotionEvent[%d] w/ action=%d. [%f, %f], RAW: [%f, %f]",
                                        move.hashCode(),
                                        move.getAction(),
                                        move.getX(),
                                        move.getY(),
                                        move.getRawX(),
                                        move.getRawY());
                                JavascriptEventToViewerGesture.this._centralGestureDetector
                                    .onTouchEvent(move);

                                // The web view receives a cancel copy of the move, so it drops the
                                // gesture that central now owns.
                                MotionEvent cancel = MotionEvent.obtain(move);
                                cancel.setAction(MotionEvent.ACTION_CANCEL);
                                JavascriptEventToViewerGesture.this._webView
                                    .consumeTouchEvent(cancel);
                                cancel.recycle();

                                move.recycle();
                            } else {
                                DpsLog
                                    .d(
                                        DpsLogCategory.JS_BRIDGE,
                                        "WAS going to send move to central, but am too late.");
                            }
                        }
                    });
            }
        } else if ("touchend".equals(eventName)
            || "touchcancel".equals(eventName)
            || "touchleave".equals(eventName)) {
            DpsLog.d(DpsLogCategory.JS_BRIDGE,
                "Handling touchend so resetting. consumed? %s", consumed);

            // Defer to the main thread to see if the Up event was consumed by central.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // When the page consumed the touch or the web view owns the gesture, the
                    // stored up event becomes a cancel before it reaches the detector. The
                    // detector then ends its tracking without acting on a release.
                    if (consumed || JavascriptEventToViewerGesture.this._webView
                        .getGestureTarget() == GestureTarget.WEBVIEW) {
                        MotionEvent ev = JavascriptEventToViewerGesture.this._webView
                            .retrieveLatestUpEventForConsumption();
                        if (ev != null) {
                            ev.setAction(MotionEvent.ACTION_CANCEL);
                            DpsLog
                                .d(
                                    DpsLogCategory.JS_BRIDGE,
                                    "Now sending MotionEvent[%d] w/ action=%d. [%f, %f], RAW: [%f, %f]",
                                    ev.hashCode(),
                                    ev.getAction(),
                                    ev.getX(),
                                    ev.getY(),
                                    ev.getRawX(),
                                    ev.getRawY());
                            JavascriptEventToViewerGesture.this._centralGestureDetector
                                .onTouchEvent(ev);
                            ev.recycle();
                        }
                    } else {
                        // If we didn't scroll, we likely missed the DOWN event. Send it now, then the UP event.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                MotionEvent ev = JavascriptEventToViewerGesture.this._webView
                                    .retrieveLatestDownEventForConsumption();
                                if (ev != null) {
                                    JavascriptEventToViewerGesture.this._centralGestureDetector
                                        .onTouchEvent(ev);
                                    ev.recycle();
                                }
                                ev = JavascriptEventToViewerGesture.this._webView
                                    .retrieveLatestUpEventForConsumption();
                                if (ev != null) {
                                    JavascriptEventToViewerGesture.this._centralGestureDetector
                                        .onTouchEvent(ev);
                                    ev.recycle();
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public boolean canScroll(int x, int y, int deltaX, int deltaY) {
        // Integer division makes the slope a whole number. For example, dx 5 and dy 3 give 0,
        // which tests the horizontal side; dx 3 and dy 5 give 1, which tests the vertical side. A
        // dx of 0 gives Integer.MAX_VALUE, which always tests vertical.
        int slope = deltaX != 0 ? Math.abs(deltaY / deltaX) : Integer.MAX_VALUE;
        // A direction counts only when the web view reports an offset on that axis and both the
        // position and the delta on that axis are positive; a negative delta never returns true.
        return (slope < 1
                && JavascriptEventToViewerGesture.this._webView
                    .isOffsetX() && x > 0 && deltaX > 0)
            || (slope >= 1
                && JavascriptEventToViewerGesture.this._webView
                    .isOffsetY() && y > 0 && deltaY > 0);
    }
}
