/*
 * Downloads a folio section by section, starting a SectionDownload operation for each section not
 * yet installed, and lets a reader push an article ahead in the queue. Until pre-download ends,
 * requests to prioritize articles are queued; preDownloadExtra switches the progress to
 * DOWNLOADING and replays them onto the first active section's download. After that,
 * prioritizeArticle sends requests straight to the active SectionDownload that holds the article's
 * section. When a watched section's priority download signals it is done, the folio is marked
 * viewable and saved on the background executor. The tracking overrides turn start, resume,
 * completion, failure, cancel and pause into analytics events, mapping error codes to analytics
 * error types.
 */
package com.adobe.dpspub.engage.android.library.operation;

import com.adobe.dpspub.engage.android.ViewerException;
import com.adobe.dpspub.engage.android.ViewerExceptionCode;
import com.adobe.dpspub.engage.android.analytics.AnalyticsFolioDownloadErrorType;
import com.adobe.dpspub.engage.android.analytics.AnalyticsFolioDownloadPathingState;
import com.adobe.dpspub.engage.android.analytics.PurchaseType;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.library.operation.exceptions.FolioDownloadException;
import com.adobe.dpspub.engage.android.library.operation.exceptions.ManifestRetrievalFailedException;
import com.adobe.dpspub.engage.android.library.operation.exceptions.MetadataRetrievalFailedException;
import com.adobe.dpspub.engage.android.library.operation.exceptions.SectionDownloadException;
import com.adobe.dpspub.engage.android.model.Article;
import com.adobe.dpspub.engage.android.model.Folio;
import com.adobe.dpspub.engage.android.model.Section;
import com.adobe.dpspub.engage.android.persistence.ModelObjectCache;
import com.adobe.dpspub.engage.android.signal.Signal;
import com.google.common.base.MoreObjects;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayDeque;

/**
 * The progress states of a FolioDownload ({@link FolioDownloadProgress.State}):<br>
 *
 *<p>
 * <ul>
 * <li> QUOTA_PENDING
 * <li> QUOTA
 * <li> ENTITLEMENT
 * <li> METADATA
 * <li> DOWNLOADING - sections are being downloaded
 * <li> NONCE
 * <li> COMPLETED
 * </ul>
 *</p>
 */
@DatabaseTable
public class FolioDownload extends BaseFolioDownload<FolioDownload> {
    
    // -------------------------------------------------
    // Instance Data                
    // -------------------------------------------------
        
    private  Article  _lastPrioratized                 = null;
    
    //array for pending prioritize request   
    private ArrayDeque<Article> _pendingPrioritizedArticleQueue = new ArrayDeque<Article>();
    
