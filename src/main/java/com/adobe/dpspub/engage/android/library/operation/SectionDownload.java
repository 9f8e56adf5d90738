package com.adobe.dpspub.engage.android.library.operation;

import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.model.Article;
import com.adobe.dpspub.engage.android.model.FolioPart;
import com.adobe.dpspub.engage.android.model.OtherFolioPart;
import com.adobe.dpspub.engage.android.model.vo.DownloadPriority;
import com.adobe.dpspub.engage.android.persistence.ModelObjectCache;
import com.adobe.dpspub.engage.android.persistence.Persistable;
import com.adobe.dpspub.engage.android.persistence.PostConstruct;
import com.adobe.dpspub.engage.android.signal.SignalFactory;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

/**
 * This class defines how new downloads (and re-downloads) take place.
 *
 * @see BaseSectionDownload
 */
@DatabaseTable
public class SectionDownload extends BaseSectionDownload<SectionDownload> implements Persistable, PostConstruct  {

    /**
     * Created on the first getDao call and then shared by every SectionDownload instance.
     */
    private static Dao<SectionDownload, String> _dao = null;
    private SignalFactory.SignalImpl<Void> _highPriorityDoneSignal;
    /**
     * Set by preDownloadSection when a high-priority part is pending. Cleared before dispatch, so
     * the done signal fires at most once per download pass.
     */
    private boolean _shouldNotifyHighPriorityDone = false;


    /**
     * get the dao that this model class works with
     *
     * @return Dao instance for this model object
     * @throws java.sql.SQLException
     */
    public static Dao<SectionDownload, String> getDao() throws SQLException {
        if(_dao == null) {
            _dao = _persistenceManager.createDao(SectionDownload.class);
        }
        return _dao;
    }

    /**
     * Dispatches the high priority done signal once no high priority part is left to download.
     */
    @Override
    protected void notifyOthersPartDone() {
            // The flag is cleared before dispatching, so a listener that causes another part to
            // finish cannot make the signal fire twice.
            if(_shouldNotifyHighPriorityDone && hasHighPriorityPart() == false) {
                _shouldNotifyHighPriorityDone = false;
                _highPriorityDoneSignal.dispatch(null);
            }
        }


    /**
     * Default constructor, needed for ORMLite.
     */
    SectionDownload() {
        // intentionally empty
    }

    /**
     * Change the priority of a specific Article download
     *
     * @param p_articleToPrioritize Article to be prioritized
     */
    boolean reprioritizeArticle(Article p_articleToPrioritize) {
        // Returns false without touching the queues while the folio is not yet viewable.
        if (!_getSection().getFolio().isViewable()) {
            // we haven't gotten enough parts down to make the issue viewable so re-prioritization doesn't make sense
            return false;
        }

        // An article that is already installed, or already at the head of the queue, needs no
        // reordering and counts as success.
        if (p_articleToPrioritize.isInstalled() || _downloadQueue.peek() == p_articleToPrioritize) {
            // our work here is done
            return true;
        }

        // otherwise, prioritize this one over all the others
        _prioritizedArticle = p_articleToPrioritize;

        // Every active download except the priority article is suspended. The priority article
        // stays active only if its operation is neither cancelled nor suspended.
        synchronized(_activeDownloads) {
            boolean mustAddPriorityArticleBackIntoDownloads = false;
            for(FolioPart part : _activeDownloads) {
                Operation partDownloadOperation = part.getCurrentStateChangingOperation();
                if (part.equals(p_articleToPrioritize) && partDownloadOperation != null && !partDownloadOperation.isCancelled() &&
                        !partDownloadOperation.isSuspended()) {
                    mustAddPriorityArticleBackIntoDownloads = true;
                } else if (partDownloadOperation != null) {
                    partDownloadOperation.suspend();
                }
            }
            _activeDownloads.clear();

            // add our priority article back in to the active downloads if it was already being downloaded
            if (mustAddPriorityArticleBackIntoDownloads) {
                // A kept priority article whose operation is not active is resumed before it goes
                // back into the active set.
                if (p_articleToPrioritize.getCurrentStateChangingOperation().isActive() == false) {
                    p_articleToPrioritize.getCurrentStateChangingOperation().resume();
                }
                _activeDownloads.add(p_articleToPrioritize);
            }
        }

        // Locks are taken in the order _activeDownloads then _downloadQueue, the same order
        // preDownloadSection uses. Keep that order so the two cannot deadlock.
        synchronized(_activeDownloads) {
            synchronized(_downloadQueue) {
                setState(OperationState.PAUSED); // pause us so we don't end up "auto starting" one of the suspended operations

                _downloadQueue.clear(); // make sure we don't start downloading anything else other than the priority article

                // add all the other parts back in to the downloadQueue except for the activeDownloads
                for (FolioPart part : getSection().getPartsMap().values()) {
                    // Suspended parts go back into the queue here, so they restart later, after
                    // the priority article.
                    if (part.isInstalled() == false && _activeDownloads.contains(part) == false) {
                        _downloadQueue.add(part);
                    }
                }
            }
        }

        // only allow 1 simultaneous download, then start downloading again
        NUM_SIMULTANEOUS_PART_DOWNLOADS = 1;
        // Resumes from the PAUSED state set above, with only one part download allowed at a time.
        resume();
        return true;

    }

