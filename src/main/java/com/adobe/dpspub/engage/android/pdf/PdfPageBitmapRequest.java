/*
 * Mutable parameters for one page render: page, zoom, source rectangle within the zoomed page,
 * declared page size, and overlay and layout options. MuPdfDocument reads pageNum, zoomLevel,
 * srcRect, declaredSize and isOverlay.
 */
package com.adobe.dpspub.engage.android.pdf;

import android.graphics.Rect;

import com.adobe.dpspub.engage.android.foliomodel.Dimension;
import com.adobe.dpspub.engage.android.foliomodel.HorizontalJustification;
import com.adobe.dpspub.engage.android.foliomodel.ScalingBehavior;
import com.adobe.dpspub.engage.android.foliomodel.VerticalJustification;

public class PdfPageBitmapRequest {
    public String filePath = null;
    public int pageNum = -1;
    public double zoomLevel = 1.0;
    public double anchorZoomLevel = 1.0;
    /**
     * Its width and height set the size of the bitmap taken from the pool.
     */
    public Rect srcRect = null;
    public Dimension declaredSize = null;
    public Dimension windowSize = null;
    public Rect viewportRect = null;
    public boolean isOverlay = false;
    public ScalingBehavior scalingBehavior = null;
    public HorizontalJustification horizontalJustification = HorizontalJustification.LEFT;
    public VerticalJustification verticalJustification = VerticalJustification.TOP;
}
