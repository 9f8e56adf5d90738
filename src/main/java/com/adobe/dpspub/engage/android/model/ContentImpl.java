/*
 * Abstract base for locally stored content whose download, install and version state is saved
 * through a subclass-supplied ORMLite DAO. A read-write lock guards that state: getters take the
 * read lock and mutators take the write lock. Mutators are gated by a ModificationKey.
 * registerOperation hands the current key to the one allowed state-changing operation, and
 * operationComplete replaces the key. Each mutation records canDownload, canArchive and canUpdate
 * before the change and, once the write lock is released, dispatches property changes plus any
 * flipped flags on _changedSignal. postConstruct must run before any dispatching call, because it
 * creates that signal; persist writes only when the _persisted dirty flag is false.
 */
package com.adobe.dpspub.engage.android.model;

import android.content.Context;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.library.operation.Operation;
import com.adobe.dpspub.engage.android.persistence.ModelObjectCache;
import com.adobe.dpspub.engage.android.persistence.PersistenceManager;
import com.adobe.dpspub.engage.android.persistence.PostConstruct;
import com.adobe.dpspub.engage.android.signal.Signal;
import com.adobe.dpspub.engage.android.signal.SignalFactory;
import com.adobe.dpspub.engage.android.signal.collection.SignalingHashMap;
import com.adobe.dpspub.engage.android.signal.collection.SignalingMap;
import com.adobe.dpspub.engage.android.utils.FileUtils;
import com.adobe.dpspub.engage.android.utils.ModificationKey;
import com.adobe.dpspub.engage.android.utils.StorageLocation;
import com.adobe.dpspub.engage.android.utils.StorageUtils;
import com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor;
import com.google.common.base.Objects;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

public abstract class ContentImpl<T> implements Content<T>, PostConstruct {

    /**
     * These fields are filled by ContentImpl$$InjectAdapter, not by either constructor, so they
     * stay null until members are injected.
     */
    @Inject
    PersistenceManager _persistenceManager;

    @Inject
    SignalFactory _signalFactory;

    @Inject
    BackgroundExecutor _executor;

    @Inject
    FileUtils _fileUtils;

    @Inject
    StorageUtils _storageUtils;

    /**
     * Primary key of the row: the NewInstanceKey constructor assigns a fresh random UUID, and the
     * no-argument constructor leaves it to be filled from stored data.
     */
    @DatabaseField(id = true, columnName = "localStorageId")
    protected String _localStorageId;

    /**
     * When this is null, getRoot resolves against the currently selected volume and does not cache
     * the result.
     */
    @DatabaseField(columnName = "volumeId")
    protected String _volumeId;

    // the modification key defines high-level ownership of an instance
    protected ModificationKey modificationKey = new ModificationKey();

    /**
     * Created in postConstruct; every mutator that dispatches changes needs it to be non-null.
     */
    protected SignalFactory.SignalImpl<List<PropertyChange<T>>> _changedSignal;

    /**
     * A ReentrantReadWriteLock lets the thread holding the write lock also take the read lock,
     * which mutators rely on when they call canDownload and the other read-locked getters while
     * holding the write lock.
     */
    protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
    protected final Lock _readLock = _lock.readLock();
    protected final Lock _writeLock = _lock.writeLock();
    /**
     * All registered operations, keyed by operation id; an entry is removed when its operation
     * completes.
     */
    protected final SignalingHashMap<String, Operation<?>> _currentOperations = new SignalingHashMap<String, Operation<?>>();

    /**
     * -1 means no version: canDownload needs an installed version of -1, canUpdate needs both
     * versions set, and markForDeletion resets the server version to -1.
     */
    @DatabaseField(columnName = "currentServerVersion")
    protected int _currentServerVersion = -1;
    @DatabaseField(columnName = "installedVersion")
    protected int _installedVersion = -1;
    @DatabaseField(columnName = "isInstalled")
    protected boolean _isInstalled = false;
    @DatabaseField(columnName = "shouldPersist")
    protected boolean _shouldPersist = true;

