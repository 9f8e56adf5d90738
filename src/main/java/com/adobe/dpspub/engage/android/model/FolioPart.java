package com.adobe.dpspub.engage.android.model;

import com.adobe.dpspub.engage.android.model.vo.ArticleDescriptor;
import com.adobe.dpspub.engage.android.model.vo.ArticleInstallationDescriptor;
import com.adobe.dpspub.engage.android.model.vo.DownloadPriority;
import com.adobe.dpspub.engage.android.persistence.PersistenceManager;
import com.adobe.dpspub.engage.android.utils.ModificationKey;
import com.google.common.base.Strings;
import com.j256.ormlite.field.DatabaseField;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * A downloadable part of a folio: an {@link Article} or an {@link OtherFolioPart}. A part belongs to
 * one section and one folio, and its content lives in a folder of its own under the folio's root.
 * The folio's key also unlocks its parts.
 */
public abstract class FolioPart<T> extends ContentImpl<T> {

    /**
     * Static because the static getDao methods of the subclasses use it.
     */
    @Inject static PersistenceManager _persistenceManager;

    @DatabaseField(columnName = "id")
    protected String _id;
    @DatabaseField(columnName = "serverId")
    protected String _serverId;
    @DatabaseField(columnName = "folioId", foreign = true, foreignAutoRefresh = true)
    protected Folio _folio;
    @DatabaseField(columnName = "sectionId", foreign = true, foreignAutoRefresh = true)
    protected Section _section;
    @DatabaseField(columnName = "downloadSize")
    protected long _downloadSize = -1;
    @DatabaseField(columnName = "md5")
    protected String _md5;
    @DatabaseField(columnName = "downloadPriority")
    protected DownloadPriority _downloadPriority = DownloadPriority.MEDIUM;
    /**
     * An orphaned part was replaced or dropped by an update; the folio no longer lists it.
     */
    @DatabaseField(columnName = "isOrphaned")
    protected boolean _isOrphaned = false;

    FolioPart(NewInstanceKey key) {
        super(key);
    }

    FolioPart() {
        super();
    }

    /**
     * Looks the id up among the articles first, then among the other parts.
     */
    public static FolioPart<?> queryForId(String localStorageId) throws SQLException {
        FolioPart<?> part = Article.getDao().queryForId(localStorageId);
        if (part == null) {
            part = OtherFolioPart.getDao().queryForId(localStorageId);
        }
        return part;
    }

    public String getId() {
        _readLock.lock();
        try {
            return _id;
        } finally {
            _readLock.unlock();
        }
    }

    public String getServerId() {
        _readLock.lock();
        try {
            return _serverId;
        } finally {
            _readLock.unlock();
        }
    }

    @Override
    public long getDownloadSize() {
        _readLock.lock();
        try {
            return _downloadSize;
        } finally {
            _readLock.unlock();
        }
    }

    public DownloadPriority getDownloadPriority() {
        _readLock.lock();
        try {
            return _downloadPriority;
        } finally {
            _readLock.unlock();
        }
    }

    public Folio getFolio() {
        _readLock.lock();
        try {
            return _folio;
        } finally {
            _readLock.unlock();
        }
    }

