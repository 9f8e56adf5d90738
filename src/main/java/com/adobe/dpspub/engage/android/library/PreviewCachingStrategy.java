package com.adobe.dpspub.engage.android.library;

import android.database.DataSetObserver;
import android.view.View;
import android.widget.AbsListView;

import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.library.preview.FolioPreviewProvider;
import com.adobe.dpspub.engage.android.model.Folio;
import com.adobe.dpspub.engage.android.model.Orientation;

import java.util.ArrayList;
import java.util.List;

// Encapsulates caching strategy for preview images.
// The strategy is based in large part on the use of a moving cache window,
// corresponding to cells in the ListView near the currently visible cells.
public class PreviewCachingStrategy extends DataSetObserver implements View.OnLayoutChangeListener, AbsListView.OnScrollListener {
    // Parameters for on-disk caching: window half size and position change threshold
    // for triggering re-calculation of the 'cache window'.
    private static final int DPS_ON_DISK_CACHE_HALF_WINDOW_SIZE = 500;
    private static final int DPS_ON_DISK_CACHE_THRESHOLD = 250;

    // Window half size for in-memory caching.
    private static final int DPS_IN_MEMORY_CACHE_HALF_WINDOW_SIZE = 8;

    public PreviewCachingStrategy(CoverGridView view, FolioPreviewProvider previewProvider) {
        _previewProvider = previewProvider;
        _previewProvider.setHighPriorityPrefetchingOrientation(Orientation.PORTRAIT);

        // Init GridView-specific objects
        _view = view;

        // Listen for layout changes to update the 'caching window'
        _view.addOnLayoutChangeListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // No op. Do nothing.
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Update the windows for in memory and/or disk caches.
        updateCachingWindows(firstVisibleItem, visibleItemCount, totalItemCount);
    }

    private void updateCachingWindows(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (visibleItemCount > 0 &&
                totalItemCount > 0) {
            if (_lastMemoryUpdatePosition != firstVisibleItem) {
                // Move the window for calculating the values to be cached in memory.
                int pos0 = Math.max(0, firstVisibleItem - DPS_IN_MEMORY_CACHE_HALF_WINDOW_SIZE);
                int pos1 = Math.max(0, Math.min(totalItemCount - 1, firstVisibleItem + visibleItemCount - 1 + DPS_IN_MEMORY_CACHE_HALF_WINDOW_SIZE));
                List<Folio> foliosInMemoryCacheWindow = new ArrayList<Folio>(pos1 - pos0 + 1);
                for (int i = pos0; i <= pos1; ++i) {
                    // Get the object in the ListView at the position
                    List<Folio> folioBundle = (List<Folio>) _view.getItemAtPosition(i);
                    // Add the folios to the list of ones that are inside the in memory caching window.
                    if (folioBundle != null) {
                        foliosInMemoryCacheWindow.addAll(folioBundle);
                    }
                }
                _previewProvider.setFoliosToCacheInMemory(foliosInMemoryCacheWindow);
                DpsLog.i(DpsLogCategory.PREVIEW_IMAGES, "In-memory cache adjusted to window: (%d, %d)", pos0, pos1);
                // Store the position of the view as the last to calculate the in-memory cache.
                _lastMemoryUpdatePosition = firstVisibleItem;
            }

            // Only move the on-disk window once the position has moved past the threshold.
            if (_lastDiskUpdatePosition == -1 ||
                    Math.abs(_lastDiskUpdatePosition - firstVisibleItem) >= DPS_ON_DISK_CACHE_THRESHOLD) {
                // Move the window for calculating the values to be cached on disk.
                int pos0 = Math.max(0, firstVisibleItem - DPS_ON_DISK_CACHE_HALF_WINDOW_SIZE);
                int pos1 = Math.max(0, Math.min(totalItemCount - 1, firstVisibleItem + visibleItemCount - 1 + DPS_ON_DISK_CACHE_HALF_WINDOW_SIZE));
                List<Folio> foliosOnDiskCacheWindow = new ArrayList<Folio>(pos1 - pos0 + 1);
                for (int i = pos0; i <= pos1; ++i) {
                    List<Folio> folioBundle = (List<Folio>) _view.getItemAtPosition(i);
                    if (folioBundle != null) {
                        foliosOnDiskCacheWindow.addAll(folioBundle);
                    }
                }
                _previewProvider.setFoliosToCacheOnDisk(foliosOnDiskCacheWindow);
                DpsLog.i(DpsLogCategory.PREVIEW_IMAGES,"On-disk cache adjusted to window: (%d, %d)", pos0, pos1);
                // Store the position of the view as the last to calculate the on-disk cache.
                _lastDiskUpdatePosition = firstVisibleItem;
            }
        }
    }

    private void invalidateCurrentCachingWindow() {
        // Invalidate the caches.
        _lastDiskUpdatePosition = -1;
        _lastMemoryUpdatePosition = -1;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int visibleItems = _view.getLastVisiblePosition() - _view.getFirstVisiblePosition() + 1;
        if (visibleItems > 0) {
            invalidateCurrentCachingWindow();
            updateCachingWindows(_view.getFirstVisiblePosition(), visibleItems, _view.getAdapter().getCount());
        }
    }

    private final FolioPreviewProvider _previewProvider;

    private int _lastMemoryUpdatePosition = -1;
    private int _lastDiskUpdatePosition = -1;
    private final CoverGridView _view;

}
