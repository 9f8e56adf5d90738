package com.adobe.dpspub.engage.android.folioview.gesture;

/**
 * Implemented by views that take part in the gestures found by the central
 * {@link FolioViewGestureListener}. The listener is asked for on every touch down that hits the view.
 */
public interface HasOnGestureListener {
	/**
	 * @return the listener for touches on this view, or null when the view takes no part in gestures
	 */
	OnGestureListener getOnGestureListener();
}
