/*
 * Hands out preview bitmaps through futures. A caller builds a RequestFuture with getPreviewFuture
 * and passes it to submit, which attaches it to the single RequestFulfiller registered for its
 * descriptor in a concurrent map, so simultaneous requests for the same preview share one load
 * through the memory cache, disk cache and remote provider. When a fulfiller signals done, its map
 * entry is dropped, and a non-null bitmap is written on the executor to each cache whose folio
 * list holds the folio, if its width matches the configured width for its orientation. The setters
 * change shared configuration under this object's lock and restart the prefetchers, which receive
 * this provider and a cache.
 */
package com.adobe.dpspub.engage.android.library.preview;

import android.os.Process;

import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.image.RefCountedBitmap;
import com.adobe.dpspub.engage.android.model.Folio;
import com.adobe.dpspub.engage.android.model.Orientation;
import com.adobe.dpspub.engage.android.signal.Signal;
import com.adobe.dpspub.engage.android.signal.SignalFactory;
import com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor;
import com.adobe.dpspub.engage.android.utils.concurrent.PrioritizedTaskScheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Interface for the two-level preview cache. Gets previews for a folio at a specified orientation and thumbnail size. Before
 * using the cache, the following must be set correctly:
 *   - thumb size
 *   - folio cache list (which folios should be in memory and on disk)
 *   - current orientation. This is whichever orientation you want to get first if there were a cache miss.
 */
@Singleton
public class FolioPreviewProvider {

	/**
	 * A NOTE ABOUT THREAD SAFETY:
	 * You must synchronize on this object to protect the following:
	 * 		* _highPriorityOrientation
	 * 		* _foliosToCacheInMemory
	 * 		* _foliosToCacheOnDisk
	 * 		* _portraitWidth
	 * 		* _landscapeWidth
	 * 		* Creating or canceling either of the prefetchers
	 * 		* _memoryCache.trimCache()
	 *
	 * Synchronizing on this object during calls to getPreviewFuture() and submit() APIs should not cause deadlocks:
	 * 		* getPreviewFuture() and submit() do not make downcalls to prefetchers or cancel prefetching
	 *
	 */

	BackgroundExecutor _executor;
	SignalFactory _signalFactory;
	FolioPreviewProviderDependencyFactory _dependencyFactory;

	private final PreviewCache _memoryCache;

	private final PreviewCache _diskCache;

	private final PreviewProvider _remoteProvider;

	/**
	 * Shared by every fulfiller created in submit, so disk and remote loads for all descriptors
	 * compete on one scheduler each.
	 */
	private PrioritizedTaskScheduler<PreviewLoadPriority> _remoteLoadScheduler;

	private PrioritizedTaskScheduler<PreviewLoadPriority> _diskLoadScheduler;

	private PreviewPrefetcher _memoryCachePrefetcher;

	private PreviewPrefetcher _diskCachePrefetcher;

	/**
	 * Stays null until setFoliosToCacheInMemory runs; the done handler and resetMemoryPrefetcher
	 * both test for null before use.
	 */
	private List<Folio> _foliosToCacheInMemory = null;

	private List<Folio> _foliosToCacheOnDisk = null;

	/**
	 * Zero means no width has been set; a descriptor only matches the configuration when its width
	 * equals this value.
	 */
	private int _portraitWidth = 0;

	private int _landscapeWidth = 0;

	private Orientation _highPriorityOrientation = null;

    /**
     * Runs once a fulfiller finishes, on whatever thread dispatches its done signal, and decides
     * whether the produced bitmap goes into either cache.
     */
    private Signal.Handler<RequestFulfiller.Result> _fulfillerDoneHandler = new Signal.Handler<RequestFulfiller.Result>() {

        @Override
        public void onDispatch(RequestFulfiller.Result result) {
            RequestFulfiller fulfiller = result.fulfiller;
            PreviewDescriptor descriptor = fulfiller.getDescriptor();

            // Detaches this handler from the finished fulfiller so it takes no further dispatches
            // from it.
            fulfiller.getDoneSignal().remove(this);
            // The two-argument remove only deletes the entry while it still maps to this
            // fulfiller, so a newer fulfiller registered for the same descriptor stays in place.
            _descriptorToFulfillerMap.remove(descriptor, fulfiller);

            RefCountedBitmap previewBitmap = result.previewBitmap;
            if (previewBitmap != null) {
                // Retain this bitmap so it can't be released out from under us while
                // synchronizing on this object
                previewBitmap.retain();

                synchronized (FolioPreviewProvider.this) {
                    // For example, with _portraitWidth 768, a portrait descriptor of width 768 is
                    // cached, while one of width 1024 is dropped because the prefetch
                    // configuration changed.
                    if (descriptorMatchesCurrentConfiguration(descriptor)) {
                        if (_foliosToCacheInMemory != null && _foliosToCacheInMemory.contains(descriptor.folio)) {
                            cacheInBackgroundThread(previewBitmap, descriptor, _memoryCache);
                        }
                        if (_foliosToCacheOnDisk != null && _foliosToCacheOnDisk.contains(descriptor.folio)) {
                            cacheInBackgroundThread(previewBitmap, descriptor, _diskCache);
                        }
                    }
                }

                // Balances the retain above; each background write holds its own retain, so the
                // bitmap outlives this handler until the writes end.
                previewBitmap.release();
            }
        }
    };