    /**
     * A foreign field loaded from a row carries only the operation's id, so the full operation is
     * fetched once on first access; the NewInstanceKey constructor sets this true because a new
     * object has nothing to load.
     */
    private AtomicBoolean _haveLoadedCurrentStateChangingOperation = new AtomicBoolean(false);
    @DatabaseField(columnName = "currentStateChangingOperation" , foreign = true )
    protected Operation<?> _currentStateChangingOperation = null;

    /**
     * Both files are stored in the row through Java serialization; getTempFile recreates the temp
     * file when it is null or no longer exists on disk.
     */
    @DatabaseField(columnName = "tempFile", dataType = DataType.SERIALIZABLE)
    protected File _tempFile = null;
    @DatabaseField(columnName = "localRoot", dataType = DataType.SERIALIZABLE)
    protected File _root = null;

    /**
     * _persisted false means unsaved changes, and every mutator clears it; _unpersisted turns true
     * once unpersist deletes the row, after which persist never writes.
     */
    protected final AtomicBoolean _persisted = new AtomicBoolean(false);
    protected final AtomicBoolean _unpersisted = new AtomicBoolean(false);

    private boolean _hasPostConstructed = false;

    /**
     * Passing NEW_INSTANCE selects the path for brand-new content: a new id, nothing to lazy-load,
     * and a dirty flag so the first persist writes the row.
     */
    public ContentImpl(NewInstanceKey key) {
        _localStorageId = UUID.randomUUID().toString(); // assign a local storage Id
        _haveLoadedCurrentStateChangingOperation.set(true);
        _persisted.set(false);
    }

    /**
     * Marks the object as already persisted, so persist writes nothing until a mutator clears the
     * flag.
     */
    ContentImpl(){
        _persisted.set(true);
    }
    
    public void postConstruct() {
        _hasPostConstructed = true;
        // Mutators dispatch on this signal, so they must not run before this line has executed.
        _changedSignal = _signalFactory.createSignal();
    }

    public boolean shouldPostConstruct() {
        return !_hasPostConstructed;
    }

