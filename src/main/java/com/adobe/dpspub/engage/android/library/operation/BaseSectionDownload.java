package com.adobe.dpspub.engage.android.library.operation;

import android.util.Base64;

import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.library.operation.exceptions.OperationException;
import com.adobe.dpspub.engage.android.library.operation.exceptions.SectionDownloadException;
import com.adobe.dpspub.engage.android.model.Article;
import com.adobe.dpspub.engage.android.model.FolioPart;
import com.adobe.dpspub.engage.android.model.OtherFolioPart;
import com.adobe.dpspub.engage.android.model.Section;
import com.adobe.dpspub.engage.android.model.vo.DownloadPriority;
import com.adobe.dpspub.engage.android.persistence.Persistable;
import com.adobe.dpspub.engage.android.persistence.PersistenceManager;
import com.adobe.dpspub.engage.android.persistence.PostConstruct;
import com.adobe.dpspub.engage.android.signal.Signal;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Downloads the parts of one section through PartDownload operations, at most
 * NUM_SIMULTANEOUS_PART_DOWNLOADS at a time. Part progress is summed into this operation's
 * Progress. Once a part fails no further part is started; the running ones are allowed to finish
 * and all failures are thrown together as one SectionDownloadException. The section link and the
 * serialized part queues are ORM columns, so a stored section download can be rebuilt and resumed.
 *
 * Lock order: _activeDownloads, then _downloadQueue, then _progressLock is never taken inside
 * them.
 */
public abstract class BaseSectionDownload<T> extends Operation<BaseSectionDownload.Progress> implements Persistable, PostConstruct {

    /**
     * Byte counters of one section download. The counters are read and written directly by the
     * subclasses.
     */
    public static class Progress implements Cloneable {

        /**
         * Last progress seen for each part download, shared by all section downloads. Only the
         * difference to this baseline is added to a section's counters, so repeated reports of a
         * part are not counted twice. An entry must be removed whenever a section's counters are
         * rebuilt without that part's bytes.
         */
        static final Map<FolioPart<?>, PartDownload.Progress> _partProgressMap = new ConcurrentHashMap<FolioPart<?>, PartDownload.Progress>();

        private final Section _section;
        private final long _totalBytes;
        long _bytesDownloaded = 0;
        long _bytesValidated = 0;
        long _bytesExtracted = 0;

        public Progress(Section section, long totalBytes) {
            _section = section;
            _totalBytes = totalBytes;
        }

        public long getBytesDownloaded() {
            return _bytesDownloaded;
        }

        public long getBytesExtracted() {
            return _bytesExtracted;
        }

        public long getBytesValidated() {
            return _bytesValidated;
        }

        @Override
        public Progress clone() {
            try {
                return (Progress) super.clone();
            } catch (CloneNotSupportedException e) {
                // Cannot happen, this class is Cloneable
                throw new IllegalStateException(e);
            }
        }

        @Override
        public String toString() {
            return "Progress[" + _section + ": " + _bytesDownloaded + "/" + _bytesValidated + "/" + _bytesExtracted + " of " + _totalBytes + "]";
        }
    }

    /**
     * Static, so it is filled once for all instances (the module must list this class as a static
     * injection).
     */
    @Inject static PersistenceManager _persistenceManager;
    @Inject PersistenceUtils _persistenceUtils;
    @Inject OperationFactory _operationFactory;

    @DatabaseField(columnName = "sectionId", foreign = true)
    private Section _section;
    private final AtomicBoolean _haveLoadedSection = new AtomicBoolean(false);

    /**
     * The pending parts and the parts being downloaded, Base64 of the two id lists.
     */
    @DatabaseField(columnName = "serializedPersistenceData")
    protected String _serializedPersistenceData;
    private final AtomicBoolean _haveLoadedQueues = new AtomicBoolean(false);

    /**
     * Set by reprioritization; that article goes to the head of the queue. Stored as the
     * article's id (FolioPartType).
     */
    @DatabaseField(columnName = "prioritizedArticle")
    protected Article _prioritizedArticle = null;

