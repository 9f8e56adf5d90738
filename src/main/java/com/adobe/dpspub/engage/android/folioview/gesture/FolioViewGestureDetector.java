/*
 * Wraps Android's GestureDetector so that a two-finger pinch goes to a scale detector instead of
 * the single-touch gestures. Every event is first fed to a FolioViewScaleGestureDetector that
 * shares the same listener, and the base detector is skipped while a two-pointer pinch is in
 * progress. onTouchEvent also tracks whether a touch is under way and whether scaling happened,
 * which callers read through isDpsHandlingPointer and isScaling.
 */
package com.adobe.dpspub.engage.android.folioview.gesture;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FolioViewGestureDetector extends GestureDetector {

    //================================================================================
    // Data members
    //================================================================================

    private boolean _dpsHandlingPointer = false;
    private FolioViewScaleGestureDetector _scaleGestureDetector;
    private FolioViewGestureListener _gestureListener;
    private boolean _isScaling = false;

    // One handler, so that a pending reset can be removed again
    private final Handler _handler = new Handler(Looper.getMainLooper());

    /**
     * Posted 100 ms after ACTION_UP and removed on ACTION_DOWN, so isScaling stays true briefly
     * after a pinch ends, and a new touch within that window cancels the pending reset and clears
     * the flag at once.
     */
    private Runnable _resetIsScaling = new Runnable() {
        public void run() {
            _isScaling = false;
        }
    };

    //================================================================================
    // Constructors
    //================================================================================

    @Inject
    public FolioViewGestureDetector(Context context, FolioViewGestureListener folioViewOnGestureListener) {
        super(context, folioViewOnGestureListener);
        if (folioViewOnGestureListener == null) {
            throw new IllegalArgumentException("Listener must not be null.");
        }
        // Long press is turned off, so a still finger never raises onLongPress.
        super.setIsLongpressEnabled(false);
        _gestureListener = folioViewOnGestureListener;
        _scaleGestureDetector = new FolioViewScaleGestureDetector(context, folioViewOnGestureListener);
    }

    //================================================================================
    // Public methods
    //================================================================================

    /**
     * We modify this so that when a pinch is detected, the single touch detector does not continue
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        _scaleGestureDetector.onTouchEvent(ev);

        boolean result = false;
        // With three or more fingers, or before the pinch is recognised, events fall through to
        // the base detector even though the scale detector has already seen them.
        if(_scaleGestureDetector.isInProgress() && ev.getPointerCount() == 2) {
            _isScaling = true;
            result = true;
        }
        else {
            result |= super.onTouchEvent(ev);
        }

        int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_UP:

                // onUp is not a GestureDetector callback, so the listener is called here directly
                // and its result is ORed into the return value.
                result |= _gestureListener.onUp(ev);

                _dpsHandlingPointer = false;
                _handler.postDelayed(_resetIsScaling, 100);
                break;
            case MotionEvent.ACTION_DOWN:

                _dpsHandlingPointer = true;
                _isScaling = false;
                _handler.removeCallbacks(_resetIsScaling);
                break;
            // Only the flag is cleared on cancel; isScaling keeps its value and no reset is
            // scheduled.
            case MotionEvent.ACTION_CANCEL:
                _dpsHandlingPointer = false;
                break;
        }

        return result;
    }

    public boolean isDpsHandlingPointer() {
        return _dpsHandlingPointer;
    }

    public void setDpsHandlingPointer(boolean dpsHandlingPointer) {
        _dpsHandlingPointer = dpsHandlingPointer;
    }

    public boolean isScaling() {
        return _isScaling;
    }
}
