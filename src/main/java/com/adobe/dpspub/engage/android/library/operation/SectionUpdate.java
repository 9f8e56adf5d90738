/*
 * Re-downloads a section that already has content, reusing parts that have not changed. When run
 * while active, it sorts the section's parts into orphaned parts (no server version, or replaced)
 * and new parts (fresh copies of updatable installed parts, plus parts never installed), queues
 * the new parts, and starts progress with the bytes of the unchanged parts. Both lists are saved
 * to a database column on persist and read back lazily on first access, so they survive a reload
 * and can be returned through SectionBackupInfo. Before a replacement OtherFolioPart is created,
 * the old part's directory is renamed to a backup path.
 */
package com.adobe.dpspub.engage.android.library.operation;

import android.util.Base64;

import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.model.Article;
import com.adobe.dpspub.engage.android.model.Folio;
import com.adobe.dpspub.engage.android.model.FolioFactory;
import com.adobe.dpspub.engage.android.model.FolioPart;
import com.adobe.dpspub.engage.android.model.OtherFolioPart;
import com.adobe.dpspub.engage.android.model.vo.ArticleInstallationDescriptor;
import com.adobe.dpspub.engage.android.persistence.ModelObjectCache;
import com.adobe.dpspub.engage.android.signal.collection.SignalingMap;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * This class defines how existing sections can be downloaded (namely - how content is re-used).
 *
 * @see BaseSectionDownload
 */
@DatabaseTable
public class SectionUpdate extends BaseSectionDownload<SectionUpdate> {

    /**
     * Injected factory that builds the replacement Article and OtherFolioPart objects in
     * createQueuesAndProgress.
     */
    @Inject
    FolioFactory _folioFactory;

    /**
     * DAO shared by every SectionUpdate instance; getDao creates it on the first call and returns
     * the same one afterwards.
     */
    private static Dao<SectionUpdate, String> _dao = null;

    /**
     * Makes sure loadSerializedData decodes the column at most once per instance; it is set before
     * decoding starts, so a decode that fails is not tried again.
     */
    private AtomicBoolean _haveLoadedSerializedData = new AtomicBoolean(false);

    /**
     * Stored form of the orphaned and new part lists; persist writes it and loadSerializedData
     * reads it back as Base64 over an object stream.
     */
    protected @DatabaseField(columnName = "serializedUpdatedParts") String _serializedUpdatedParts;
    /**
     * Parts detached by this update, either because they have no server version or because a new
     * object replaced them.
     */
    private ArrayList<FolioPart<?>> _orphanedParts = new ArrayList<FolioPart<?>>();
    /**
     * Replacement parts plus parts being installed for the first time.
     */
    private ArrayList<FolioPart<?>> _newParts = new ArrayList<FolioPart<?>>();

    /**
     * get the dao that this model class works with
     *
     * @return Dao instance for this model object
     * @throws SQLException
     */
    public static Dao<SectionUpdate, String> getDao() throws SQLException {
        if(_dao == null) {
            _dao = _persistenceManager.createDao(SectionUpdate.class);
        }
        return _dao;
    }

    /**
     * Default constructor, needed for ORMLite.
     */
    SectionUpdate() {
        // intentionally empty
    }

    /**
     * Puts this instance into the ORMLite object cache under its id, so later lookups by that id
     * return this object; this is skipped while the id is null, and a cache error is only logged.
     */
    @Override
    public void postConstruct() {

        // add this newly-create (or existing) object into the ORMLite cache
        if (this.getId() != null) {
            try {
                ModelObjectCache cache = (ModelObjectCache) getDao().getObjectCache();
                cache.silentPut(SectionUpdate.class, this.getId(), this);
            } catch (SQLException e) {
                DpsLog.e(DpsLogCategory.DATABASE, "The was a problem adding a SectionUpdate to the database cache", e);
            }
        }
        super.postConstruct();

    }

    @Override
    public void persist() throws SQLException {

        // The size calls load any persisted lists first. When both lists are empty, the column is
        // not rewritten and keeps its previous value.
        if ((_getOrphanedParts().size() > 0) || (_getNewParts().size() > 0)) {
            DpsLog.d(DpsLogCategory.DOWNLOAD, "now persisting SectionDownload w/id: %s and section: %s", this.getId(), this.getSection());
            // Orphaned parts go at index 0 and new parts at index 1, the same order
            // loadSerializedData reads them back.
            ArrayList<ArrayList<? extends FolioPart<?>>> partLists = new ArrayList<ArrayList<? extends FolioPart<?>>>(2);
            partLists.add(0, _getOrphanedParts());
            partLists.add(1, _getNewParts());
            try {
                // If serialization fails, the column keeps its old value and super.persist still
                // runs.
                _serializedUpdatedParts = _persistenceUtils.writeObjectCollectionsForPersistence(partLists);
            } catch (IOException e) {
                DpsLog.e(DpsLogCategory.DOWNLOAD, e, "There was a problem serializing the FolioPart collections for sectionupdate [%s]",this);
            }
        }
        super.persist();
    }

