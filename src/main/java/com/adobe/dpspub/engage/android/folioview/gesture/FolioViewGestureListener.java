package com.adobe.dpspub.engage.android.folioview.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The central gesture listener of the folio view. One instance is shared by the activity, the
 * gesture detector and the web views, which forward the touches they do not keep.
 * <p>
 * On a touch down it finds the views under the finger, from the root set with {@link #setRoot(View)}
 * down to the innermost view, and keeps the {@link OnGestureListener}s of those that accept the
 * down. Scrolls are offered to them from the innermost outwards: what an inner view does not
 * scroll goes on to the views around it. Flings go to the innermost view that takes them. Taps and
 * double taps go to the innermost {@link HasOnDoubleTapListener} that handles them, and otherwise
 * to the unhandled listener. Pinches go to the innermost view under the focus point that
 * implements {@link ScaleGestureDetector.OnScaleGestureListener} and accepts the begin.
 * <p>
 * Events come in window coordinates from the activity and in screen coordinates from the web
 * views, so views are hit-tested with the raw (screen) coordinates.
 */
@Singleton
public class FolioViewGestureListener implements GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener, ScaleGestureDetector.OnScaleGestureListener {

    /**
     * A scroll whose larger component is at least this many times the smaller one is locked to
     * that axis for the rest of the gesture.
     */
    private static final float AXIS_LOCK_RATIO = 2.0f;

    private enum ScrollAxis {
        UNDECIDED, HORIZONTAL, VERTICAL, BOTH
    }

    private View _root = null;

    private GestureDetector.OnDoubleTapListener _unhandledOnDoubleTapListener = null;

    /**
     * Listeners of the current gesture, innermost first.
     */
    private final List<OnGestureListener> _gestureListeners = new ArrayList<OnGestureListener>();

    private ScaleGestureDetector.OnScaleGestureListener _scaleListener = null;

    private ScrollAxis _scrollAxis = ScrollAxis.UNDECIDED;

    /**
     * Fractions of a pixel left over from earlier scroll events of the gesture.
     */
    private float _remainderX = 0;
    private float _remainderY = 0;

    private final int[] _location = new int[2];

    @Inject
    public FolioViewGestureListener() {
    }

    /**
     * Sets the view whose hierarchy is searched for gesture targets.
     */
    public void setRoot(View root) {
        _root = root;
        _gestureListeners.clear();
        _scaleListener = null;
    }

    /**
     * Sets the listener that gets the taps and double taps no view handled.
     */
    public void setUnhandledOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        _unhandledOnDoubleTapListener = listener;
    }

    // ----------------------------------------------------------
    // GestureDetector.OnGestureListener
    // ----------------------------------------------------------

    @Override
    public boolean onDown(MotionEvent e) {
        _gestureListeners.clear();
        _scrollAxis = ScrollAxis.UNDECIDED;
        _remainderX = 0;
        _remainderY = 0;

        List<View> views = findViewsAt(e.getRawX(), e.getRawY());
        for (int i = views.size() - 1; i >= 0; i--) {
            View view = views.get(i);
            if (view instanceof HasOnGestureListener) {
                OnGestureListener listener = ((HasOnGestureListener) view).getOnGestureListener();
                if (listener != null && listener.onDown(e)) {
                    _gestureListeners.add(listener);
                }
            }
        }
        return !_gestureListeners.isEmpty();
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (_scrollAxis == ScrollAxis.UNDECIDED) {
            float absX = Math.abs(distanceX);
            float absY = Math.abs(distanceY);
            if (absX >= absY * AXIS_LOCK_RATIO) {
                _scrollAxis = ScrollAxis.HORIZONTAL;
            } else if (absY >= absX * AXIS_LOCK_RATIO) {
                _scrollAxis = ScrollAxis.VERTICAL;
            } else {
                _scrollAxis = ScrollAxis.BOTH;
            }
        }
        if (_scrollAxis == ScrollAxis.HORIZONTAL) {
            distanceY = 0;
        } else if (_scrollAxis == ScrollAxis.VERTICAL) {
            distanceX = 0;
        }

        float x = distanceX + _remainderX;
        float y = distanceY + _remainderY;
        OnGestureListener.Vector2D amount = new OnGestureListener.Vector2D((int) x, (int) y);
        _remainderX = x - amount.x;
        _remainderY = y - amount.y;

        // every view in the chain may limit the scroll before anything moves
        for (OnGestureListener listener : _gestureListeners) {
            OnGestureListener.Vector2D allowed = listener.allowScroll(amount);
            if (allowed != null) {
                amount = allowed;
            }
        }

        OnGestureListener.Vector2D direction =
                new OnGestureListener.Vector2D(Integer.signum(amount.x), Integer.signum(amount.y));
        OnGestureListener.Vector2D remaining = new OnGestureListener.Vector2D(amount);
        boolean scrolled = false;
        // Every listener is asked, even once nothing remains, since asking tells it that the
        // gesture is a scroll (buttons drop their pressed state then).
        for (OnGestureListener listener : _gestureListeners) {
            OnGestureListener.ScrollDescriptor descriptor = listener.canScroll(direction);
            if (descriptor != null && (remaining.x != 0 || remaining.y != 0)) {
                OnGestureListener.Vector2D done = listener.doScroll(direction, remaining, descriptor);
                if (done != null) {
                    remaining.x -= done.x;
                    remaining.y -= done.y;
                    scrolled |= done.x != 0 || done.y != 0;
                }
            }
        }
        return scrolled;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (_scrollAxis == ScrollAxis.HORIZONTAL) {
            velocityY = 0;
        } else if (_scrollAxis == ScrollAxis.VERTICAL) {
            velocityX = 0;
        }
        for (OnGestureListener listener : _gestureListeners) {
            if (listener.onFling(e1, e2, velocityX, velocityY)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        for (OnGestureListener listener : _gestureListeners) {
            listener.onShowPress(e);
        }
    }

    @Override
    public void onLongPress(MotionEvent e) {
        for (OnGestureListener listener : _gestureListeners) {
            listener.onLongPress(e);
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        boolean handled = false;
        for (OnGestureListener listener : _gestureListeners) {
            handled |= listener.onSingleTapUp(e);
        }
        return handled;
    }

    /**
     * Called by the gesture detector on every lift of the last finger.
     */
    public boolean onUp(MotionEvent e) {
        boolean handled = false;
        for (OnGestureListener listener : _gestureListeners) {
            handled |= listener.onUp(e);
        }
        return handled;
    }

    // ----------------------------------------------------------
    // GestureDetector.OnDoubleTapListener
    // ----------------------------------------------------------

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        for (GestureDetector.OnDoubleTapListener listener : findDoubleTapListenersAt(e)) {
            if (listener.onSingleTapConfirmed(e)) {
                return true;
            }
        }
        return _unhandledOnDoubleTapListener != null && _unhandledOnDoubleTapListener.onSingleTapConfirmed(e);
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        for (GestureDetector.OnDoubleTapListener listener : findDoubleTapListenersAt(e)) {
            if (listener.onDoubleTap(e)) {
                return true;
            }
        }
        return _unhandledOnDoubleTapListener != null && _unhandledOnDoubleTapListener.onDoubleTap(e);
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        for (GestureDetector.OnDoubleTapListener listener : findDoubleTapListenersAt(e)) {
            if (listener.onDoubleTapEvent(e)) {
                return true;
            }
        }
        return _unhandledOnDoubleTapListener != null && _unhandledOnDoubleTapListener.onDoubleTapEvent(e);
    }

    // ----------------------------------------------------------
    // ScaleGestureDetector.OnScaleGestureListener
    // ----------------------------------------------------------

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        _scaleListener = null;
        List<View> views = findViewsAt(detector.getFocusX(), detector.getFocusY());
        for (int i = views.size() - 1; i >= 0; i--) {
            View view = views.get(i);
            if (view instanceof ScaleGestureDetector.OnScaleGestureListener) {
                ScaleGestureDetector.OnScaleGestureListener listener = (ScaleGestureDetector.OnScaleGestureListener) view;
                if (listener.onScaleBegin(detector)) {
                    _scaleListener = listener;
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return _scaleListener != null && _scaleListener.onScale(detector);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        if (_scaleListener != null) {
            _scaleListener.onScaleEnd(detector);
            _scaleListener = null;
        }
    }

    // ----------------------------------------------------------
    // Hit testing
    // ----------------------------------------------------------

    /**
     * The tap listeners of the views at the event's position, innermost first.
     */
    private List<GestureDetector.OnDoubleTapListener> findDoubleTapListenersAt(MotionEvent e) {
        List<GestureDetector.OnDoubleTapListener> listeners = new ArrayList<GestureDetector.OnDoubleTapListener>();
        List<View> views = findViewsAt(e.getRawX(), e.getRawY());
        for (int i = views.size() - 1; i >= 0; i--) {
            View view = views.get(i);
            if (view instanceof HasOnDoubleTapListener) {
                GestureDetector.OnDoubleTapListener listener = ((HasOnDoubleTapListener) view).getOnDoubleTapListener();
                if (listener != null) {
                    listeners.add(listener);
                }
            }
        }
        return listeners;
    }

    /**
     * Returns the views containing the given screen position, from the root down to the innermost
     * one. At each level the topmost visible child containing the position is followed.
     */
    private List<View> findViewsAt(float screenX, float screenY) {
        List<View> views = new ArrayList<View>();
        View view = _root;
        if (view != null && isTouchable(view) && contains(view, screenX, screenY)) {
            while (view != null) {
                views.add(view);
                View next = null;
                if (view instanceof ViewGroup) {
                    ViewGroup group = (ViewGroup) view;
                    for (int i = group.getChildCount() - 1; i >= 0; i--) {
                        View child = group.getChildAt(i);
                        if (isTouchable(child) && contains(child, screenX, screenY)) {
                            next = child;
                            break;
                        }
                    }
                }
                view = next;
            }
        }
        return views;
    }

    private boolean isTouchable(View view) {
        return view.getVisibility() == View.VISIBLE
                || (view instanceof VisibilityOverrider && ((VisibilityOverrider) view).actingVisible());
    }

    private boolean contains(View view, float screenX, float screenY) {
        view.getLocationOnScreen(_location);
        return screenX >= _location[0] && screenX < _location[0] + view.getWidth()
                && screenY >= _location[1] && screenY < _location[1] + view.getHeight();
    }
}