    /**
     * Added to every submitted future and fires on completion or cancellation; only a cancelled
     * future is detached from its fulfiller, so that fulfiller stops tracking a request nobody
     * waits for.
     */
    private Signal.Handler<RequestFuture> _requestFutureCleanupHandler = new Signal.Handler<RequestFuture>() {

        @Override
        public void onDispatch(RequestFuture future) {
            if (future.isCancelled()) {
                RequestFulfiller fulfiller = _descriptorToFulfillerMap.get(future.getDescriptor());
                if (fulfiller != null) {
                    fulfiller.removeRequestFuture(future);
                }
            }
        }
    };

    /**
     * Holds at most one fulfiller per descriptor. Entries are added with putIfAbsent and removed
     * with the conditional remove, so it is changed without holding this object's lock.
     */
    private final ConcurrentHashMap<PreviewDescriptor, RequestFulfiller> _descriptorToFulfillerMap
            = new ConcurrentHashMap<PreviewDescriptor, RequestFulfiller>();

	@Inject
	FolioPreviewProvider( FolioPreviewProviderDependencyFactory dependencyFactory,
						  SignalFactory signalFactory,
						  BackgroundExecutor executor ) {
        _dependencyFactory = dependencyFactory;
        _signalFactory = signalFactory;
        _executor = executor;
        _memoryCache = dependencyFactory.createMemoryCache();
        _diskCache = dependencyFactory.createDiskCache();
        _remoteProvider = dependencyFactory.createRemotePreviewProvider();
        // Both schedulers run their tasks on the same injected executor and are built with the
        // same settings.
        _remoteLoadScheduler = new PrioritizedTaskScheduler<PreviewLoadPriority>(_executor, 2, PrioritizedTaskScheduler.PreemptionOptions.ALLOWED);
        _diskLoadScheduler = new PrioritizedTaskScheduler<PreviewLoadPriority>(_executor, 2, PrioritizedTaskScheduler.PreemptionOptions.ALLOWED);
	}

    /* PUBLIC API*/

    public RequestFuture getPreviewFuture(PreviewDescriptor descriptor, PreviewLoadPriority priority) {
        // Only builds the future, with its own RequestCallable; nothing loads until the future is
        // passed to submit.
        return new RequestFuture(new RequestCallable(), descriptor, priority, _signalFactory);
    }

