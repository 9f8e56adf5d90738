package com.adobe.dpspub.engage.android.library.preview;

import com.adobe.dpspub.engage.android.image.RefCountedBitmap;
import com.adobe.dpspub.engage.android.model.Folio;

import java.io.IOException;
import java.util.List;

/**
 * A preview source that can also store previews.
 */
public interface PreviewCache extends PreviewProvider {

    /**
     * Stores the preview under the descriptor. The cache takes its own reference; the caller keeps
     * its own.
     */
    void cachePreview(RefCountedBitmap bitmap, PreviewDescriptor descriptor) throws IOException;

    /**
     * @return true if a current preview for the descriptor is stored
     */
    boolean hasPreview(PreviewDescriptor descriptor);

    /**
     * Drops every stored preview whose folio is not in the list.
     */
    void trimCache(List<Folio> foliosToKeep) throws InterruptedException;
}
