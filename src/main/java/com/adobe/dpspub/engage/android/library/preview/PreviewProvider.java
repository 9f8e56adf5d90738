package com.adobe.dpspub.engage.android.library.preview;

import com.adobe.dpspub.engage.android.image.RefCountedBitmap;

/**
 * A source of preview images.
 */
public interface PreviewProvider {

    /**
     * @return the preview, retained for the caller (who must release it), or null if this source
     *         has none
     */
    RefCountedBitmap getPreview(PreviewDescriptor descriptor) throws InterruptedException;
}