    /**
     * Puts this object into the DAO's object cache under its local storage id; a SQLException from
     * getInternalDao is logged rather than thrown, and the cast requires the cache to be a
     * ModelObjectCache.
     */
    protected void addToCache(Class<T> klass) {
        try {
            ModelObjectCache moc = (ModelObjectCache) getInternalDao().getObjectCache();
            moc.silentPut(klass, _localStorageId, getTyped());
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "The was a problem adding an [%s] to the database cache", this);
        }
    }

    /**
     * Returns the live map, not a snapshot; the read lock only covers reading the field, so
     * callers see later puts and removes.
     */
    public SignalingMap<String, Operation<?>> getCurrentOperations() {
        _readLock.lock();
        try {
            return _currentOperations;
        } finally {
            _readLock.unlock();
        }
    }

    public Operation<?> getCurrentStateChangingOperation() {
        return _getCurrentStateChangingOperation();
    }

    /**
     * On the first call, the id-only operation is replaced by the full one from
     * Operation.getOperationById, which is given this content as owner and added to
     * _currentOperations. getAndSet means the load is tried once even if it finds nothing, and
     * synchronizing on the flag makes concurrent first callers wait for it. A null lookup result
     * leaves no state-changing operation.
     */
    protected Operation<?> _getCurrentStateChangingOperation() {
        synchronized (_haveLoadedCurrentStateChangingOperation) {
            if (!_haveLoadedCurrentStateChangingOperation.getAndSet(true)) {
                if (_currentStateChangingOperation != null) {
                    try {
                        _currentStateChangingOperation = Operation.getOperationById(this, _currentStateChangingOperation.getId());
                        if (_currentStateChangingOperation != null) {
                            _currentStateChangingOperation.setOwner(this);
                            _currentOperations.put(_currentStateChangingOperation.getId(), _currentStateChangingOperation);
                        }
                    } catch (SQLException e) {
                        DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load [%s] from the database", this);
                    }
                }
            }
        }
        _readLock.lock();
        try {
            return _currentStateChangingOperation;
        } finally {
            _readLock.unlock();
        }
    }


    /**
     * Listeners are notified only after the write lock is released, so they run without that lock
     * held.
     */
    public void registerOperation(Operation<?> operation) {
        List<PropertyChange<T>> changes = null;
        _writeLock.lock();
        Queue<Object> oldValues = null;
        try {
            oldValues = getCalculatedPropertyValues();

            if (operation.isStateChanging()) {
                Operation<?> soc = _getCurrentStateChangingOperation();
                // Rejection needs all four conditions together: an existing operation, not equal,
                // a non-null id, and a different id. Re-registering the same operation, or another
                // object with the same id, passes, and an existing operation with a null id never
                // blocks.
                if (soc != null &&
                        !soc.equals(operation) &&
                        soc.getId() != null &&
                        !soc.getId().equals(operation.getId())) {
                    throw new IllegalArgumentException("Cannot add a StateChanging Operation when one already exists");
                }
                // Identity check: if this exact instance is already current, changes stays null,
                // so nothing is persisted or dispatched.
                if (_getCurrentStateChangingOperation() != operation) { // don't want to add props change if it's the same one...
                    _currentStateChangingOperation = operation;
                    _persisted.set(false);
                    changes = PropertyChange.createList(this, "currentStateChangingOperation", null, _getCurrentStateChangingOperation()) ;
                }
                // The key is handed over even on re-registration, so the operation can call the
                // key-checked setters.
                operation.provideKey(modificationKey);
                if (changes != null) { // will be null if this same operation is being re-registered
                    // Persist runs on the executor because this thread holds the write lock;
                    // persist needs the read lock, so the task waits until registerOperation
                    // releases it.
                    backgroundPersist();
                }
            }
            // Every operation, state-changing or not, is tracked here by id; a repeated id
            // replaces the earlier entry.
            _currentOperations.put(operation.getId(), operation);
        } finally {
            _writeLock.unlock();
            if (changes != null) {
                // Example: with no operation and nothing installed, canDownload is true; once the
                // new state-changing operation is set, isNewStateChangingOperationAllowed is
                // false, so canDownload becomes false and gets its own change entry.
                changes.addAll(getCalculatedChanges(oldValues));
                _changedSignal.dispatch(changes);
            }
        }
    }

    /**
     * The FutureTask is not kept, so a persist failure shows up only in the log.
     */
    private void backgroundPersist() {
        FutureTask<?> persistTask = new FutureTask(new Runnable() {
            @Override
            public void run() {
                try {
                    persist();
                } catch (SQLException e) {
                    DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to persist content [%s]", ContentImpl.this);
                }
            }
        }, null);
        _executor.execute(persistTask);
    }

    /**
     * Unlike registerOperation, the persist at the end runs synchronously on the calling thread,
     * after the lock is released and the signal has been dispatched.
     */
    public void operationComplete(Operation<?> operation) {
        List<PropertyChange<T>> changes = null;
        _writeLock.lock();
        Queue<Object> oldValues = null;
        try {
            oldValues = getCalculatedPropertyValues();

            _currentOperations.remove(operation.getId());
            if (_getCurrentStateChangingOperation() == operation) {
                _currentStateChangingOperation = null;
                _persisted.set(false);
                // A fresh key means the finished operation's key no longer passes validateKey, and
                // the next state-changing operation receives the new key.
                modificationKey =  new ModificationKey();
                changes = PropertyChange.createList(this, "currentStateChangingOperation", operation, null);
            }

        } finally {
            _writeLock.unlock();
            if (changes != null) {
                changes.addAll(getCalculatedChanges(oldValues));
                _changedSignal.dispatch(changes);
            }
        }

        try {
            // Runs for every completed operation; persist writes only when something has cleared
            // _persisted.
            persist();
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to persist content [%s]", this);
        }
    }

    public int getCurrentServerVersion() {
        _readLock.lock();
        try {
            return _currentServerVersion;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * A currentServerVersion change is always dispatched, even when the version was already -1;
     * the reset makes canUpdate false.
     */
    public void markForDeletion(ModificationKey key) {
        if (!validateKey(key))
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        _writeLock.lock();
        int oldCurrentVersion = _currentServerVersion;
        Queue<Object> oldValues = null;

        try {
            oldValues = getCalculatedPropertyValues();
            _currentServerVersion = -1;
            _persisted.set(false);
        } finally {
            _writeLock.unlock();
            List<PropertyChange<T>> changes = PropertyChange.createList(this, "currentServerVersion", oldCurrentVersion, _currentServerVersion);
            changes.addAll(getCalculatedChanges(oldValues));
            _changedSignal.dispatch(changes);
        }
    }

    public int getInstalledVersion() {
        _readLock.lock();
        try {
            return _installedVersion;
        } finally {
            _readLock.unlock();
        }
    }

    public boolean isInstalled() {
        _readLock.lock();
        try {
            return _isInstalled;
        } finally {
            _readLock.unlock();
        }
    }

    public boolean shouldPersist() {
        _readLock.lock();
        try {
            return _shouldPersist;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * True only when no state-changing operation exists, the installed version is -1 and the
     * content is not installed; isNewStateChangingOperationAllowed is evaluated before the read
     * lock is taken.
     */
    public boolean canDownload() {
        boolean stateChangingOperationAllowed =  isNewStateChangingOperationAllowed();
        boolean returnVal = false;
        _readLock.lock();
        try {
            if (stateChangingOperationAllowed) {
                returnVal = (_installedVersion == -1 && _isInstalled == false);
            }
        } finally {
            _readLock.unlock();
        }
        return returnVal;
    }

    /**
     * True when no state-changing operation exists and the content is installed.
     */
    public boolean canArchive() {
        boolean stateChangingOperationAllowed = isNewStateChangingOperationAllowed();
        boolean returnVal = false;
        _readLock.lock();
        try {
            if (stateChangingOperationAllowed) {
                returnVal = _isInstalled;
            }
        } finally {
            _readLock.unlock();
        }
        return returnVal;
    }

    /**
     * Examples with no operation: installed 3 and server 5 gives true; 5 and 5 gives false; server
     * -1 after markForDeletion gives false.
     */
    public boolean canUpdate() {
        boolean stateChangingOperationAllowed =  isNewStateChangingOperationAllowed();
        boolean returnVal = false;
        _readLock.lock();
        try {
            if (stateChangingOperationAllowed) {
                returnVal = (_installedVersion > -1) && (_currentServerVersion != -1) && (_installedVersion != _currentServerVersion);
            }
        } finally {
            _readLock.unlock();
        }
        return returnVal;
    }

    /**
     * An equal value does nothing and dispatches nothing. Example with nothing installed and
     * server version 4: setting 2 flips canDownload from true to false and canUpdate from false to
     * true, so three changes are dispatched.
     */
    public void setInstalledVersion(ModificationKey key, int installedVersion) {
        if (!validateKey(key))
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        List<PropertyChange<T>> changes = new ArrayList<PropertyChange<T>>();
        _writeLock.lock();
        try {
            if (_installedVersion != installedVersion) {
                Queue<Object> oldValues = getCalculatedPropertyValues();
                changes.add(new PropertyChange<T>(this, "installedVersion", _installedVersion, installedVersion));
                _installedVersion = installedVersion;
                _persisted.set(false);
                changes.addAll(getCalculatedChanges(oldValues));
            }
        } finally {
            _writeLock.unlock();
            if (changes.size() > 0) {
                _changedSignal.dispatch(changes);
            }
        }
    }

    /**
     * The equality check and the flag snapshot run before the write lock is taken; only the
     * assignment is locked. Example: setting true with no operation flips canArchive from false to
     * true.
     */
    public void setInstalled(ModificationKey key, boolean installed) {
        if (!validateKey(key))
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        if (_isInstalled != installed) {
            List<PropertyChange<T>> changes = new ArrayList<PropertyChange<T>>();
            Queue<Object> oldValues = getCalculatedPropertyValues();
            changes.add(new PropertyChange<T>(this, "isInstalled", _isInstalled, installed));
            _writeLock.lock();
            try {
                _isInstalled = installed;
                _persisted.set(false);
            } finally {
                _writeLock.unlock();
                changes.addAll(getCalculatedChanges(oldValues));
                if (changes.size() > 0) {
                    _changedSignal.dispatch(changes);
                }
            }
        }
    }

    /**
     * Only the flag and the dirty mark change; no signal is dispatched.
     */
    public void setShouldPersist(ModificationKey key, boolean shouldPersist) {
        if (!validateKey(key))
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");

        if (_shouldPersist != shouldPersist) {
            _writeLock.lock();
            try {
                _shouldPersist = shouldPersist;
                _persisted.set(false);
            } finally {
                _writeLock.unlock();
            }
        }
    }

    /**
     * The key is checked under the write lock. The file is created in the app's internal cache
     * directory, with the local storage id as prefix and temp_folio as suffix, and is created
     * again whenever the stored file has disappeared.
     */
    public File getTempFile(ModificationKey key) throws IOException {
        _writeLock.lock();
        try {
            if (!validateKey(key))
                throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
            if (_tempFile == null || !_tempFile.exists()) {
                Context context = MainApplication.getAppContext();
                File tmpFolderOnInternal = context.getCacheDir();
                _tempFile = File.createTempFile(_localStorageId, "temp_folio", tmpFolderOnInternal);
                _persisted.set(false);
            }
            return _tempFile;
        } finally {
            _writeLock.unlock();
        }
    }

    /**
     * Takes the write lock because it may assign _root. Both branches pass the volume's base
     * directory and the local storage id to _fileUtils.createFile, and they return null when the
     * location or its base file is missing.
     */
    public File getRoot() {
        _writeLock.lock();
        try {
            if (_root == null) {
                if (_volumeId == null) {
                    // Without a volume id the result is built but not cached, so a later
                    // setVolumeId still decides the cached root.
                    StorageLocation location = _storageUtils.getLocation(_storageUtils.getSelectedLocationVolumeId());
                    if (location == null) {
                        return null;
                    }
                    final File baseStorageLocation = location.getFile();
                    if (baseStorageLocation == null) {
                        return null;
                    }
                    return _fileUtils.createFile(baseStorageLocation, getLocalStorageId());
                } else {
                    StorageLocation location = _storageUtils.getLocation(_volumeId);
                    if (location == null) {
                        return null;
                    }
                    final File baseStorageLocation = location.getFile();
                    if (baseStorageLocation == null) {
                        return null;
                    }
                    // Once cached here, _root is returned on later calls, even if setVolumeId
                    // changes the volume.
                    _root = _fileUtils.createFile(baseStorageLocation, getLocalStorageId());
                    _persisted.set(false);
                }
            }
            return _root;
        } finally {
            _writeLock.unlock();
        }
    }

    @Override
    public String getLocalStorageId() {
        _readLock.lock();
        try {
            return _localStorageId;
        } finally {
            _readLock.unlock();
        }
    }

    public void setVolumeId(ModificationKey key, String volumeId) {
        if (!validateKey(key))
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        _writeLock.lock();
        try {
            // Objects.equal treats two nulls as equal, so only a real change marks the object
            // dirty.
            if (!Objects.equal(volumeId, _volumeId)) {
                _volumeId = volumeId;
                _persisted.set(false);
            }
        } finally {
            _writeLock.unlock();
        }
    }

    public String getVolumeId() {
        _readLock.lock();
        try {
            return _volumeId;
        } finally {
            _readLock.unlock();
        }
    }

    public Signal<List<PropertyChange<T>>> getChangedSignal() {
        // Null until postConstruct has run.
        return _changedSignal;
    }

    /**
     * The type only separates the new-instance constructor from the no-argument one; NEW_INSTANCE
     * is the value to pass.
     */
    protected static class NewInstanceKey {}
    public final static NewInstanceKey NEW_INSTANCE = new NewInstanceKey();

    /**
     * May trigger the one-time lazy load of the stored operation.
     */
    public boolean isNewStateChangingOperationAllowed() {
        return _getCurrentStateChangingOperation() == null;
    }

    /**
     * The order is part of the contract: getCalculatedChanges removes values in exactly this
     * order, download, archive, update.
     */
    protected Queue<Object> getCalculatedPropertyValues() {
        Queue<Object> returnVal = new LinkedList<Object>();

        returnVal.add(canDownload());
        returnVal.add(canArchive());
        returnVal.add(canUpdate());
        return returnVal;
    }

    /**
     * Consumes the queue, so each snapshot can be compared once; a missing or non-Boolean head
     * throws IllegalArgumentException. The Boolean is unboxed, so the comparison is by value.
     */
    protected List<PropertyChange<T>> getCalculatedChanges(Queue<Object> oldValues) {
        List<PropertyChange<T>> returnVal = new ArrayList<PropertyChange<T>>();
        if (oldValues.peek() instanceof Boolean) {
            Object oldVal = oldValues.remove();
            if ((Boolean)oldVal != canDownload()) {
                returnVal.add(new PropertyChange(this, "canDownload", oldVal, canDownload()));
            }
        } else {
            throw new IllegalArgumentException("The provided oldValues appears to be malformed");
        }
        if (oldValues.peek() instanceof Boolean) {
            Object oldVal = oldValues.remove();
            if ((Boolean)oldVal != canArchive()) {
                returnVal.add(new PropertyChange(this, "canArchive", oldVal, canArchive()));
            }
        } else {
            throw new IllegalArgumentException("The provided oldValues appears to be malformed");
        }
        if (oldValues.peek() instanceof Boolean) {
            Object oldVal = oldValues.remove();
            if ((Boolean)oldVal != canUpdate()) {
                returnVal.add(new PropertyChange(this, "canUpdate", oldVal, canUpdate()));
            }
        } else {
            throw new IllegalArgumentException("The provided oldValues appears to be malformed");
        }
        return returnVal;
    }

    /**
     * These overloads map null to false, -1 and -1, which matches the -1 convention for an unset
     * version.
     */
    protected boolean safeAssign(Boolean b) {
        boolean returnVal = false;
        if (b != null) {
            returnVal = b;
        }
        return returnVal;
    }

    protected int safeAssign(Integer i) {
        int returnVal = -1;
        if (i != null) {
            returnVal = i;
        }
        return returnVal;
    }

    protected long safeAssign(Long l) {
        long returnVal = -1;
        if (l != null) {
            returnVal = l;
        }
        return returnVal;
    }

    /**
     * @return newValue when it is set and differs from oldValue (adding a change), oldValue else
     */
    protected <V> V changed(List<PropertyChange<T>> changes, String name, V oldValue, V newValue) {
        // A null newValue never replaces the current value: for example, old 3 and new null
        // returns 3 and adds no change.
        if (newValue == null || newValue.equals(oldValue)) {
            return oldValue;
        }
        changes.add(new PropertyChange<T>(this, name, oldValue, newValue));
        return newValue;
    }

    /**
     * The unchecked cast treats this object as T, the type the DAO and the cache are keyed on.
     */
    @SuppressWarnings("unchecked")
    private T getTyped() {
        return (T) this;
    }

    /**
     * Compares identity, not equals: only the exact key object held now passes, and keys from
     * before operationComplete fail.
     */
    public boolean validateKey(ModificationKey key) {
        _readLock.lock();
        try {
            return key == modificationKey;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * getAndSet checks and claims the dirty flag in one step, so concurrent callers write at most
     * once per change; the flag is claimed even when _unpersisted blocks the write.
     */
    public void persist() throws SQLException {
        _readLock.lock();
        try {
            if (!_persisted.getAndSet(true) && !_unpersisted.get()) {
                getInternalDao().createOrUpdate(getTyped());
            }
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Deletes the row at most once; afterwards persist writes nothing, because _unpersisted stays
     * true and _persisted is set.
     */
    public void unpersist() throws SQLException {
        _writeLock.lock();
        try {
            if (!_unpersisted.getAndSet(true)) {
                getInternalDao().delete(getTyped());
                _persisted.set(true);
            }
        } finally {
            _writeLock.unlock();
        }
    }

    /**
     * Every database path in this class, including the object cache, goes through this DAO keyed
     * by the local storage id.
     */
    protected abstract Dao<T, String> getInternalDao() throws SQLException;
}