    /**
     * The constructor stores these list references directly, so later additions to them show up
     * through the returned object.
     */
    public SectionBackupInfo getSectionBackupInfo() {
        return new SectionBackupInfo(this._getOrphanedParts(), this._getNewParts());
    }

    @Override
    public Dao<SectionUpdate, String> getInternalDao() throws SQLException {
        return getDao();
    }

    /**
     * The base queue setup runs whenever the operation is not ACTIVE; the part classification
     * below runs only while it is ACTIVE.
     */
    @Override
    protected void createQueuesAndProgress() {
        DpsLog.d(DpsLogCategory.DOWNLOAD, "SectionUpdate.createQueuesAndProgress: getState=%s", this.getState().toString());
        if (this.getState() != OperationState.ACTIVE) {
            super.createQueuesAndProgress();
        } else {
            long totalBytesToDownload = 0;
            long bytesDownloaded = 0;
            long bytesValidated = 0;
            long bytesExtracted = 0;

            SignalingMap<String, ? extends FolioPart<?>> partsMap = getSection().getPartsMap();
            synchronized (_downloadQueue) {

                // go through all parts of the section and sort them into
                // parts to orphan and parts to add
                ArrayList<FolioPart<?>> partsToOrphan = new ArrayList<FolioPart<?>>();
                ArrayList<FolioPart<?>> partsToAdd = new ArrayList<FolioPart<?>>();
                for (FolioPart part : partsMap.values()) {
                    // A server version of -1 means the server has no content for this part, so it
                    // is orphaned and its size is not added to the total.
                    if (part.getCurrentServerVersion() == -1) {
                        // there is no server version for this part, so don't
                        // try to pull its content
                        partsToOrphan.add(part);
                    } else {
                        // Every part with a server version adds to the total, including parts that
                        // will be replaced.
                        totalBytesToDownload += part.getDownloadSize();
                        // An installed part that cannot update counts as already downloaded,
                        // validated and extracted. For example, with parts of 100 and 300 bytes
                        // where only the 100-byte part is unchanged, the total is 400 and all
                        // three counters start at 100.
                        if (part.isInstalled() && !part.canUpdate()) {
                            bytesDownloaded += part.getDownloadSize();
                            bytesValidated += part.getDownloadSize();
                            bytesExtracted += part.getDownloadSize();
                        } else if (part.getInstalledVersion() > -1) {
                            // an installed part gets replaced by a new one
                            Progress._partProgressMap.remove(part);
                            FolioPart newPart = null;
                            // Builds a descriptor from the old part, then creates a new object of
                            // the same kind from it; the old object is orphaned and the new one is
                            // added.
                            ArticleInstallationDescriptor descriptor = part.createArticleInstallationDescriptor(false);
                            if (part instanceof Article) {
                                newPart = _folioFactory.createArticle(descriptor, this._getSection().getFolio());
                            } else if (part instanceof OtherFolioPart) {
                                // rename the old folder before save new files
                                backupOtherFolioPartDir(part);   // the original filepath will be changed
                                newPart = _folioFactory.createOtherFolioPart(descriptor, this._getSection().getFolio());
                            }
                            DpsLog.d(DpsLogCategory.DOWNLOAD, "FolioUpdate.createQueuesAndProgress: replace article, old=%s, new=%s",
                                    part.getLocalStorageId(), newPart.getLocalStorageId());
                            partsToOrphan.add(part);
                            partsToAdd.add(newPart);
                        } else {
                            // this is an article we haven't installed previously
                            partsToAdd.add(part);
                        }
                    }
                }

                // Each orphaned part is detached and persisted; a database error is logged and the
                // loop carries on with the next part.
                for (FolioPart part : partsToOrphan) {
                    part.orphan();  // detach parts that are replaced or can't be downloaded
                    try {
                        part.persist();
                    } catch (SQLException e) {
                        DpsLog.e(DpsLogCategory.DATABASE, e);
                    }
                    Progress._partProgressMap.remove(part);
                }
                // Calling the getter first loads any persisted orphan list, so new entries are
                // added after the stored ones.
                this._getOrphanedParts().addAll(partsToOrphan);

                for (FolioPart part : partsToAdd) {
                    // New parts are bound to this section and its folio, and are queued only if
                    // they are not already queued or downloading, so no part is downloaded twice.
                    part.associateSection(this._getSection(), true);
                    part.associateFolio(this._getSection().getFolio());
                    if (this._getDownloadQueue().contains(part) == false && this._activeDownloads.contains(part) == false) {
                        this._getDownloadQueue().add(part);
                    }
                    try {
                        part.persist();
                    } catch (SQLException e) {
                        DpsLog.e(DpsLogCategory.DATABASE, e);
                    }
                    Progress._partProgressMap.remove(part);
                }
                this._getNewParts().addAll(partsToAdd);

                // Re-sorts the folio's articles by index, taking right-to-left binding into
                // account.
                Collections.sort(this._getSection().getFolio().getArticles(), new Folio.ArticleComparatorByIndex(this._getSection().getFolio().isRightBinding()));

            }

            // Progress starts from the unchanged parts' bytes rather than zero, so the reported
            // percentage covers only the content that still has to be fetched.
            Progress progress = new Progress(this._getSection(), totalBytesToDownload);
            progress._bytesDownloaded = bytesDownloaded;
            progress._bytesValidated = bytesValidated;
            progress._bytesExtracted = bytesExtracted;
            updateProgress(progress);
        }
    }

