package com.adobe.dpspub.engage.android.utils;

import android.graphics.Point;
import android.graphics.Rect;

import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.foliomodel.Dimension;
import com.adobe.dpspub.engage.android.foliomodel.HorizontalJustification;
import com.adobe.dpspub.engage.android.foliomodel.PdfAsset;
import com.adobe.dpspub.engage.android.foliomodel.ScalingBehavior;
import com.adobe.dpspub.engage.android.foliomodel.VerticalJustification;
import com.adobe.dpspub.engage.android.image.BitmapFactory;

public class PdfUtils {

    /**
     * Public mutable statics: changing them affects every caller in the process.
     */
    public static boolean engraveRenderedDuration = false;
    public static boolean enableMuPDF             = true;

    /**
     * Returns a new Dimension calculated by multiplying the width and height of the passed in
     * Dimension by a scaling factor.
     *
     * @param   size      Dimension to scale
     * @param   scale     Scaling factor
     * @return  Dimension The new scaled Dimension
     */
    public static Dimension calScaledSize(Dimension size, double scale) {
        // Math.round rounds halves up, e.g. width 101 at scale 0.5 gives 50.5, which becomes 51.
        return new Dimension((int)Math.round(size.width  * scale),
                (int)Math.round(size.height * scale));
    }

    /**
     *
     * Returns a Rect that describes a destination rectangle (in canvas coordinates) into which
     * a PDF's crop box is to be rendered such that the PDF is scaled by <code>pageScale</code>,
     * positioned according to the justification parameters, clipped to <code>windowSize</code>, the
     * with <code>{@link ScalingBehavior}</code> specified.
     *
     * Parameters:
     * @param   windowSize      The window size
     * @param   cropBoxSize     The un-scaled crop box size of the PDF page
     * @param   scalingMode     The scaling mode
     * @param   pageScale       The scale to apply to the page
     * @param   vJustification  The PDF's vertical justification
     * @param   hJustification  The PDF's horizontal justification
     * @return  Rect        The destination Rect
     *
     */
    public static Rect calculateOverlayRect(Dimension windowSize, 
            Dimension cropBoxSize, 
            ScalingBehavior scalingMode, 
            double pageScale, 
            VerticalJustification vJustification, 
            HorizontalJustification hJustification) {

        // Returns null when either size is missing. ISOMORPHIC fits the page in the window keeping
        // its aspect ratio, and ANISOMORPHIC stretches each axis to fill. Any other mode uses
        // pageScale as given. For example, window 1000x800, crop 500x500, ISOMORPHIC: scales 2 and
        // 1.6, take 1.6, canvas 800x800, centered gives Rect(100, 0, 900, 800).
        Rect result = null;

        if (null == windowSize || windowSize.isNull()) {
            DpsLog.e(DpsLogCategory.PDF, "PdfUtils.calculateCanvasOffset windowSize is null");
            return result;
        }

        if (null == cropBoxSize || cropBoxSize.isNull()) {
            DpsLog.e(DpsLogCategory.PDF, "PdfUtils.calculateCanvasOffset cropBoxSize is null");
            return result;
        }

        // Calc optimal scaling
        double widthScale = windowSize.width  / (double)cropBoxSize.width;
        double heightScale = windowSize.height / (double)cropBoxSize.height;

        double scaleX = pageScale, scaleY = pageScale;

        if (scalingMode == ScalingBehavior.ISOMORPHIC) {
            scaleX = scaleY = Math.min(widthScale, heightScale);
        } else if (scalingMode == ScalingBehavior.ANISOMORPHIC) {
            scaleX = widthScale;
            scaleY = heightScale;
        }

        // Calc optimal canvas size
        int   scaledCanvasWidth  = (int)Math.min(Math.round(scaleX * cropBoxSize.width), windowSize.width);
        int   scaledCanvasHeight = (int)Math.min(Math.round(scaleY * cropBoxSize.height), windowSize.height);

        // Calc offset given canvas size
        int   xOffset, yOffset;


        if (vJustification == VerticalJustification.TOP) {
            yOffset = 0;
        } else if (vJustification == VerticalJustification.BOTTOM) {
            yOffset = windowSize.height - scaledCanvasHeight;
        } else {
            // Anything other than TOP or BOTTOM, including null, centers. Integer division drops
            // the odd pixel, e.g. 5 spare pixels gives offset 2.
            yOffset = (windowSize.height - scaledCanvasHeight) / 2;
        }

        if (hJustification == HorizontalJustification.LEFT) {
            xOffset = 0;
        } else if (hJustification == HorizontalJustification.RIGHT) {
            xOffset = windowSize.width - scaledCanvasWidth;
        } else {
            // Anything other than LEFT or RIGHT, including null, centers.
            xOffset = (windowSize.width - scaledCanvasWidth) / 2;
        }

        result = new Rect(
                xOffset,
                yOffset,
                xOffset + scaledCanvasWidth,
                yOffset + scaledCanvasHeight);

        return result;
    }

