/*
 * Fetches a folio's library preview from the distribution service and, when a positive width is
 * asked for, returns a scaled copy whose height comes from the descriptor or from the image's
 * aspect ratio.
 */
package com.adobe.dpspub.engage.android.library.preview;

import android.graphics.Bitmap;

import com.adobe.dpspub.engage.android.distribution.DistributionService;
import com.adobe.dpspub.engage.android.image.BitmapFactory;
import com.adobe.dpspub.engage.android.image.RefCountedBitmap;

/**
 * Fetches library previews from the distribution server and scales them to the requested width
 * (and height, or the image's aspect ratio when the requested height is 0).
 */
public class RemotePreviewProvider implements PreviewProvider {

    private final DistributionService _distributionService;
    private final BitmapFactory _bitmapFactory;

    public RemotePreviewProvider(DistributionService distributionService, BitmapFactory bitmapFactory) {
        _distributionService = distributionService;
        _bitmapFactory = bitmapFactory;
    }

    @Override
    public RefCountedBitmap getPreview(PreviewDescriptor descriptor) throws InterruptedException {
        RefCountedBitmap preview = _distributionService.getLibraryPreview(descriptor.folio, descriptor.orientation);
        // A null result or a width of 0 or less returns the image as fetched.
        if (preview == null || descriptor.dimensions.width <= 0) {
            return preview;
        }
        Bitmap bitmap = preview.getBitmap();
        int width = descriptor.dimensions.width;
        // Example: a 600 wide, 800 high image asked at width 300 and height 0 gives 300 × 400; a
        // height that rounds to 0 becomes 1.
        int height = descriptor.dimensions.height > 0 ? descriptor.dimensions.height
                : Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
        RefCountedBitmap scaled = _bitmapFactory.createScaledBitmap(preview, width, height);
        // The caller gets one reference either way: the fetched bitmap is released only when
        // scaling produced a different one.
        if (scaled != preview) {
            preview.release();
        }
        return scaled;
    }
}