    @Override
    protected void preDownloadSection() {
        try {
            // Persists the part lists before the section's installed version is set to the current
            // server version; a database error is only logged.
            persist();
            _getSection().setInstalledVersion(_key, _getSection().getCurrentServerVersion());
        }
        catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DOWNLOAD, "SQLException in SectionDownload.preDownloadSection, err=%s", e.toString());
        }
    }

    /**
     * Loads the persisted lists on first use, so callers always see stored parts as well as ones
     * added in memory.
     */
    private ArrayList<FolioPart<?>> _getOrphanedParts() {
        loadSerializedData();
        return _orphanedParts;
    }

    private ArrayList<FolioPart<?>> _getNewParts() {
        loadSerializedData();
        return _newParts;
    }

    private void loadSerializedData() {
        synchronized(_haveLoadedSerializedData){
            if (!_haveLoadedSerializedData.getAndSet(true)) {
                try {
                    synchronized(_orphanedParts) {
                        synchronized(_newParts) {
                            // Decodes only when the column has content and both lists are still
                            // empty, so entries already in memory are never duplicated.
                            if (this._serializedUpdatedParts != null && this._serializedUpdatedParts.length() > 0 && _orphanedParts.size() == 0 && _newParts.size() == 0) {
                                byte[] data = Base64.decode(_serializedUpdatedParts, Base64.DEFAULT);
                                ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
                                // Turns each stored part id back into its FolioPart through the
                                // FolioPart query.
                                Queryable<FolioPart<?>> q = new Queryable<FolioPart<?>>(){
                                    @Override
                                    public FolioPart<?> queryForId(String s) throws SQLException {
                                        return FolioPart.queryForId(s);
                                    }
                                };

                                // Reads the orphaned list first and the new list second, matching
                                // the order persist writes them.
                                this._persistenceUtils.readPersistedObjectCollection(ois, _orphanedParts, q);
                                this._persistenceUtils.readPersistedObjectCollection(ois, _newParts, q);

                                ois.close();
                            }
                        }
                    }
                } catch (SQLException e) {
                    // A read failure leaves the lists empty or partly filled, and the flag stays
                    // set, so decoding is not retried.
                    DpsLog.w(DpsLogCategory.DATABASE, e, "Unable to read persisted data for sectionupdate [%s]", this);
                } catch (IOException e) {
                    DpsLog.w(DpsLogCategory.DOWNLOAD, e, "Unable to read persisted data for sectionupdate [%s]", this);
                }
            }
        }
    }
    /**
     * Renames an OtherFolioPart's existing directory to the same path followed by TEMP_BACKUP, for
     * example parts/abc becomes parts/abcTEMP_BACKUP, and points the part's root there; if the
     * root is not a directory or the rename fails, the root is left unchanged.
     */
    private void backupOtherFolioPartDir(FolioPart<?> part) {
        if (part instanceof OtherFolioPart) {
            File curRoot = part.getRoot();
            if (curRoot != null) {
                try {
                    if (curRoot.isDirectory()) {
                        File oldBackupDir = new File(curRoot.getAbsolutePath() + "TEMP_BACKUP");
                        DpsLog.d(DpsLogCategory.DOWNLOAD, "create new directory for non artilce. old filename=%s, new filename=%s", part.getRoot().getAbsolutePath(), oldBackupDir.getAbsolutePath());
                        if (curRoot.renameTo(oldBackupDir)) {
                            ((OtherFolioPart) part).setRoot(_key, oldBackupDir);
                        } else {
                            DpsLog.w(DpsLogCategory.DOWNLOAD, "rename part to new file[%s] failed", oldBackupDir.getAbsolutePath());
                        }
                    }
                } catch (SecurityException e) {
                    DpsLog.w(DpsLogCategory.DOWNLOAD, "rename file [%s] to new file failed because of SecurityException", curRoot.getAbsolutePath());
                } catch (NullPointerException e) {
                    DpsLog.w(DpsLogCategory.DOWNLOAD, "rename file [%s] to new file failed because of NullPointerException", curRoot.getAbsolutePath());
                }
            }
        }
    }
    /**
     * Read-only view of the orphaned and new part lists, returned by getSectionBackupInfo.
     */
    public static class SectionBackupInfo {
        private ArrayList<FolioPart<?>> _orphanedParts;
        private ArrayList<FolioPart<?>> _newParts;

        SectionBackupInfo(ArrayList<FolioPart<?>> p_orphanedParts, ArrayList<FolioPart<?>> p_newParts) {
            this._orphanedParts = p_orphanedParts;
            this._newParts = p_newParts;
        }

        public ArrayList<FolioPart<?>> getOrphanedParts() {
            return _orphanedParts;
        }

        public ArrayList<FolioPart<?>> getNewParts() {
            return _newParts;
        }
    }
}