    public Section getSection() {
        _readLock.lock();
        try {
            return _section;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Links the part to its folio and lists it there.
     */
    public void associateFolio(Folio folio) {
        _writeLock.lock();
        try {
            if (_folio != folio) {
                _folio = folio;
                _persisted.set(false);
            }
        } finally {
            _writeLock.unlock();
        }
        folio.addPart(this);
    }

    /**
     * Links the part to its section; with addToSection the section lists it too.
     */
    public void associateSection(Section section, boolean addToSection) {
        _writeLock.lock();
        try {
            if (_section != section) {
                _section = section;
                _persisted.set(false);
            }
        } finally {
            _writeLock.unlock();
        }
        if (addToSection) {
            section.addPart(this);
        }
    }

    /**
     * Detaches the part from its folio and section, which stop listing it. It keeps its content
     * and its row until it is deleted.
     */
    public void orphan() {
        Folio folio;
        Section section;
        _writeLock.lock();
        try {
            _isOrphaned = true;
            _persisted.set(false);
            folio = _folio;
            section = _section;
        } finally {
            _writeLock.unlock();
        }
        if (section != null) {
            section.removePart(this);
        }
        if (folio != null) {
            folio.removePart(this);
        }
    }

    /**
     * Back to not installed, as after an archive.
     */
    void reset() {
        _writeLock.lock();
        try {
            _isInstalled = false;
            _installedVersion = -1;
            _persisted.set(false);
        } finally {
            _writeLock.unlock();
        }
    }

    boolean isOrphaned() {
        _readLock.lock();
        try {
            return _isOrphaned;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * A part given a root by its manifest keeps it; otherwise its folder is under its folio's
     * root, named by {@link #getRootName()}.
     */
    @Override
    public File getRoot() {
        Folio folio = getFolio();
        _readLock.lock();
        try {
            if (_root != null || folio == null) {
                return _root;
            }
        } finally {
            _readLock.unlock();
        }
        File folioRoot = folio.getRoot();
        return folioRoot == null ? null : _fileUtils.createFile(folioRoot, getRootName());
    }

    /**
     * An article's folder is its own: a replacing article gets a new one.
     */
    protected String getRootName() {
        return getLocalStorageId();
    }

    /**
     * Besides its own key, the key of the folio it belongs to.
     */
    @Override
    public boolean validateKey(ModificationKey key) {
        Folio folio = getFolio();
        return super.validateKey(key) || (folio != null && folio.validateKey(key));
    }

    /**
     * Describes this part as its manifest did. With installation info, the descriptor also
     * carries the local storage id and the installed state, so a part built from it is this part;
     * without, a part built from it is a new one.
     */
    public ArticleInstallationDescriptor createArticleInstallationDescriptor(boolean withInstallationInfo) {
        ArticleInstallationDescriptor descriptor = new ArticleInstallationDescriptor();
        _readLock.lock();
        try {
            descriptor.id = _id;
            descriptor.serverId = _serverId;
            descriptor.serverVersion = _currentServerVersion;
            descriptor.downloadSize = _downloadSize;
            descriptor.md5 = _md5;
            descriptor.downloadPriority = _downloadPriority;
            descriptor.section = _section != null ? _section.getName() : null;
            if (withInstallationInfo) {
                descriptor.isInstalled = _isInstalled;
                descriptor.installedVersion = _installedVersion;
                descriptor.localStorageId = _localStorageId;
                descriptor.root = _root;
            }
        } finally {
            _readLock.unlock();
        }
        return descriptor;
    }

    /**
     * Takes over the values a folio's manifest or metadata sets for this part.
     *
     * @return true if anything changed
     */
    boolean update(ArticleDescriptor descriptor) {
        List<PropertyChange<T>> changes = new ArrayList<PropertyChange<T>>();
        _writeLock.lock();
        try {
            applyDescriptor(descriptor, changes);
        } finally {
            _writeLock.unlock();
        }
        if (!changes.isEmpty()) {
            _changedSignal.dispatch(changes);
        }
        return !changes.isEmpty();
    }

    /**
     * Takes over the descriptor's set values, adding a change for each one that differs. Called
     * with the write lock held.
     */
    void applyDescriptor(ArticleDescriptor descriptor, List<PropertyChange<T>> changes) {
        _id = changed(changes, "id", _id, descriptor.id);
        _serverId = changed(changes, "serverId", _serverId, descriptor.serverId);
        _md5 = changed(changes, "md5", _md5, descriptor.md5);
        _downloadPriority = changed(changes, "downloadPriority", _downloadPriority, descriptor.downloadPriority);
        if (descriptor.serverVersion != null && descriptor.serverVersion != _currentServerVersion) {
            changes.add(new PropertyChange<T>(this, "currentServerVersion", _currentServerVersion, descriptor.serverVersion));
            _currentServerVersion = descriptor.serverVersion;
        }
        if (descriptor.downloadSize != null && descriptor.downloadSize != _downloadSize) {
            changes.add(new PropertyChange<T>(this, "downloadSize", _downloadSize, descriptor.downloadSize));
            _downloadSize = descriptor.downloadSize;
        }
        if (descriptor.root != null) {
            _root = descriptor.root;
        }
        if (!changes.isEmpty()) {
            _persisted.set(false);
        }
    }

    static String sectionName(ArticleDescriptor descriptor) {
        return Strings.nullToEmpty(descriptor.section);
    }
}