    /**
     * Not final: a reprioritization lowers it to 1.
     */
    protected int NUM_SIMULTANEOUS_PART_DOWNLOADS = 3;

    /**
     * Head first: the prioritized article, then other parts, high download priority, medium, low;
     * within a rank by article index.
     */
    private final Comparator<FolioPart<?>> _partComparator = new Comparator<FolioPart<?>>() {
        @Override
        public int compare(FolioPart<?> left, FolioPart<?> right) {
            if (left == right) {
                return 0;
            }
            if (left == _prioritizedArticle) {
                return -1;
            }
            if (right == _prioritizedArticle) {
                return 1;
            }
            int rankDifference = rank(left) - rank(right);
            if (rankDifference != 0) {
                return rankDifference;
            }
            return index(left) - index(right);
        }

        private int rank(FolioPart<?> part) {
            if (part instanceof OtherFolioPart) {
                return 0;
            }
            DownloadPriority priority = part.getDownloadPriority();
            if (priority == DownloadPriority.HIGH) {
                return 1;
            }
            return priority == DownloadPriority.LOW ? 3 : 2;
        }

        private int index(FolioPart<?> part) {
            return part instanceof Article ? ((Article) part).getIndex() : -1;
        }
    };

    protected final PriorityBlockingQueue<FolioPart<?>> _downloadQueue = new PriorityBlockingQueue<FolioPart<?>>(11, _partComparator);
    protected final Collection<FolioPart<?>> _activeDownloads = Collections.synchronizedSet(new LinkedHashSet<FolioPart<?>>());

    /**
     * Failures of the part downloads of the current run.
     */
    private final List<Throwable> _partFailures = new ArrayList<Throwable>();

    private final Object _workLock = new Object();
    private boolean _hasMoreWork = false;

    private final Object _persistenceLock = new Object();
    private final AtomicBoolean _unpersisted = new AtomicBoolean(false);

    /**
     * Held in fields: signals keep their handlers only weakly.
     */
    private final Signal.Handler<Operation<PartDownload.Progress>> _partProgressHandler = new Signal.Handler<Operation<PartDownload.Progress>>() {
        @Override
        public void onDispatch(Operation<PartDownload.Progress> partDownload) {
            PartDownload.Progress partProgress = partDownload.getProgress();
            if (partProgress == null) {
                return;
            }
            PartDownload.Progress oldPartProgress = Progress._partProgressMap.put((FolioPart<?>) partDownload.getOwner(), partProgress);
            synchronized (_progressLock) {
                Progress progress = getProgress().clone();
                progress._bytesDownloaded += partProgress.getBytesDownloaded() - (oldPartProgress == null ? 0 : oldPartProgress.getBytesDownloaded());
                progress._bytesValidated += partProgress.getBytesValidated() - (oldPartProgress == null ? 0 : oldPartProgress.getBytesValidated());
                progress._bytesExtracted += partProgress.getBytesExtracted() - (oldPartProgress == null ? 0 : oldPartProgress.getBytesExtracted());
                updateProgress(progress);
            }
        }
    };

    /**
     * Runs once a part download is removed from its part, i.e. the part is free for a new
     * operation.
     */
    private final Signal.Handler<Operation<PartDownload.Progress>> _partRemovedHandler = new Signal.Handler<Operation<PartDownload.Progress>>() {
        @Override
        public void onDispatch(Operation<PartDownload.Progress> partDownload) {
            FolioPart<?> part = (FolioPart<?>) partDownload.getOwner();
            partDownload.getProgressSignal().remove(_partProgressHandler);

            _activeDownloads.remove(part);
            if (partDownload.getState() == OperationState.FAILED) {
                DpsLog.w(DpsLogCategory.DOWNLOAD, partDownload.getThrowable(), "Download of part [%s] failed", part.getLocalStorageId());
                synchronized (_partFailures) {
                    _partFailures.add(partDownload.getThrowable());
                }
            } else if (!part.isInstalled()) {
                // A suspended (e.g. reprioritized) part is downloaded again later
                synchronized (_activeDownloads) {
                    synchronized (_downloadQueue) {
                        if (!part.isInstalled() && !_activeDownloads.contains(part) && !_downloadQueue.contains(part)) {
                            _downloadQueue.add(part);
                        }
                    }
                }
            } else {
                notifyOthersPartDone();
            }
            doMoreWork();
        }
    };