    /**
     * Specifies a PDF overlay's source rectangle of pixels to extract from a PDF in the unclipped
     * rectangle returned by calculateOverlayRect (... Rect clipRect ...). <code>clipRect</code> may
     * be specified to reduce the rectangle.
     *
     * Parameters:
     * @param   windowSize      The window size
     * @param   cropBoxSize     The un-scaled crop box size of the PDF page
     * @param   clipRect        The rectangle to which to clip the unclipped <code>srcRect</code>  
     * @param   scalingMode     The scaling mode
     * @param   pageScale       The scale to apply to the page
     * @param   vJustification  The PDF's vertical justification
     * @param   hJustification  The PDF's horizontal justification
     * @return  Rect            The source Rect
     */
    public static Rect calculateOverlaySrcRectClippedToViewport(Dimension windowSize, 
            Dimension cropBoxSize, 
            Rect clipRect,
            ScalingBehavior scalingMode, 
            double pageScale, 
            VerticalJustification vJustification, 
            HorizontalJustification hJustification) {

        // Both sizes must be present: cropBoxSize is dereferenced here, and calculateOverlayOffset
        // dereferences the rect from calculateOverlayRect. The size always uses pageScale, while
        // the offset uses the scale chosen by scalingMode.
        int scaledWidth = (int)Math.round(cropBoxSize.width  * pageScale);
        int scaledHeight = (int)Math.round(cropBoxSize.height * pageScale);
        Rect srcRect = new Rect(0,
                0,
                scaledWidth,
                scaledHeight
                );
        // Moves the page rect into window coordinates so it can be intersected with clipRect.
        Point drawRegionOffset = calculateOverlayOffset(windowSize, cropBoxSize, scalingMode, pageScale, vJustification, hJustification);
        srcRect.offset(drawRegionOffset.x, drawRegionOffset.y);

        // Rect.intersect leaves srcRect unchanged when there is no overlap, so a clip that misses
        // the page yields the whole page.
        if (clipRect != null && !clipRect.isEmpty()) {
            // The intersection is a possibly smaller clipped rect
            srcRect.intersect(clipRect);
        }
        
        if (drawRegionOffset != null) {
            // Shifts back into page-local coordinates. With offset (100,0), page (100,0)-(900,800)
            // and clip (0,0,500,400), the intersection is (100,0,500,400) and the result is
            // (0,0,400,400). An edge lying before the offset is kept as is.
            int newLeft = srcRect.left >= drawRegionOffset.x ? srcRect.left - drawRegionOffset.x : srcRect.left;
            int newTop = srcRect.top >= drawRegionOffset.y ? srcRect.top - drawRegionOffset.y : srcRect.top;
            // Width and height come from the clipped rect.
            srcRect.set(newLeft, newTop, newLeft + srcRect.width(), newTop + srcRect.height());
        }
        
        return srcRect;
    }

    /**
     * Calculate the maximum anchor factor that can be applied to a PdfAsset based on the
     * maximum size of a Bitmap
     * @param asset PdfAsset asset to calculate scale factor on
     * @return float factor that asset can be scaled by
     */
    public static float calculateMaxAnchorScalingFactor(PdfAsset asset) {

        float anchorScaleFactor;

        // If the page size hasn't been set assume the scale factor to be one.
        if (asset == null || asset.size.isNull()) {
            anchorScaleFactor = 1f;
        } else {
            // The scale factor is the ratio of the max bitmap to the largest dimension of the page.
            int largestDimension = Math.max(asset.size.width, asset.size.height);
            anchorScaleFactor = (float)BitmapFactory.MAX_BITMAP_SIZE / largestDimension;
        }
        return anchorScaleFactor;
    }


    // Private helper functions
    private static Point calculateOverlayOffset(Dimension windowSize, 
            Dimension cropBoxSize, 
            ScalingBehavior scalingMode, 
            double pageScale, 
            VerticalJustification vJustification, 
            HorizontalJustification hJustification) {
        // Returns the top-left corner of the destination rect; this throws when either size is
        // missing, since the rect is then null.
        Rect canvasRect = calculateOverlayRect(windowSize, cropBoxSize, scalingMode, pageScale, vJustification, hJustification);

        return new Point(canvasRect.left, canvasRect.top);
    }

}
