package com.adobe.dpspub.engage.android.folioview.gesture;

import android.view.GestureDetector;

/**
 * Implemented by views that handle the confirmed single taps and double taps found by the central
 * {@link FolioViewGestureListener}.
 */
public interface HasOnDoubleTapListener {
	/**
	 * @return the tap listener of this view, or null when the view takes no taps
	 */
	GestureDetector.OnDoubleTapListener getOnDoubleTapListener();
}
