package com.adobe.dpspub.engage.android.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.foliomodel.Dimension;
import com.adobe.dpspub.engage.android.utils.BitmapUtils;

import java.util.Iterator;
import java.util.LinkedList;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Hands out reference-counted bitmaps and takes them back when their last reference is released.
 * Released mutable bitmaps wait in the pool until a request of the same width, height and config
 * reuses them (as a decode target through BitmapFactory.Options.inBitmap, or as a render target).
 * Waiting bitmaps are kept up to an eighth of the heap limit; the oldest are recycled beyond it.
 * <p>
 * A bitmap requested as volatile is one whose memory the pool gives up first: once released, it
 * waits only until {@link #releaseResources(boolean)} is called with volatileOnly true.
 */
@Singleton
public class BitmapPool
{
    private static final int HEAP_SHARE_DIVISOR = 8;

    private final BitmapUtils _bitmapUtils;
    private final long _maxFreeBytes;
    /**
     * Released bitmaps, oldest first.
     */
    private final LinkedList<FreeBitmap> _freeBitmaps = new LinkedList<FreeBitmap>();
    private long _freeBytes = 0;

    @Inject
    public BitmapPool(BitmapUtils bitmapUtils)
    {
        _bitmapUtils = bitmapUtils;
        _maxFreeBytes = Runtime.getRuntime().maxMemory() / HEAP_SHARE_DIVISOR;
    }

    /**
     * Gets a cleared bitmap of the given size and config, reusing a released one when the pool
     * holds one. When the heap has no room for a new one, the released bitmaps are recycled first.
     *
     * @return the bitmap with one reference, or null if the size is not positive
     * @throws OutOfMemoryError if the bitmap cannot be allocated even after recycling
     */
    public synchronized RefCountedBitmap getBitmap(Dimension size, Bitmap.Config config, boolean isVolatile)
    {
        if (size == null || size.width <= 0 || size.height <= 0)
        {
            DpsLog.w(DpsLogCategory.BITMAP_POOLING, "BitmapPool.getBitmap invalid size %s", size);
            return null;
        }

        Bitmap bitmap = takeFreeBitmap(size.width, size.height, config);
        if (bitmap != null)
        {
            // A reused bitmap starts out like a new one.
            bitmap.eraseColor(Color.TRANSPARENT);
        }
        else
        {
            if (!canCreateBitmap(size.width, size.height, config))
            {
                drain();
            }
            try
            {
                bitmap = Bitmap.createBitmap(size.width, size.height, config);
            }
            catch (OutOfMemoryError e)
            {
                DpsLog.w(DpsLogCategory.BITMAP_POOLING, "BitmapPool.getBitmap out of memory for %dx%d, draining", size.width, size.height);
                drain();
                bitmap = Bitmap.createBitmap(size.width, size.height, config);
            }
        }

        return new RefCountedBitmap(this, bitmap, null, isVolatile);
    }

    /**
     * Takes a bitmap allocated elsewhere (such as by a decode) under reference counting, so that
     * it comes to the pool when released.
     *
     * @return the bitmap with one reference, or null if bitmap is null
     */
    public RefCountedBitmap refCountBitmap(Bitmap bitmap, BitmapFactory.Options options)
    {
        return bitmap == null ? null : new RefCountedBitmap(this, bitmap, options, false);
    }

    /**
     * Same as {@link #refCountBitmap}, for a PDF page render.
     */
    public RefCountedPdfBitmap refCountPdfBitmap(Bitmap bitmap, BitmapFactory.Options options)
    {
        return bitmap == null ? null : new RefCountedPdfBitmap(this, bitmap, options, false);
    }

    /**
     * @return whether the heap has room now for a bitmap of that size and config
     */
    public boolean canCreateBitmap(int width, int height, Bitmap.Config config)
    {
        Runtime runtime = Runtime.getRuntime();
        long available = runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
        return _bitmapUtils.getEstimatedBitmapSizeInBytes(width, height, config) <= available;
    }

    /**
     * Recycles every released bitmap the pool holds, to make room for new ones.
     */
    public synchronized void drain()
    {
        removeFreeBitmaps(false);
    }

    /**
     * Recycles the released bitmaps the pool holds: only the volatile ones if volatileOnly,
     * otherwise all. Bitmaps still referenced are not touched.
     */
    public synchronized void releaseResources(boolean volatileOnly)
    {
        removeFreeBitmaps(volatileOnly);
    }

    /**
     * Called by RefCountedBitmap when its last reference is released. Only a mutable bitmap can be
     * reused; any other is recycled at once.
     */
    synchronized void returnBitmap(Bitmap bitmap, boolean isVolatile)
    {
        if (bitmap == null || bitmap.isRecycled())
        {
            return;
        }

        int bytes = bitmap.getAllocationByteCount();
        if (!bitmap.isMutable() || bytes > _maxFreeBytes)
        {
            bitmap.recycle();
            return;
        }

        _freeBitmaps.addLast(new FreeBitmap(bitmap, isVolatile, bytes));
        _freeBytes += bytes;

        while (_freeBytes > _maxFreeBytes)
        {
            FreeBitmap oldest = _freeBitmaps.removeFirst();
            _freeBytes -= oldest.bytes;
            oldest.bitmap.recycle();
        }
    }

    private Bitmap takeFreeBitmap(int width, int height, Bitmap.Config config)
    {
        Iterator<FreeBitmap> iterator = _freeBitmaps.iterator();
        while (iterator.hasNext())
        {
            FreeBitmap free = iterator.next();
            if (free.bitmap.getWidth() == width && free.bitmap.getHeight() == height && free.bitmap.getConfig() == config)
            {
                iterator.remove();
                _freeBytes -= free.bytes;
                return free.bitmap;
            }
        }
        return null;
    }

    private void removeFreeBitmaps(boolean volatileOnly)
    {
        Iterator<FreeBitmap> iterator = _freeBitmaps.iterator();
        while (iterator.hasNext())
        {
            FreeBitmap free = iterator.next();
            if (free.isVolatile || !volatileOnly)
            {
                iterator.remove();
                _freeBytes -= free.bytes;
                free.bitmap.recycle();
            }
        }
    }

    private static class FreeBitmap
    {
        final Bitmap bitmap;
        final boolean isVolatile;
        final int bytes;

        FreeBitmap(Bitmap bitmap, boolean isVolatile, int bytes)
        {
            this.bitmap = bitmap;
            this.isVolatile = isVolatile;
            this.bytes = bytes;
        }
    }
}
