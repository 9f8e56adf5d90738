/*
 * Holds previews in a map keyed by descriptor, where each entry keeps its own reference to the
 * bitmap and the preview version it was stored under. Every public method synchronizes on the
 * cache. getCurrentEntry drops an entry whose version does not match and releases its reference.
 */
package com.adobe.dpspub.engage.android.library.preview;

import com.adobe.dpspub.engage.android.image.RefCountedBitmap;
import com.adobe.dpspub.engage.android.model.Folio;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps previews in memory, one reference per stored bitmap. Its size is bounded by the folio
 * window the provider trims it to.
 */
public class MemoryPreviewCache implements PreviewCache {

    private static class Entry {
        final RefCountedBitmap bitmap;
        /**
         * The descriptor's preview version at the time of storing, compared on every lookup.
         */
        final int version;

        Entry(RefCountedBitmap bitmap, int version) {
            this.bitmap = bitmap;
            this.version = version;
        }
    }

    private final Map<PreviewDescriptor, Entry> _entries = new HashMap<PreviewDescriptor, Entry>();

    @Override
    public synchronized void cachePreview(RefCountedBitmap bitmap, PreviewDescriptor descriptor) {
        // Retaining before releasing the old entry matters when the same bitmap is stored again:
        // its count goes 1 → 2 → 1 instead of touching 0.
        bitmap.retain();
        Entry old = _entries.put(descriptor, new Entry(bitmap, descriptor.getPreviewVersion()));
        if (old != null) {
            old.bitmap.release();
        }
    }

    @Override
    public synchronized RefCountedBitmap getPreview(PreviewDescriptor descriptor) {
        Entry entry = getCurrentEntry(descriptor);
        if (entry == null) {
            return null;
        }
        // The caller receives its own reference and must release it; the cache keeps the reference
        // it took in cachePreview.
        entry.bitmap.retain();
        return entry.bitmap;
    }

    @Override
    public synchronized boolean hasPreview(PreviewDescriptor descriptor) {
        return getCurrentEntry(descriptor) != null;
    }

    @Override
    public synchronized void trimCache(List<Folio> foliosToKeep) {
        Set<String> folioIds = new HashSet<String>();
        synchronized (foliosToKeep) {
            for (Folio folio : foliosToKeep) {
                folioIds.add(folio.getId());
            }
        }
        for (Iterator<Map.Entry<PreviewDescriptor, Entry>> iterator = _entries.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<PreviewDescriptor, Entry> entry = iterator.next();
            if (!folioIds.contains(entry.getKey().folio.getId())) {
                // Removed through the iterator so the map can change during the walk; the entry's
                // reference is released afterwards.
                iterator.remove();
                entry.getValue().bitmap.release();
            }
        }
    }

    /**
     * An entry of an older preview version is dropped.
     */
    private Entry getCurrentEntry(PreviewDescriptor descriptor) {
        Entry entry = _entries.get(descriptor);
        // Any version difference drops and releases the entry, so a bitmap stored under another
        // version is never handed out.
        if (entry != null && entry.version != descriptor.getPreviewVersion()) {
            _entries.remove(descriptor);
            entry.bitmap.release();
            entry = null;
        }
        return entry;
    }
}
