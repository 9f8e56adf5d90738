package com.adobe.dpspub.engage.android.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

/**
 * A reference-counted bitmap holding a PDF page render. It records the source rect of the page it
 * holds at its scale (the viewport), that scale and the page's crop box.
 */
public class RefCountedPdfBitmap extends RefCountedBitmap
{
    private Rect _viewport = null;
    private float _scalingFactor = 1.0f;
    private Rect _cropBox = null;

    RefCountedPdfBitmap(BitmapPool pool, Bitmap bitmap, BitmapFactory.Options options, boolean isVolatile)
    {
        super(pool, bitmap, options, isVolatile);
    }

    RefCountedPdfBitmap(RefCountedBitmap source)
    {
        super(source);
    }

    public void setViewport(Rect viewport)
    {
        _viewport = viewport;
    }

    @Override
    public Rect getViewport()
    {
        return _viewport;
    }

    public void setScalingFactor(float scalingFactor)
    {
        _scalingFactor = scalingFactor;
    }

    @Override
    public float getScalingFactor()
    {
        return _scalingFactor;
    }

    public void setCropBox(Rect cropBox)
    {
        _cropBox = cropBox;
    }

    /**
     * @return the crop box the PDF engine reported, or null when it reports none
     */
    public Rect getCropBox()
    {
        return _cropBox;
    }
}
