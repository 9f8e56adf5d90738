package com.adobe.dpspub.engage.android.folioview.gesture;

import android.content.Context;
import android.view.ScaleGestureDetector;

/**
 * Pinch detector of the folio view. It reports to the central {@link FolioViewGestureListener},
 * which hands the pinch to the view under the focus point.
 */
public class FolioViewScaleGestureDetector extends ScaleGestureDetector {

    public FolioViewScaleGestureDetector(Context context, FolioViewGestureListener listener) {
        super(context, listener);
        // A double tap must stay a double tap; scaling comes from two-finger pinches only.
        setQuickScaleEnabled(false);
    }
}