    /**
     * get the dao that this model class works with
     */
    public abstract Dao<T, String> getInternalDao() throws SQLException;

    protected BaseSectionDownload() {
        super(true);
        _isCancelable = true;
        _isPausable = true;
        _isDeterminate = true;
    }

    public Section getSection() {
        return _getSection();
    }

    public void setSection(Section section) {
        _section = section;
        // Marking the section as loaded stops _getSection from replacing it with a database read.
        _haveLoadedSection.set(true);
        setOwner(_section);
    }

    /**
     * A foreign field restored by ORMLite carries only its id, so the first access replaces it
     * with the full row. If the query fails, the partial object is returned.
     */
    protected Section _getSection() {
        synchronized (_haveLoadedSection) {
            if (!_haveLoadedSection.getAndSet(true) && _section != null) {
                try {
                    Dao<Section, String> sectionDao = Section.getDao();
                    setSection(sectionDao.queryForId(_section.getLocalStorageId()));
                } catch (SQLException e) {
                    DpsLog.e(DpsLogCategory.DOWNLOAD, e, "Database exception when getting section, sectionId = %s", _section.getLocalStorageId());
                }
            }
        }
        return _section;
    }

    /**
     * Built from the section's parts on first request.
     */
    @Override
    public Progress getProgress() {
        synchronized (_progressLock) {
            if (super.getProgress() == null) {
                createQueuesAndProgress();
            }
            return super.getProgress();
        }
    }

    @Override
    protected void doWork() throws Throwable {
        requeueStaleActiveParts();
        createQueuesAndProgress();
        preDownloadSection();
        // Until all of its parts are in, the section is not installed (an update replaces parts)
        if (_getSection().isInstalled()) {
            _getSection().setInstalled(_key, false);
        }
        updateProgress(getProgress());
        synchronized (_partFailures) {
            _partFailures.clear();
        }

        while (true) {
            checkForInterruption();
            if (!startPartDownloads()) {
                break;
            }
            synchronized (_workLock) {
                while (!_hasMoreWork) {
                    _workLock.wait();
                }
                _hasMoreWork = false;
            }
        }

        synchronized (_partFailures) {
            if (!_partFailures.isEmpty()) {
                throw new SectionDownloadException("Failed to download " + _partFailures.size() + " part(s) of section " + _getSection().getLocalStorageId(), new ArrayList<Throwable>(_partFailures));
            }
        }

        _getSection().setInstalled(_key, true);
        _getSection().persist();
    }

    /**
     * Starts queued parts while there is room. Returns false once nothing is running and nothing
     * more will be started.
     */
    private boolean startPartDownloads() throws SQLException {
        boolean hasFailures;
        synchronized (_partFailures) {
            hasFailures = !_partFailures.isEmpty();
        }
        boolean queueChanged = false;
        synchronized (_activeDownloads) {
            synchronized (_downloadQueue) {
                while (!hasFailures && _activeDownloads.size() < NUM_SIMULTANEOUS_PART_DOWNLOADS && !_getDownloadQueue().isEmpty()) {
                    FolioPart<?> part = _getDownloadQueue().poll();
                    queueChanged = true;
                    if (part.isInstalled() || _activeDownloads.contains(part)) {
                        continue;
                    }
                    Operation<?> current = part.getCurrentStateChangingOperation();
                    PartDownload partDownload;
                    try {
                        partDownload = current instanceof PartDownload ? (PartDownload) current : _operationFactory.createPartDownload(part);
                    } catch (IllegalArgumentException e) {
                        // The part is busy with another state-changing operation
                        synchronized (_partFailures) {
                            _partFailures.add(e);
                        }
                        hasFailures = true;
                        continue;
                    }
                    _activeDownloads.add(part);
                    partDownload.getProgressSignal().add(_partProgressHandler);
                    partDownload.getRemovedSignal().addOnce(_partRemovedHandler);
                    if (partDownload == current) {
                        partDownload.resume();
                    } else {
                        try {
                            partDownload.start(_executor);
                        } catch (DoubleStartException e) {
                            DpsLog.w(DpsLogCategory.DOWNLOAD, e, "Unexpected double start of the download of part [%s]", part.getLocalStorageId());
                        }
                    }
                }
            }
        }
        if (queueChanged) {
            persist();
        }
        synchronized (_activeDownloads) {
            return !_activeDownloads.isEmpty() || (!hasFailures && !_getDownloadQueue().isEmpty());
        }
    }

