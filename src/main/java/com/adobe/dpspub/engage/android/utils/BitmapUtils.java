package com.adobe.dpspub.engage.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Bitmap memory estimates and decode options.
 */
@Singleton
public class BitmapUtils
{
    @Inject
    public BitmapUtils()
    {
    }

    /**
     * @return the bytes an ARGB_8888 bitmap of that size takes
     */
    public int getEstimatedBitmapSizeInBytes(int width, int height)
    {
        return getEstimatedBitmapSizeInBytes(width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * @return the bytes a bitmap of that size and config takes, e.g. 100 x 100 RGB_565 gives
     * 20000
     */
    public int getEstimatedBitmapSizeInBytes(int width, int height, Bitmap.Config config)
    {
        return width * height * getBytesPerPixel(config);
    }

    /**
     * Decode options that produce a mutable bitmap, so it can go back to the pool and be reused
     * later.
     *
     * @param bitmapToReuse a pooled bitmap to decode into (it must fit the decoded image), or null
     *                      to allocate a new one
     * @param inSampleSize the subsampling factor
     */
    public BitmapFactory.Options createOptionsToRecycle(Bitmap bitmapToReuse, int inSampleSize)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        options.inSampleSize = inSampleSize;
        if (bitmapToReuse != null)
        {
            options.inBitmap = bitmapToReuse;
            options.inPreferredConfig = bitmapToReuse.getConfig();
        }
        return options;
    }

    private static int getBytesPerPixel(Bitmap.Config config)
    {
        if (config == Bitmap.Config.ALPHA_8)
        {
            return 1;
        }
        if (config == Bitmap.Config.RGB_565 || config == Bitmap.Config.ARGB_4444)
        {
            return 2;
        }
        return 4;
    }
}
