package com.adobe.dpspub.engage.android.library.preview;

import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.image.RefCountedBitmap;
import com.adobe.dpspub.engage.android.signal.Signal;
import com.adobe.dpspub.engage.android.signal.SignalFactory;
import com.adobe.dpspub.engage.android.utils.concurrent.PrioritizedTaskScheduler;
import com.google.common.util.concurrent.ListenableFutureTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The single load of one preview, shared by every request future for its descriptor. It looks in
 * the memory cache (at once), then in the disk cache and then at the remote provider (each through
 * its scheduler, at the priority of the most urgent attached future). When done, every attached
 * future gets the result, with its own reference, and the done signal is dispatched; the result
 * is released afterwards, so a listener that keeps it must retain it. Once done, no future can be
 * attached any more. When the last future is removed before the end, the load is abandoned.
 */
public class RequestFulfiller {

    /**
     * What a fulfiller produced; the bitmap is null if no source had the preview.
     */
    public static class Result {
        public RequestFulfiller fulfiller;
        public RefCountedBitmap previewBitmap;
    }

    private final PreviewDescriptor _descriptor;
    private final PreviewCache _memoryCache;
    private final PreviewCache _diskCache;
    private final PreviewProvider _remoteProvider;
    private final PrioritizedTaskScheduler<PreviewLoadPriority> _diskLoadScheduler;
    private final PrioritizedTaskScheduler<PreviewLoadPriority> _remoteLoadScheduler;
    private final SignalFactory.SignalImpl<Result> _doneSignal;

    private final List<FolioPreviewProvider.RequestFuture> _requestFutures = new ArrayList<FolioPreviewProvider.RequestFuture>();
    private boolean _started = false;
    private boolean _finished = false;
    private ListenableFutureTask<Void> _currentTask = null;
    private PrioritizedTaskScheduler<PreviewLoadPriority> _currentScheduler = null;
    private PreviewLoadPriority _currentPriority = null;

    public RequestFulfiller(PreviewDescriptor descriptor, PreviewCache memoryCache, PreviewCache diskCache,
                            PreviewProvider remoteProvider,
                            PrioritizedTaskScheduler<PreviewLoadPriority> diskLoadScheduler,
                            PrioritizedTaskScheduler<PreviewLoadPriority> remoteLoadScheduler,
                            SignalFactory signalFactory) {
        _descriptor = descriptor;
        _memoryCache = memoryCache;
        _diskCache = diskCache;
        _remoteProvider = remoteProvider;
        _diskLoadScheduler = diskLoadScheduler;
        _remoteLoadScheduler = remoteLoadScheduler;
        _doneSignal = signalFactory.createSignal();
    }

    public PreviewDescriptor getDescriptor() {
        return _descriptor;
    }

    public Signal<Result> getDoneSignal() {
        return _doneSignal;
    }

    /**
     * @return false if this fulfiller has already finished, so the future must go to a new one
     */
    public boolean addRequestFuture(FolioPreviewProvider.RequestFuture future) {
        boolean mustStart;
        synchronized (this) {
            if (_finished) {
                return false;
            }
            _requestFutures.add(future);
            mustStart = !_started;
            _started = true;
            if (!mustStart) {
                reprioritize();
            }
        }
        if (mustStart) {
            RefCountedBitmap preview = null;
            try {
                preview = _memoryCache.getPreview(_descriptor);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (preview != null) {
                finish(preview);
            } else {
                scheduleLoad(_diskLoadScheduler, new Runnable() {
                    @Override
                    public void run() {
                        loadFromDisk();
                    }
                });
            }
        }
        return true;
    }

    public void removeRequestFuture(FolioPreviewProvider.RequestFuture future) {
        boolean abandon;
        synchronized (this) {
            abandon = _requestFutures.remove(future) && _requestFutures.isEmpty() && !_finished;
            if (abandon && _currentTask != null) {
                _currentTask.cancel(false);
            }
        }
        if (abandon) {
            finish(null);
        }
    }

    private void loadFromDisk() {
        RefCountedBitmap preview = null;
        try {
            preview = _diskCache.getPreview(_descriptor);
        } catch (InterruptedException e) {
            finish(null);
            return;
        }
        if (preview != null) {
            finish(preview);
        } else {
            scheduleLoad(_remoteLoadScheduler, new Runnable() {
                @Override
                public void run() {
                    loadFromRemote();
                }
            });
        }
    }

    private void loadFromRemote() {
        RefCountedBitmap preview = null;
        try {
            preview = _remoteProvider.getPreview(_descriptor);
        } catch (InterruptedException e) {
            DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[Fulfiller] [%s] Remote load interrupted", _descriptor);
        } catch (RuntimeException e) {
            DpsLog.e(DpsLogCategory.PREVIEW_IMAGES, e, "[Fulfiller] [%s] Remote load failed", _descriptor);
        }
        finish(preview);
    }

    private void scheduleLoad(PrioritizedTaskScheduler<PreviewLoadPriority> scheduler, Runnable load) {
        synchronized (this) {
            if (_finished) {
                return;
            }
            _currentTask = ListenableFutureTask.create(load, null);
            _currentScheduler = scheduler;
            _currentPriority = getHighestPriority();
            scheduler.schedule(_currentTask, _currentPriority);
        }
    }

    /**
     * Hands the pending load to its scheduler again when a more urgent future was attached.
     */
    private void reprioritize() {
        if (_currentTask != null && !_currentTask.isDone()) {
            PreviewLoadPriority highest = getHighestPriority();
            if (highest != null && highest.compareTo(_currentPriority) > 0) {
                _currentPriority = highest;
                _currentScheduler.schedule(_currentTask, _currentPriority);
            }
        }
    }

    private PreviewLoadPriority getHighestPriority() {
        PreviewLoadPriority highest = null;
        for (FolioPreviewProvider.RequestFuture future : _requestFutures) {
            if (highest == null || future.getPriority().compareTo(highest) > 0) {
                highest = future.getPriority();
            }
        }
        return highest;
    }

    /**
     * Runs once; a later call (e.g. a load that ends after being abandoned) only releases its
     * bitmap.
     */
    private void finish(RefCountedBitmap preview) {
        List<FolioPreviewProvider.RequestFuture> futures;
        synchronized (this) {
            if (_finished) {
                if (preview != null) {
                    preview.release();
                }
                return;
            }
            _finished = true;
            _currentTask = null;
            futures = new ArrayList<FolioPreviewProvider.RequestFuture>(_requestFutures);
            _requestFutures.clear();
        }

        DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[Fulfiller] [%s] Finished with %s for %d future(s)", _descriptor, preview, futures.size());
        for (FolioPreviewProvider.RequestFuture future : futures) {
            if (preview != null) {
                preview.retain();
            }
            future.setFinalResult(preview);
            // A cancelled future never hands its result out
            if (preview != null && future.isCancelled()) {
                preview.release();
            }
        }

        Result result = new Result();
        result.fulfiller = this;
        result.previewBitmap = preview;
        _doneSignal.dispatch(result);

        if (preview != null) {
            preview.release();
        }
    }
}
