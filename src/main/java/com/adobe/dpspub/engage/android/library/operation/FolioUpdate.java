package com.adobe.dpspub.engage.android.library.operation;

import com.adobe.dpspub.engage.android.ViewerException;
import com.adobe.dpspub.engage.android.analytics.AnalyticsFolioDownloadErrorType;
import com.adobe.dpspub.engage.android.analytics.AnalyticsFolioDownloadPathingState;
import com.adobe.dpspub.engage.android.analytics.PurchaseType;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.model.Folio;
import com.adobe.dpspub.engage.android.model.FolioPart;
import com.adobe.dpspub.engage.android.model.Section;
import com.adobe.dpspub.engage.android.persistence.ModelObjectCache;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

/**
 * Brings an installed folio to its current server version. Sections whose installed version
 * differs from the server's (or that are not installed) are handed to SectionUpdate operations,
 * which keep the parts that did not change and replace the others. The folio is not viewable
 * while its parts are being replaced; the download's post-download step makes it installed and
 * viewable again.
 *
 * @see FolioDownload
 */
@DatabaseTable
public class FolioUpdate extends BaseFolioDownload<FolioUpdate> {

    private static Dao<FolioUpdate, String> _dao = null;

    /**
     * Creates the DAO on first use and shares it, as FolioDownload does.
     */
    public static Dao<FolioUpdate, String> getDao() throws SQLException {
        if (_dao == null) {
            _dao = _persistenceManager.createDao(FolioUpdate.class);
        }
        return _dao;
    }

    /**
     * Default constructor, needed for ORMLite.
     */
    FolioUpdate() {
        // intentionally empty
    }

    @Override
    public void postConstruct() {
        // Put into the DAO's cache first, so lookups of this id return this object
        if (this.getId() != null) {
            try {
                ((ModelObjectCache) getDao().getObjectCache()).silentPut(FolioUpdate.class, this.getId(), this);
            } catch (SQLException e) {
                DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem adding a FolioUpdate to the database cache");
            }
        }
        super.postConstruct();
    }

    @Override
    public Dao<FolioUpdate, String> getInternalDao() throws SQLException {
        return getDao();
    }

    /**
     * Runs after the manifest has updated the folio: it hides the folio from reading and queues
     * the sections the new manifest brought that are not queued yet.
     */
    @Override
    protected void preDownloadExtra() {
        if (_getFolio().isViewable()) {
            _getFolio().setViewable(_key, false);
        }
        for (Section section : _getFolio().getSections().values()) {
            if (!_getSectionQueue().contains(section) && !_getActiveSections().contains(section)) {
                addSection(section);
            }
        }
        super.preDownloadExtra();
    }

    @Override
    protected boolean shouldDownloadSection(Section section) {
        return section.getCurrentServerVersion() != -1 &&
                (!section.isInstalled() || section.getInstalledVersion() != section.getCurrentServerVersion());
    }

    @Override
    protected void downloadSection(Section section) {
        Operation<BaseSectionDownload.Progress> sectionUpdate = _operationFactory.createSectionUpdate(section);
        watchOperation(section);
        try {
            sectionUpdate.start(_executor);
        } catch (Operation.DoubleStartException e) {
            DpsLog.e(DpsLogCategory.DOWNLOAD, e);
        }
    }

    /**
     * After a successful section update the replaced parts are dropped: their files (for other
     * parts, the "TEMP_BACKUP" copy) unless a new part uses the same root, and their rows.
     */
    @Override
    protected void onSectionDownloadDone(Operation<BaseSectionDownload.Progress> operation) {
        if (!(operation instanceof SectionUpdate) || operation.getState() != OperationState.COMPLETED) {
            return;
        }
        SectionUpdate.SectionBackupInfo backupInfo = ((SectionUpdate) operation).getSectionBackupInfo();
        Set<File> newRoots = new HashSet<File>();
        for (FolioPart<?> part : backupInfo.getNewParts()) {
            if (part.getRoot() != null) {
                newRoots.add(part.getRoot());
            }
        }
        for (FolioPart<?> part : backupInfo.getOrphanedParts()) {
            File root = part.getRoot();
            if (root != null && !newRoots.contains(root)) {
                deleteRecursively(root);
            }
            try {
                part.unpersist();
            } catch (SQLException e) {
                DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to remove replaced part [%s]", part.getLocalStorageId());
            }
        }
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        if (!file.delete()) {
            DpsLog.w(DpsLogCategory.DOWNLOAD, "Unable to delete [%s]", file);
        }
    }

    // track methods: an update is reported as a download of the folio

    @Override
    protected void trackStartResume() {
        Folio folio = _getFolio();
        // Installed sections count as downloaded, so only the active sections tell a start
        if (_getActiveSections().isEmpty()) {
            _trackerService.trackFolioDownloadStarted(folio.getId(), folio.getIssueId(), PurchaseType.getPurchaseType(folio.getDownloadEntitlementType()), folio.getSubscriberId(), folio.getSubscriberType());
        } else {
            _trackerService.trackFolioDownloadResume(folio.getId());
        }
    }

    @Override
    protected void trackPaused() {
        _trackerService.trackFolioDownloadPause(_getFolio(), AnalyticsFolioDownloadPathingState.PAUSED_BY_USER);
    }

    @Override
    protected void trackPausedByAnotherDownload() {
        _trackerService.trackFolioDownloadPause(_getFolio(), AnalyticsFolioDownloadPathingState.PAUSED_BY_DOWNLOAD);
    }

    @Override
    protected void trackCancel() {
        _trackerService.trackFolioDownloadCancelled(_getFolio());
    }

    @Override
    protected void trackComplete() {
        Folio folio = _getFolio();
        _trackerService.trackFolioDownloadCompleted(folio.getId(), folio.getIssueId(), PurchaseType.getPurchaseType(folio.getDownloadEntitlementType()), folio.getSubscriberId(), folio.getSubscriberType());
    }

    @Override
    protected void trackFailure(Throwable e) {
        _trackerService.trackFolioDownloadFailed(_getFolio(), getErrorType(e));
    }

    @Override
    protected void trackRecoverableError(Throwable e) {
        _trackerService.trackFolioDownloadRecoverableError(_getFolio(), getErrorType(e));
    }

    private static AnalyticsFolioDownloadErrorType getErrorType(Throwable e) {
        if (e instanceof ViewerException) {
            switch (((ViewerException) e).getErrorCode()) {
            case NETWORK_UNAVAILABLE:
                return AnalyticsFolioDownloadErrorType.NETWORK_ERROR;
            case FULFILLMENT_ERROR:
            case INTERNAL_SERVER_ERROR:
            case PARSE_ERROR:
                return AnalyticsFolioDownloadErrorType.FULFILLMENT_ERROR;
            case SD_FILESYSTEM_ERROR:
            case NO_FREE_DISK_SPACE:
            case NOT_ENOUGH_SPACE_TO_DOWNLOAD:
                return AnalyticsFolioDownloadErrorType.DISK_ERROR;
            default:
                break;
            }
        }
        return AnalyticsFolioDownloadErrorType.VIEWER_ERROR;
    }
}