    /**
     * Only an object that already has an id goes into the object cache. A cache failure is only
     * logged. The done signal is created after super.postConstruct, so
     * getPriorityDownloadDoneSignal returns null before then.
     */
    @Override
    public void postConstruct() {

        // add this newly-create (or existing) object into the ORMLite cache
        if (this.getId() != null) {
            try {
                ModelObjectCache cache = (ModelObjectCache) getDao().getObjectCache();
                cache.silentPut(SectionDownload.class, this.getId(), this);
            } catch (SQLException e) {
                DpsLog.e(DpsLogCategory.DATABASE, "The was a problem adding a SectionDownload to the database cache", e);
            }
        }
        super.postConstruct();

        _highPriorityDoneSignal = _signalFactory.createSignal();

    }

    /**
     * @return SignalImpl<Void> signal to dispatch when the high priority parts are done.
     */
    public SignalFactory.SignalImpl<Void> getPriorityDownloadDoneSignal() {
        return _highPriorityDoneSignal;
    }

    @Override
    public Dao<SectionDownload, String> getInternalDao() throws SQLException {
        return getDao();
    }

    @Override
    protected void preDownloadSection() {
        try {

            // If persisting throws, setInstalledVersion and the queue rebuild are skipped, and
            // only a log entry remains.
            persist();
            _getSection().setInstalledVersion(_key, _getSection().getCurrentServerVersion());

            synchronized(_activeDownloads) {
                synchronized(_downloadQueue) {
                    _downloadQueue.clear(); // make sure we're starting from scratch
                    for (FolioPart part : getSection().getPartsMap().values()) {
                        if (part.isInstalled() == false && _activeDownloads.contains(part) == false) {
                            _downloadQueue.add(part);
                        }
                    }

                    // check to see if we have a high priority article/part, and we should tell someone we're done with it...
                    _shouldNotifyHighPriorityDone = hasHighPriorityPart();
                }
            }
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DOWNLOAD, "SQLException in SectionDownload.preDownloadSection, err=%s", e.toString());
        }
    }

    /**
     * True if any active download is high priority. Otherwise only the head of the queue is
     * checked, so a high-priority part further back is not counted. The two locks are taken one
     * after the other, never nested.
     */
    private boolean hasHighPriorityPart() {
        synchronized(_activeDownloads) {
            for(FolioPart<?> part : _activeDownloads) {
                if (isHighPriorityPart(part)) {
                    return true;
                }
            }
        }

        synchronized(_downloadQueue) {
            FolioPart<?> highestPriorityPart = _getDownloadQueue().peek();
            if (highestPriorityPart != null) {
                return isHighPriorityPart(highestPriorityPart);
            }
        }
        return false;
    }

    // high priority is a part with HIGH download priority, an OtherFolioPart or an article w/ index 0.
    private boolean isHighPriorityPart(FolioPart<?> p_part) {
        // equals is called on the part's priority, so a part whose getDownloadPriority returns
        // null throws here.
        return p_part.getDownloadPriority().equals(DownloadPriority.HIGH) || (p_part instanceof OtherFolioPart) ||
                (p_part instanceof Article && ((Article) p_part).getIndex() == 0);
    }

}
