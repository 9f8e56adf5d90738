package com.adobe.dpspub.engage.android.foliomodel;

import android.graphics.Color;

/**
 * The data model for an image element on the page that display a image scaled from
 * from the center point.
 * <p>
 */
public class ImageOverlay extends Overlay {
    public Asset landscapeAsset;
    public Asset portraitAsset;
    /**
     * ARGB value 0 has zero alpha, so nothing is painted behind the image.
     */
    public int backgroundColor = 0x00000000; //transparent color
    public ScalingBehavior scalingBehavior = ScalingBehavior.NONE;
    public VerticalJustification verticalJustification = VerticalJustification.CENTER;
    public HorizontalJustification horizontalJustification = HorizontalJustification.CENTER;
    /**
     * PDF content gets an opaque white background by default, unlike the transparent
     * backgroundColor.
     */
    public int pdfBackgroundColor = Color.WHITE;
    public Asset portraitPdfThumbnail;
    public Asset landscapePdfThumbnail;

    public ImageOverlay(String id) {
        super(id);
    }
}