    /**
     * Added with addOnce to each watched SectionDownload, so each one fires it at most once. The
     * folio goes into a final local so the task saves that same instance, and the save runs on the
     * executor rather than on the thread dispatching the signal.
     */
    private Signal.Handler<Void> _priorityDownloadDoneSignalHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void ignore) {
            if (!_getFolio().isViewable()){
                _getFolio().setViewable(_key, true);
                
                final Folio folioToPersist = _getFolio();
                Runnable persistTask =  new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A failed save is only logged; the folio stays viewable in memory.
                            folioToPersist.persist();
                        } catch (SQLException sqlE) {
                            DpsLog.e(DpsLogCategory.DATABASE, sqlE, "Error when trying to persist folio [%s] to database", folioToPersist);
                        }
                    }
                };
                
                _executor.execute(persistTask);
            }
        }
    };

    // -------------------------------------------------
    // Static Data
    // -------------------------------------------------
    
    private static Dao<FolioDownload, String> _dao = null;

    /**
     * Builds the DAO on first use and shares it among all instances.
     */
    public static Dao<FolioDownload, String> getDao() throws SQLException {
        if (_dao == null) {
            _dao = _persistenceManager.createDao(FolioDownload.class);
        }

        return _dao;
    }

    // -------------------------------------------------
    // Overrides Operation
    // -------------------------------------------------

    @Override
    public void postConstruct() {
    	// Only an instance that already has an id is put in the DAO's object cache under that id,
    	// before the base setup runs.
    	if (this.getId() != null) {
	    	try {
	    		((ModelObjectCache) getDao().getObjectCache()).silentPut(FolioDownload.class, this.getId(), this);
	    	} catch (SQLException sqlE) {
	    		DpsLog.e(DpsLogCategory.DATABASE, "The was a problem adding a FolioDownload to the database cache", sqlE);
	    	}
    	}
    	// Base setup runs after the cache entry is in place.
    	super.postConstruct();
    }
    
    // -------------------------------------------------
    // Basic Operation/FolioDownload
    // -------------------------------------------------

    /**
     * @param article the article in question
     * @return true if ready, false if not ready
     */
    public boolean prioritizeArticle(Article article) {
        // Repeating the last prioritized article returns true with no work; a folio that is not
        // viewable yet returns false.
        if (article == _lastPrioratized)
            return true;
        
        if (!_getFolio().isViewable())
            return false;
        
        // The direct path needs pre-download finished, the article's section active, and that
        // section's current operation an active SectionDownload.
        if (_preDownloadComplete){
            Section appropriateSection = article.getSection();
            if (_getActiveSections().contains(appropriateSection)){
                Operation parentOperation = appropriateSection.getCurrentStateChangingOperation();
                
                if (parentOperation instanceof SectionDownload && parentOperation.isActive()){
                    _lastPrioratized = article;
                    ((SectionDownload) parentOperation).reprioritizeArticle(article);
                    return true;
                }
            }
        }
        
        // Any other case queues the article and still returns true, since preDownloadExtra will
        // replay the queue.
        synchronized (_pendingPrioritizedArticleQueue) {
            // Remove-then-add moves a repeated request to the tail, so each article is queued
            // once, in order of its latest request. Example: queue [A, B], request A, queue
            // becomes [B, A].
            _pendingPrioritizedArticleQueue.remove(article);
            _pendingPrioritizedArticleQueue.add(article);
        }
        
        return true;
    }
    @Override
    public Dao<FolioDownload, String> getInternalDao() throws SQLException {
        // Hands the base class the shared static DAO.
        return getDao();
    }

    @Override
    protected void preDownloadExtra()
    {
        //mark pre-download done and apply the article prioritizations requested so far

        updateProgressState(FolioDownloadProgress.State.DOWNLOADING);
        // From here on prioritizeArticle can take its direct path instead of queuing.
        _preDownloadComplete = true;
        
        //Prioritize pendingPrioritize operation
        if (_getActiveSections().size() > 0){
            // Only the first element of the active section set receives the queued articles; which
            // one that is follows the set's iteration order.
            SectionDownload sectionToBePrioritized = (SectionDownload)((Section)_getActiveSections().toArray()[0]).getCurrentStateChangingOperation();
            prioritizePendingArticles(sectionToBePrioritized);
        }
    }

    @Override
    protected boolean shouldDownloadSection(Section section)
    {
        // Sections already installed are skipped.
        return !section.isInstalled();
    }

    @Override
    protected void downloadSection(Section section)
    {
        Operation<BaseSectionDownload.Progress> sectionDownload = _operationFactory.createSectionDownload(section);
        // Watching before start() attaches the handlers before the operation runs on the executor.
        watchOperation(section);
        try {
            sectionDownload.start(_executor);
        } catch (Operation.DoubleStartException e) {
            // A double start is logged and not rethrown.
            DpsLog.e(DpsLogCategory.DISTRIBUTION, e);
        }
    }
    
    @Override
    protected void watchOperation(Section section) {
        super.watchOperation(section);
        
        //listen for the priority download of an active section download
        
        Operation currentOp = section.getCurrentStateChangingOperation();
        // Only SectionDownload operations get the priority-done handler; other operations get only
        // the base class's watching.
        if (currentOp instanceof SectionDownload){
            ((SectionDownload)currentOp).getPriorityDownloadDoneSignal().addOnce(_priorityDownloadDoneSignalHandler);
        }
    }
    
    /**
     * Nothing extra to do when each section finishes.
     */
    @Override
    protected void onSectionDownloadDone(Operation<BaseSectionDownload.Progress> operation)
    {
    }
    /**
     * This will prioritize the articles that where called to be prioritize while folio wasn't ready
     * only called in preDownload stage
     */
    private void prioritizePendingArticles(SectionDownload sectionDownload){
    	synchronized (_pendingPrioritizedArticleQueue) {
            // Articles are replayed in queue order, so the most recent request is reprioritized
            // last and becomes _lastPrioratized. Example: [B, A] reprioritizes B, then A, and
            // leaves A as last.
            if (!_pendingPrioritizedArticleQueue.isEmpty() && sectionDownload != null) {
                for (Article article : _pendingPrioritizedArticleQueue)
                    sectionDownload.reprioritizeArticle(article);
                
                _lastPrioratized = _pendingPrioritizedArticleQueue.getLast();
            }
            // The queue is emptied even when sectionDownload is null, so queued requests are
            // dropped in that case.
            _pendingPrioritizedArticleQueue.clear();
        }
	}
    
    @Override
    protected void trackStartResume() {
    	Folio folio = _getFolio();
    	// No active sections and zero bytes counts as a fresh start; anything else is a resume.
    	if (_getActiveSections().isEmpty() && _progress.getBytesDownloaded() == 0) {
            PurchaseType purchaseType = PurchaseType.calculateDownloadEntitlementType(folio);
            // The entitlement type is saved on the folio so trackComplete can read it back later.
            folio.setDownloadEntitlementType(_key, purchaseType.getViewerPurchaseTypeNotation());
            _trackerService.trackFolioDownloadStarted(folio.getId(), folio.getIssueId(), purchaseType, folio.getSubscriberId(), folio.getSubscriberType());
        } else {
            _trackerService.trackFolioDownloadResume(folio.getId());
        }
    }
    
    @Override
    protected void trackComplete() {
    	Folio folio = _getFolio();
        // Reads back the entitlement notation saved in trackStartResume.
        _trackerService.trackFolioDownloadCompleted(folio.getId(), folio.getIssueId(), PurchaseType.getPurchaseType(folio.getDownloadEntitlementType()), folio.getSubscriberId(), folio.getSubscriberType());    	
    }
    
    @Override
    protected void trackFailure(Throwable e) {
    	// Only metadata and manifest failures are split by error code; every other failure counts
    	// as a viewer error.
    	if ((e instanceof MetadataRetrievalFailedException)||(e instanceof ManifestRetrievalFailedException)) {
			ViewerException ve = (ViewerException)e;
			ViewerExceptionCode errorCode = ve.getErrorCode();

			if (errorCode == ViewerExceptionCode.NETWORK_UNAVAILABLE) {
				_trackerService.trackFolioDownloadFailed(_getFolio(), AnalyticsFolioDownloadErrorType.NETWORK_ERROR);
			} else if ((errorCode == ViewerExceptionCode.INTERNAL_SERVER_ERROR)||
					   (errorCode == ViewerExceptionCode.PARSE_ERROR)) {
				_trackerService.trackFolioDownloadFailed(_getFolio(), AnalyticsFolioDownloadErrorType.FULFILLMENT_ERROR);
			} else {
	            _trackerService.trackFolioDownloadFailed(_getFolio(), AnalyticsFolioDownloadErrorType.VIEWER_ERROR);				
			}
		} else {
			_trackerService.trackFolioDownloadFailed(_getFolio(), AnalyticsFolioDownloadErrorType.VIEWER_ERROR);
		}
    }
    
    @Override
    protected void trackCancel() {
    	// A cancel is reported only if something had started: an active section or some bytes
    	// downloaded.
    	if ((!_getActiveSections().isEmpty())||(getProgress().getBytesDownloaded() > 0)) {
    		_trackerService.trackFolioDownloadCancelled(_getFolio());
    	}
    }
    
    @Override
    protected void trackRecoverableError(Throwable e) {
        AnalyticsFolioDownloadErrorType errorType = null;

        // Section errors map code by code; both disk-related codes become DISK_ERROR.
        if (e instanceof SectionDownloadException) {
            SectionDownloadException ex = (SectionDownloadException) e;
            ViewerExceptionCode errorCode = ex.getErrorCode();

            switch (errorCode) {
            case NETWORK_UNAVAILABLE:
                errorType = AnalyticsFolioDownloadErrorType.NETWORK_ERROR;
                break;
            case UNKNOWN_ERROR:
                errorType = AnalyticsFolioDownloadErrorType.VIEWER_ERROR;
                break;
            case FULFILLMENT_ERROR:
                errorType = AnalyticsFolioDownloadErrorType.FULFILLMENT_ERROR;
                break;
            case SD_FILESYSTEM_ERROR:
            case NO_FREE_DISK_SPACE:
                errorType = AnalyticsFolioDownloadErrorType.DISK_ERROR;
                break;
            default:
                errorType = AnalyticsFolioDownloadErrorType.VIEWER_ERROR;
                break;
            }
        } else if (e instanceof FolioDownloadException){
        	FolioDownloadException ex = (FolioDownloadException) e;
        	ViewerExceptionCode errorCode = ex.getErrorCode();
        	
			// Among folio download errors only this code is reported; the rest return without
			// tracking.
			if (errorCode == ViewerExceptionCode.DOWNLOAD_COMPLETE_NOT_ACCEPTED) {
	            errorType = AnalyticsFolioDownloadErrorType.VIEWER_ERROR;
	        } else {
	        	return;
			}
		}
        // Other exception types leave errorType null, so they are reported as VIEWER_ERROR.
        errorType = MoreObjects.firstNonNull(errorType, AnalyticsFolioDownloadErrorType.VIEWER_ERROR);
        _trackerService.trackFolioDownloadRecoverableError(this.getFolio(), errorType);
    }
    
    @Override
    protected void trackPaused() {
        // The two pause trackers differ only in the reason: paused by the user here, by another
        // download below.
        _trackerService.trackFolioDownloadPause(_getFolio(), AnalyticsFolioDownloadPathingState.PAUSED_BY_USER);
    }
    
    @Override
    protected void trackPausedByAnotherDownload() {
        _trackerService.trackFolioDownloadPause(_getFolio(), AnalyticsFolioDownloadPathingState.PAUSED_BY_DOWNLOAD);
    }
    
}
