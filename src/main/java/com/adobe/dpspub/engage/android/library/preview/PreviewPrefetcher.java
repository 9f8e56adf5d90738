/*
 * Keeps one preview cache filled for a folio list without blocking the caller. start hands the
 * work to the background executor, where prefetch snapshots the list, trims the cache and issues
 * requests one by one. A semaphore of four permits caps how many requests are pending: prefetch
 * takes a permit before each request and the shared done handler gives it back. The handler also
 * drops the prefetcher's reference to each loaded preview. cancel stops the loop at its next check
 * and cancels the requests recorded so far.
 */
package com.adobe.dpspub.engage.android.library.preview;

import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.foliomodel.Dimension;
import com.adobe.dpspub.engage.android.image.RefCountedBitmap;
import com.adobe.dpspub.engage.android.model.Folio;
import com.adobe.dpspub.engage.android.model.Orientation;
import com.adobe.dpspub.engage.android.signal.Signal;
import com.adobe.dpspub.engage.android.signal.SignalFactory;
import com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Semaphore;

/**
 * Fills one cache with the previews of a folio list. On a background thread it first trims the
 * cache to the list, then walks the list (the high-priority orientation first, an orientation
 * only if its width is set) and requests every preview the cache lacks from the provider, which
 * caches what it loads. At most MAX_OUTSTANDING_REQUESTS requests are pending at a time.
 */
public class PreviewPrefetcher {

    /**
     * Example: with four requests pending, the fifth acquire in prefetch blocks until a done
     * handler releases a permit.
     */
    private static final int MAX_OUTSTANDING_REQUESTS = 4;

    private final PreviewCache _cache;
    private final FolioPreviewProvider _previewProvider;
    private final PreviewLoadPriority.PreviewLoadPriorityGenerator _priorityGenerator;
    private final int _portraitWidth;
    private final int _landscapeWidth;
    private final List<Folio> _folios;
    private final Orientation _highPriorityOrientation;
    private final BackgroundExecutor _executor;

    private final Semaphore _requestPermits = new Semaphore(MAX_OUTSTANDING_REQUESTS);
    /**
     * Guarded by its own monitor: prefetch adds to it on the executor thread, the handler removes
     * from it, and cancel copies it, so futures are cancelled outside the lock.
     */
    private final Set<FolioPreviewProvider.RequestFuture> _outstandingRequests = new HashSet<FolioPreviewProvider.RequestFuture>();
    /**
     * Volatile because cancel writes it on one thread while prefetch reads it on the executor's.
     */
    private volatile boolean _cancelled = false;

    /**
     * Held in a field: signals keep their handlers only weakly.
     */
    private final Signal.Handler<FolioPreviewProvider.RequestFuture> _requestDoneHandler = new Signal.Handler<FolioPreviewProvider.RequestFuture>() {
        @Override
        public void onDispatch(FolioPreviewProvider.RequestFuture future) {
            // Detaches first, so the handler runs once per future.
            future.getDoneSignal().remove(this);
            synchronized (_outstandingRequests) {
                _outstandingRequests.remove(future);
            }
            // The provider has cached it already; the prefetcher only drops its reference
            if (!future.isCancelled()) {
                try {
                    // The done signal has fired, so the result is set; the reference get hands out
                    // is the prefetcher's and is released at once.
                    RefCountedBitmap preview = future.get();
                    if (preview != null) {
                        preview.release();
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } catch (ExecutionException e) {
                    DpsLog.w(DpsLogCategory.PREVIEW_IMAGES, e, "Prefetch of %s failed", future.getDescriptor());
                }
            }
            // Given back on every path, cancelled or failed included, so a prefetch loop waiting
            // on acquire can go on.
            _requestPermits.release();
        }
    };

    public PreviewPrefetcher(PreviewCache cache, FolioPreviewProvider previewProvider,
                             PreviewLoadPriority.PreviewLoadPriorityGenerator priorityGenerator,
                             int portraitWidth, int landscapeWidth, List<Folio> folios,
                             Orientation highPriorityOrientation, SignalFactory signalFactory,
                             BackgroundExecutor executor) {
        _cache = cache;
        _previewProvider = previewProvider;
        _priorityGenerator = priorityGenerator;
        _portraitWidth = portraitWidth;
        _landscapeWidth = landscapeWidth;
        _folios = folios;
        _highPriorityOrientation = highPriorityOrientation;
        _executor = executor;
    }

    /**
     * Returns at once; an interrupt of the executor thread ends the run with a debug log.
     */
    public void start() {
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    prefetch();
                } catch (InterruptedException e) {
                    DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "Prefetching interrupted");
                }
            }
        });
    }

    /**
     * Stops requesting and cancels the pending requests.
     */
    public void cancel() {
        // Set before the copy, so the loop issues no new request after its next check.
        _cancelled = true;
        List<FolioPreviewProvider.RequestFuture> pending;
        synchronized (_outstandingRequests) {
            pending = new ArrayList<FolioPreviewProvider.RequestFuture>(_outstandingRequests);
        }
        for (FolioPreviewProvider.RequestFuture future : pending) {
            // false: a load that is already running is not interrupted.
            future.cancel(false);
        }
    }

    private void prefetch() throws InterruptedException {
        List<Folio> folios;
        // Copied under the list's own lock, so the run works on a fixed snapshot while the shared
        // list may change.
        synchronized (_folios) {
            folios = new ArrayList<Folio>(_folios);
        }
        // Trimming comes first, so previews of folios no longer listed are dropped before new ones
        // are loaded.
        _cache.trimCache(folios);

        Orientation otherOrientation = _highPriorityOrientation == Orientation.PORTRAIT ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
        // Example: with LANDSCAPE as the high priority, every landscape preview is requested
        // before any portrait one.
        for (Orientation orientation : new Orientation[] { _highPriorityOrientation, otherOrientation }) {
            int width = orientation == Orientation.PORTRAIT ? _portraitWidth : _landscapeWidth;
            // A width of 0 or less turns that orientation off.
            if (width <= 0) {
                continue;
            }
            for (Folio folio : folios) {
                if (_cancelled) {
                    return;
                }
                // Height 0 lets the image's aspect ratio set the height.
                PreviewDescriptor descriptor = new PreviewDescriptor(folio, orientation, new Dimension(width, 0));
                if (_cache.hasPreview(descriptor)) {
                    continue;
                }
                // Blocks while four requests are pending; cancellation is checked again after
                // waking, and the permit is handed back on the way out.
                _requestPermits.acquire();
                if (_cancelled) {
                    _requestPermits.release();
                    return;
                }
                // Each request gets a fresh sequence number from the generator, one per request in
                // list order.
                FolioPreviewProvider.RequestFuture future = _previewProvider.getPreviewFuture(descriptor, _priorityGenerator.generate());
                // Recorded before submitting, so cancel can reach the request as soon as it
                // exists.
                synchronized (_outstandingRequests) {
                    _outstandingRequests.add(future);
                }
                // Attached before submit, so the handler is in place however quickly the request
                // completes.
                future.getDoneSignal().add(_requestDoneHandler);
                _previewProvider.submit(future);
            }
        }
    }
}