    private void doMoreWork() {
        synchronized (_workLock) {
            _hasMoreWork = true;
            _workLock.notifyAll();
        }
    }

    /**
     * Parts left active by an earlier run (e.g. before a restart) that have no download any more go
     * back to the queue.
     */
    private void requeueStaleActiveParts() {
        synchronized (_activeDownloads) {
            synchronized (_downloadQueue) {
                for (Iterator<FolioPart<?>> iterator = _getActiveDownloads().iterator(); iterator.hasNext(); ) {
                    FolioPart<?> part = iterator.next();
                    if (!(part.getCurrentStateChangingOperation() instanceof PartDownload)) {
                        iterator.remove();
                        if (!part.isInstalled()) {
                            _getDownloadQueue().add(part);
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills the download queue with every part that is not installed and not being downloaded,
     * and builds a new Progress in which the installed parts count as done.
     */
    protected void createQueuesAndProgress() {
        long totalBytes = 0;
        long installedBytes = 0;
        synchronized (_activeDownloads) {
            synchronized (_downloadQueue) {
                _getActiveDownloads();
                _getDownloadQueue().clear();
                for (FolioPart<?> part : getSection().getPartsMap().values()) {
                    totalBytes += part.getDownloadSize();
                    if (part.isInstalled()) {
                        installedBytes += part.getDownloadSize();
                    } else {
                        Progress._partProgressMap.remove(part);
                        if (!_activeDownloads.contains(part)) {
                            _downloadQueue.add(part);
                        }
                    }
                }
            }
        }
        Progress progress = new Progress(getSection(), totalBytes);
        progress._bytesDownloaded = installedBytes;
        progress._bytesValidated = installedBytes;
        progress._bytesExtracted = installedBytes;
        // Not dispatched here, doWork reports it once the download starts
        setProgress(progress);
    }

    /**
     * Called by doWork after the queues are built and before any part starts.
     */
    protected void preDownloadSection() {
        // Override me
    }

    /**
     * Called each time a part download has installed its part.
     */
    protected void notifyOthersPartDone() {
        // Override me
    }

    @Override
    public boolean pause() {
        boolean paused = super.pause();
        if (paused) {
            for (Operation<?> partDownload : getActivePartDownloads()) {
                partDownload.pause();
            }
        }
        return paused;
    }

    @Override
    public boolean resume() {
        boolean resumed = super.resume();
        if (resumed) {
            for (Operation<?> partDownload : getActivePartDownloads()) {
                if (partDownload.isPaused()) {
                    partDownload.resume();
                }
            }
            doMoreWork();
        }
        return resumed;
    }

    @Override
    public boolean cancel() {
        boolean cancelled = super.cancel();
        if (cancelled) {
            for (Operation<?> partDownload : getActivePartDownloads()) {
                partDownload.cancel();
            }
            doMoreWork();
        }
        return cancelled;
    }

    @Override
    public boolean suspend() {
        boolean suspended = super.suspend();
        for (Operation<?> partDownload : getActivePartDownloads()) {
            partDownload.suspend();
        }
        doMoreWork();
        return suspended;
    }

    /**
     * A copy, so the operations can be told to stop without holding the lock.
     */
    private List<Operation<?>> getActivePartDownloads() {
        List<Operation<?>> partDownloads = new ArrayList<Operation<?>>();
        synchronized (_activeDownloads) {
            for (FolioPart<?> part : _getActiveDownloads()) {
                Operation<?> partDownload = part.getCurrentStateChangingOperation();
                if (partDownload instanceof PartDownload) {
                    partDownloads.add(partDownload);
                }
            }
        }
        return partDownloads;
    }

    @Override
    protected void triggerCompletion(boolean forceRemove) throws OperationException {
        super.triggerCompletion(forceRemove);

        // The stored row is kept only for a non-terminal failure, like the folio downloads do
        if (forceRemove || getState() != OperationState.FAILED || isFailureTerminal()) {
            try {
                unpersist();
            } catch (SQLException e) {
                DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to remove [%s] from the Database", this);
            }
        }
    }

    /* - PERSISTABLE IMPLEMENTATION - */

    @SuppressWarnings("unchecked")
    public void persist() throws SQLException {
        if (_unpersisted.get()) {
            return;
        }
        // Index 0 is the pending queue and index 1 the active parts; loadSerializedPersistenceData
        // reads them back in this order.
        ArrayList<Collection<? extends FolioPart<?>>> partQueues = new ArrayList<Collection<? extends FolioPart<?>>>(2);
        partQueues.add(0, _getDownloadQueue());
        partQueues.add(1, _getActiveDownloads());
        synchronized (_activeDownloads) {
            synchronized (_downloadQueue) {
                try {
                    _serializedPersistenceData = _persistenceUtils.writeObjectCollectionsForPersistence(partQueues);
                } catch (IOException e) {
                    DpsLog.e(DpsLogCategory.DOWNLOAD, e, "There was a problem serializing the part collections for section download [%s]", this);
                }
            }
        }
        synchronized (_persistenceLock) {
            if (!_unpersisted.get()) {
                getInternalDao().createOrUpdate((T) this);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void unpersist() throws SQLException {
        if (!_unpersisted.getAndSet(true)) {
            synchronized (_persistenceLock) {
                getInternalDao().delete((T) this);
            }
        }
    }

    // Retrieves the in-memory queue, and loads the persisted data if not already loaded
    protected PriorityBlockingQueue<FolioPart<?>> _getDownloadQueue() {
        loadSerializedPersistenceData();
        return _downloadQueue;
    }

    private Collection<FolioPart<?>> _getActiveDownloads() {
        loadSerializedPersistenceData();
        return _activeDownloads;
    }

    /**
     * Runs once per instance; the parts are resolved by id through FolioPart.queryForId.
     */
    private void loadSerializedPersistenceData() {
        synchronized (_haveLoadedQueues) {
            if (!_haveLoadedQueues.getAndSet(true)) {
                try {
                    if (_serializedPersistenceData != null && _serializedPersistenceData.length() > 0) {
                        byte[] bytes = Base64.decode(_serializedPersistenceData, Base64.DEFAULT);
                        ObjectInputStream objectInputStream = new ObjectInputStream(new ByteArrayInputStream(bytes));
                        Queryable<FolioPart<?>> queryForPart = new Queryable<FolioPart<?>>() {
                            @Override
                            public FolioPart<?> queryForId(String id) throws SQLException {
                                return FolioPart.queryForId(id);
                            }
                        };
                        _persistenceUtils.readPersistedObjectCollection(objectInputStream, _downloadQueue, queryForPart);
                        _persistenceUtils.readPersistedObjectCollection(objectInputStream, _activeDownloads, queryForPart);
                        objectInputStream.close();
                    }
                } catch (IOException e) {
                    DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to read persisted data for [%s]", this);
                } catch (SQLException e) {
                    DpsLog.w(DpsLogCategory.DATABASE, e, "Unable to read persisted data for [%s]", this);
                }
            }
        }
    }
}
