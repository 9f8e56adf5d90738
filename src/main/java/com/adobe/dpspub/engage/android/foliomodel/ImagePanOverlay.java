/*
 * Holds a pannable image for each orientation, an anchor point defaulting to (0.5, 0.5), and a
 * starting viewport rectangle for each orientation.
 */
package com.adobe.dpspub.engage.android.foliomodel;

import android.graphics.PointF;
import android.graphics.Rect;

public class ImagePanOverlay extends Overlay {
      public Asset portraitAsset;
      public Asset landscapeAsset;
      public PointF anchorPoint = new PointF(0.5f, 0.5f);
      public Rect portraitInitialViewport;
      public Rect landscapeInitialViewport;

    public ImagePanOverlay(String id) {
        super(id);
    }
}