    /**
     * Retries until the future is accepted. Each pass reuses the mapped fulfiller or creates and
     * registers a new one, then offers the future; a fulfiller that refuses it is removed from the
     * map and the loop starts over.
     */
    public void submit(RequestFuture future) {
        // We always need to add a cleanup handler
        future.getDoneSignal().add(_requestFutureCleanupHandler);

        PreviewDescriptor descriptor = future.getDescriptor();

        boolean addedFuture = false;
        RequestFulfiller fulfillerToUse = null;

        while (!addedFuture) {
            // Acquire a fulfiller
            while (fulfillerToUse == null) {
                RequestFulfiller fulfillerSnapshot = _descriptorToFulfillerMap.get(descriptor);

                if (fulfillerSnapshot == null) {

                    fulfillerToUse = new RequestFulfiller(descriptor, _memoryCache,
                            _diskCache, _remoteProvider, _diskLoadScheduler, _remoteLoadScheduler, _signalFactory);

                    DpsLog.d(DpsLogCategory.PREVIEW_IMAGES,"[%s] [Preview Provider] [%s] No fulfiller found, creating new one [%s].",
                            Process.myTid(), descriptor, System.identityHashCode(fulfillerToUse));

                    fulfillerToUse.getDoneSignal().add(_fulfillerDoneHandler);

                    // If another thread registered a fulfiller for this descriptor first,
                    // putIfAbsent returns that one and the new fulfiller is discarded.
                    RequestFulfiller currentFulfiller = _descriptorToFulfillerMap.putIfAbsent(descriptor, fulfillerToUse);

                    if (currentFulfiller != null) {

                        DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Preview Provider] [%s] Failed to add fulfiller since current fulfiller [%s] was found. Starting over.",
                                Process.myTid(), descriptor, System.identityHashCode(currentFulfiller));
                        // The discarded fulfiller was never mapped, so its done handler is removed
                        // and the inner loop reads the map again.
                        fulfillerToUse.getDoneSignal().remove(_fulfillerDoneHandler);
                        fulfillerToUse = null;
                    }
                } else {
                    DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Preview Provider] [%s] Existing fulfiller [%s] found.",
                            Process.myTid(), descriptor,
                            System.identityHashCode(fulfillerSnapshot));
                    fulfillerToUse = fulfillerSnapshot;
                }
            }

            // A false result means this fulfiller took no new futures, as the log below reports
            // for a finished fulfiller.
            addedFuture = fulfillerToUse.addRequestFuture(future);

            if (!addedFuture) {
                DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Preview Provider] [%s] Failed to add future since fulfiller [%s] already finished. Starting over.",
                        Process.myTid(), descriptor, System.identityHashCode(fulfillerToUse));
                // Conditional remove, so only this stale fulfiller is cleared, and the next pass
                // creates or finds a live one.
                _descriptorToFulfillerMap.remove(descriptor, fulfillerToUse);
                fulfillerToUse = null;
            } else {
                DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Preview Provider] [%s] Future added to fulfiller [%s].",
                        Process.myTid(), descriptor,
                        System.identityHashCode(fulfillerToUse));
            }
        }

    }

	public synchronized void setHighPriorityPrefetchingOrientation(Orientation orientation) {
		_highPriorityOrientation = orientation;
		resetBothPrefetchers();
	}

	public synchronized void setPortraitWidthToCache(int portraitWidth) {
		 // A first call always applies, even when the value passed is 0; after that, only a
		 // different width resets, so setting 768 twice restarts the prefetchers once.
		 if ( _portraitWidth == 0 || _portraitWidth != portraitWidth ) {
			 _portraitWidth = portraitWidth;
			 resetBothPrefetchers();
		 }
	 }

	public synchronized void setFoliosToCacheInMemory(List<Folio> folioList) {
		// The synchronized wrapper is backed by the caller's list, so later changes the caller
		// makes to that list show through here.
		_foliosToCacheInMemory = Collections.synchronizedList(folioList);
		resetMemoryPrefetcher();
	}

	public synchronized void setFoliosToCacheOnDisk(List<Folio> folioList) {
		_foliosToCacheOnDisk = Collections.synchronizedList(folioList);
		resetDiskPrefetcher();
	}

	public synchronized void stopCachingAndClearMemoryCache() {
		// Only the memory list is emptied; the disk list is left as it is.
		_foliosToCacheInMemory = Collections.synchronizedList(new ArrayList<Folio>());

		// Stop all prefetching
        if (_memoryCachePrefetcher != null) {
            _memoryCachePrefetcher.cancel();
        }
        if (_diskCachePrefetcher != null) {
            _diskCachePrefetcher.cancel();
        }

        try {
            // Trimming against an empty list; an interruption during the trim is caught and
            // ignored.
            _memoryCache.trimCache(_foliosToCacheInMemory);
        } catch (InterruptedException e) {

        }
	}


	/**
	 * Helper methods
	 */

	private synchronized void resetMemoryPrefetcher() {
		// The old prefetcher is always cancelled; a new one starts only when an orientation, a
		// non-empty folio list and a positive width are all set.
		if ( _memoryCachePrefetcher != null ) {
			_memoryCachePrefetcher.cancel();
		}
        if (_highPriorityOrientation != null &&
                _foliosToCacheInMemory != null && !_foliosToCacheInMemory.isEmpty() &&
                (_portraitWidth > 0 || _landscapeWidth > 0)) {
			_memoryCachePrefetcher = _dependencyFactory.createPreviewPrefetcher(_memoryCache, FolioPreviewProvider.this,
                    new PreviewLoadPriority.PreviewLoadPriorityGenerator(PreviewLoadPriority.LoadReason.MEMORY_PRE_CACHE),
                    _portraitWidth, _landscapeWidth, _foliosToCacheInMemory, _highPriorityOrientation);
			_memoryCachePrefetcher.start();
		}
	}

	private synchronized void resetDiskPrefetcher() {
		if ( _diskCachePrefetcher != null ) {
			_diskCachePrefetcher.cancel();
		}
        if (_highPriorityOrientation != null &&
                _foliosToCacheOnDisk != null && !_foliosToCacheOnDisk.isEmpty() &&
                (_portraitWidth > 0 || _landscapeWidth > 0)) {
            _diskCachePrefetcher = _dependencyFactory.createPreviewPrefetcher(_diskCache, FolioPreviewProvider.this,
                    new PreviewLoadPriority.PreviewLoadPriorityGenerator(PreviewLoadPriority.LoadReason.DISK_PRE_CACHE),
                    _portraitWidth, _landscapeWidth, _foliosToCacheOnDisk, _highPriorityOrientation);
			_diskCachePrefetcher.start();
		}
	}

	private synchronized void resetBothPrefetchers() {
		resetMemoryPrefetcher();
		resetDiskPrefetcher();
	}

    /**
     * Returns true only when the descriptor's width equals the width stored for its orientation;
     * with _landscapeWidth at 0, a landscape descriptor matches only if its width is also 0.
     */
    private synchronized boolean descriptorMatchesCurrentConfiguration(PreviewDescriptor descriptor) {
        return (descriptor.orientation == Orientation.PORTRAIT && descriptor.dimensions.width == _portraitWidth)
        || (descriptor.orientation == Orientation.LANDSCAPE && descriptor.dimensions.width == _landscapeWidth);
    }

    /**
     * Adds one retain for this write and hands the cache call to the executor, so the caller may
     * release its own hold right away.
     */
    private synchronized void cacheInBackgroundThread(final RefCountedBitmap bitmap,
                                                      final PreviewDescriptor descriptor,
                                                      final PreviewCache cache) {
        // Retain this bitmap so that the bitmap memory hangs around until the background thread finishes writing it
        bitmap.retain();
        _executor.execute(new FutureTask<Void>(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                cache.cachePreview(bitmap, descriptor);
                return null;
            }
        }) {
            // FutureTask calls done after call returns, throws or is cancelled, so the retain
            // above is released in every case.
            @Override
            protected void done() {
                bitmap.release();
            }
        });
    }

    /**
     * A future whose result is pushed in from outside: nothing computes it until setFinalResult
     * runs it, and completion, including cancellation, dispatches the done signal to each handler
     * added to it.
     */
    public static class RequestFuture extends FutureTask<RefCountedBitmap> {

        private volatile RequestCallable _callable;
        private final PreviewLoadPriority _priority;
        private final PreviewDescriptor _descriptor;
        private final SignalFactory.SignalImpl<RequestFuture> _doneSignal;

        RequestFuture(RequestCallable callable,
                      PreviewDescriptor descriptor, PreviewLoadPriority priority, SignalFactory signalFactory) {
            super(callable);
            _callable = callable;
            _descriptor = descriptor;
            _priority = priority;
            _doneSignal = signalFactory.createSignal();
        }

        /**
         * Stores the bitmap in the callable, then run makes call return it as this future's result
         * and triggers done. The callable is dropped afterwards so the future no longer holds it.
         */
        public void setFinalResult(RefCountedBitmap result) {
            _callable.setFinalResult(result);
            run();
            _callable = null;
        }

        public PreviewLoadPriority getPriority() {
            return _priority;
        }

        public PreviewDescriptor getDescriptor() {
            return _descriptor;
        }

        public Signal<RequestFuture> getDoneSignal() {
            return _doneSignal;
        }

        /**
         * The signal is dispatched after FutureTask's own completion handling.
         */
        @Override
        protected void done() {
            super.done();

            _doneSignal.dispatch(this);
        }
    }

    /**
     * Returns whatever bitmap was set before it is run, or null if nothing was set.
     */
    static class RequestCallable implements Callable<RefCountedBitmap> {

        private volatile RefCountedBitmap _refCountedBitmap = null;

        @Override
        public RefCountedBitmap call() throws Exception {
            return _refCountedBitmap;
        }

        public void setFinalResult(RefCountedBitmap refCountedBitmap) {
            _refCountedBitmap = refCountedBitmap;
        }
    }

}
