package com.adobe.dpspub.engage.android.model;

import com.adobe.dpspub.engage.android.utils.ModificationKey;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.sql.SQLException;

/**
 * A part of a folio that is not an article, such as resources the articles share.
 */
@DatabaseTable
public class OtherFolioPart extends FolioPart<OtherFolioPart> {

    private static Dao<OtherFolioPart, String> _dao = null;

    public static Dao<OtherFolioPart, String> getDao() throws SQLException {
        if (_dao == null) {
            // As for articles, the foreign folio and section are refreshed through the model's cache.
            Folio.getDao();
            Section.getDao();
            _dao = _persistenceManager.createDao(OtherFolioPart.class);
        }
        return _dao;
    }

    OtherFolioPart(NewInstanceKey key) {
        super(key);
    }

    OtherFolioPart() {
        super();
    }

    @Override
    public void postConstruct() {
        super.postConstruct();
        addToCache(OtherFolioPart.class);
    }

    @Override
    protected Dao<OtherFolioPart, String> getInternalDao() throws SQLException {
        return getDao();
    }

    /**
     * Moves the part's content to another folder, e.g. a backup kept during an update.
     */
    public void setRoot(ModificationKey key, File root) {
        if (!validateKey(key))
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        _writeLock.lock();
        try {
            _root = root;
            _persisted.set(false);
        } finally {
            _writeLock.unlock();
        }
    }

    /**
     * Shared resources keep their folder name (e.g. HTMLResources), which links into them use; an
     * update moves the old folder aside before the new one arrives.
     */
    @Override
    protected String getRootName() {
        return getId();
    }

    @Override
    public String toString() {
        return String.format("OtherFolioPart[%s, %s]", _id, _localStorageId);
    }
}
