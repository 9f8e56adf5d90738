package com.adobe.dpspub.engage.android.model;

import com.adobe.dpspub.engage.android.persistence.PersistenceManager;
import com.adobe.dpspub.engage.android.signal.collection.SignalingHashMap;
import com.adobe.dpspub.engage.android.signal.collection.SignalingMap;
import com.adobe.dpspub.engage.android.utils.ModificationKey;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

import javax.inject.Inject;

/**
 * A group of parts of a folio that is downloaded as a whole. Sections download in the order the
 * manifest lists them. The folio's key also unlocks its sections.
 */
@DatabaseTable
public class Section extends ContentImpl<Section> implements Comparable<Section> {

    @Inject static PersistenceManager _persistenceManager;

    private static Dao<Section, String> _dao = null;

    @DatabaseField(columnName = "name")
    private String _name;
    @DatabaseField(columnName = "sectionIndex")
    private int _index;
    @DatabaseField(columnName = "folioId", foreign = true, foreignAutoRefresh = true)
    private Folio _folio;

    /**
     * Keyed by part id. Filled by the folio, which loads its whole tree at once.
     */
    private final SignalingHashMap<String, FolioPart<?>> _partsMap = new SignalingHashMap<String, FolioPart<?>>();

    public static Dao<Section, String> getDao() throws SQLException {
        if (_dao == null) {
            Folio.getDao();
            _dao = _persistenceManager.createDao(Section.class);
        }
        return _dao;
    }

    Section(NewInstanceKey key, String name, int index) {
        super(key);
        _name = name;
        _index = index;
    }

    Section() {
        super();
    }

    @Override
    public void postConstruct() {
        super.postConstruct();
        addToCache(Section.class);
    }

    @Override
    protected Dao<Section, String> getInternalDao() throws SQLException {
        return getDao();
    }

    public String getName() {
        return _name;
    }

    public Folio getFolio() {
        _readLock.lock();
        try {
            return _folio;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Links a section, e.g. one read back on its own, to its folio; the folio lists it and its
     * parts.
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
        folio.addSection(this);
    }

    public SignalingMap<String, FolioPart<?>> getPartsMap() {
        Folio folio = getFolio();
        if (folio != null) {
            // Loads the folio's tree, which lists this section's parts here.
            folio.getPartsMap();
        }
        return _partsMap;
    }

    void addPart(FolioPart<?> part) {
        _partsMap.put(part.getId(), part);
    }

    void removePart(FolioPart<?> part) {
        if (_partsMap.get(part.getId()) == part) {
            _partsMap.remove(part.getId());
        }
    }

    /**
     * @return the sum of the download sizes of the section's parts
     */
    @Override
    public long getDownloadSize() {
        long size = 0;
        for (FolioPart<?> part : getPartsMap().values()) {
            size += Math.max(part.getDownloadSize(), 0);
        }
        return size;
    }

    @Override
    public boolean validateKey(ModificationKey key) {
        Folio folio = getFolio();
        return super.validateKey(key) || (folio != null && folio.validateKey(key));
    }

    @Override
    public int compareTo(Section other) {
        return _index < other._index ? -1 : (_index == other._index ? 0 : 1);
    }

    void setCurrentServerVersion(Integer serverVersion) {
        if (serverVersion != null && serverVersion != _currentServerVersion) {
            _writeLock.lock();
            try {
                _currentServerVersion = serverVersion;
                _persisted.set(false);
            } finally {
                _writeLock.unlock();
            }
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

    @Override
    public String toString() {
        return String.format("Section[%s, %s]", _name, _localStorageId);
    }
}
