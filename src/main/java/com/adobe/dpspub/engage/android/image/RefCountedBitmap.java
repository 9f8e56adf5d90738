package com.adobe.dpspub.engage.android.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A bitmap shared by reference count. It starts with one reference, held by whoever obtained it
 * from the {@link BitmapPool}; retain adds one and release removes one. When the last reference
 * goes, the bitmap goes back to the pool for reuse and getBitmap returns null. A reference made by
 * {@link #toPdf()} shares the same count.
 */
public class RefCountedBitmap
{
    private final BitmapPool _pool;
    private final Bitmap _bitmap;
    private final boolean _isVolatile;
    private final AtomicInteger _refCount;
    /**
     * The decode options the bitmap was made with (null when it was drawn, not decoded).
     */
    private BitmapFactory.Options _options;

    RefCountedBitmap(BitmapPool pool, Bitmap bitmap, BitmapFactory.Options options, boolean isVolatile)
    {
        _pool = pool;
        _bitmap = bitmap;
        _options = options;
        _isVolatile = isVolatile;
        _refCount = new AtomicInteger(1);
    }

    /**
     * A further reference to the bitmap of source, sharing its count. It takes one reference,
     * which its own release gives back.
     */
    RefCountedBitmap(RefCountedBitmap source)
    {
        _pool = source._pool;
        _bitmap = source._bitmap;
        _options = source._options;
        _isVolatile = source._isVolatile;
        _refCount = source._refCount;
        retain();
    }

    /**
     * @return the bitmap, or null once the last reference has been released
     */
    public Bitmap getBitmap()
    {
        return _refCount.get() > 0 ? _bitmap : null;
    }

    /**
     * Adds a reference. A bitmap already back in the pool cannot be taken again this way.
     */
    public void retain()
    {
        int count;
        do
        {
            count = _refCount.get();
            if (count <= 0)
            {
                DpsLog.e(DpsLogCategory.BITMAP_POOLING, "RefCountedBitmap.retain on a released bitmap %s", _bitmap);
                return;
            }
        }
        while (!_refCount.compareAndSet(count, count + 1));
    }

    /**
     * Removes a reference. The last one hands the bitmap back to the pool, so no holder may draw
     * it after its release.
     */
    public void release()
    {
        int count;
        do
        {
            count = _refCount.get();
            if (count <= 0)
            {
                DpsLog.e(DpsLogCategory.BITMAP_POOLING, "RefCountedBitmap.release on a released bitmap %s", _bitmap);
                return;
            }
        }
        while (!_refCount.compareAndSet(count, count - 1));

        if (count == 1)
        {
            _pool.returnBitmap(_bitmap, _isVolatile);
        }
    }

    public void setOptions(BitmapFactory.Options options)
    {
        _options = options;
    }

    /**
     * @return the part of the page the bitmap holds; null, as only PDF viewport renders have one
     */
    public Rect getViewport()
    {
        return null;
    }

    /**
     * @return the scale the bitmap was rendered at; 1 unless it is a PDF render
     */
    public float getScalingFactor()
    {
        return 1.0f;
    }

    /**
     * @return a new PDF reference to the same bitmap, sharing this count. The caller releases it
     *   apart from this one.
     */
    public RefCountedPdfBitmap toPdf()
    {
        return new RefCountedPdfBitmap(this);
    }
}
