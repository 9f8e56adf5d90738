package com.adobe.dpspub.engage.android.analytics;

import com.adobe.dpspub.engage.android.content.HtmlAssetView;
import com.adobe.dpspub.engage.android.content.IContent;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.folioview.controller.FolioViewUtils;
import com.adobe.dpspub.engage.android.model.Article;
import com.adobe.dpspub.engage.android.model.Folio;
import com.adobe.dpspub.engage.android.model.ScrollPosition;

import java.util.BitSet;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AnalyticsFolioController
{
    @Inject
    TrackerService _trackerService;
    @Inject
    FolioViewUtils _folioViewUtils;

    /**
     * -1 means no stack or screen is current.
     */
    private int _currentStackIndex = -1;
    private int _currentScreenIndex = -1;
    private Article _currentArticle = null;
    private BitSet _pagesViewedForCurrentArticle = null;
    /**
     * MAX_VALUE means the page count is unknown, which keeps end-of-article from firing.
     */
    private int _currentArticleNumberOfPages = Integer.MAX_VALUE;
    private HtmlAssetView _htmlView = null;
    /**
     * 0 means the view height is unknown and disables scroll-based page marking.
     */
    private int _htmlViewHeight = 0;
    private String _folioId = null;

    private void clearCurrentPosition()
    {
        _folioId = null;
        _currentStackIndex = -1;
        _currentScreenIndex = -1;
        _currentArticle = null;
        _pagesViewedForCurrentArticle = null;
        _currentArticleNumberOfPages = Integer.MAX_VALUE;
        _htmlViewHeight = 0;

        // Detaching first stops the old view from calling back into this controller.
        if (_htmlView != null) {
            _htmlView.detachAnalyticsContentTracker();
        }

        _htmlView = null;
    }

    private void updateFolioInformation(Folio folio)
    {
        // State resets only when a different folio arrives, so re-entering the same folio keeps
        // its progress.
        if (_folioId == null || !_folioId.equals(folio.getId())) {
            clearCurrentPosition();

            _folioId = folio.getId();

            _trackerService.setFolio(_folioId, folio.getIssueId(), PurchaseType.getPurchaseType(folio.getDownloadEntitlementType()), folio.getSubscriberId(), folio.getSubscriberType(),
                    folio.getSupportedOrientations());
        }
    }

    public void updateAnalyticsContentInformation(Article article, boolean isHtmlArticle, IContent content)
    {
        // Events are only tracked for the focused / active article
        Folio folio = article.getFolio();
        updateFolioInformation(folio);

        int index = article.getIndex();
        // Articles other than the focused one are ignored.
        if (index == folio.getScrollPosition().getFocusIndex()) {

            boolean updateArticle = (_currentStackIndex != index);

            if (updateArticle) {
                updateArticleInformation(index, isHtmlArticle, content, article, folio);
            }

            // Runs after updateArticleInformation, because it reads _currentArticle.
            updatePageInformation(updateArticle, isHtmlArticle, folio);
        }
    }

    private void updateArticleInformation(int articleIndex, boolean isHtmlArticle, IContent content, Article article, Folio folio)
    {
        // Detach current HTML view that's tracking the content
        if (_htmlView != null) {
            // Detaching here is required, because _htmlView may be replaced or cleared below.
            _htmlView.detachAnalyticsContentTracker();
        }

        // Notify tracker service of new content, so that the article event is tracked
        _trackerService.setArticleInformation(article.getTitle(), article.isAdvertisement(), articleIndex, _folioViewUtils.getCurrentArticleLayoutPolicy(article));

        // Update local variables
        _currentStackIndex = articleIndex;
        _currentArticle = article;

        if (isHtmlArticle) {
            processHtmlArticle(content);
        } else {
            _htmlView = null;
            _currentArticleNumberOfPages = _folioViewUtils.getCurrentArticleNumberOfPages(_currentArticle);
        }

        // A null bitset disables page marking for this article, which is logged.
        _pagesViewedForCurrentArticle = _currentArticle.getPagesViewed();
        if (_pagesViewedForCurrentArticle == null) {
            DpsLog.e(DpsLogCategory.ANALYTICS, "[Get Pages Viewed] Pages viewed bitset is null!");
        }
    }

    private void processHtmlArticle(IContent content)
    {
        if (content instanceof HtmlAssetView) {
            _htmlView = (HtmlAssetView) content;

            int contentHeight = _htmlView.getContentHeight();
            _htmlViewHeight = _htmlView.getHeight();

            if (contentHeight > 0 && _htmlViewHeight > 0) {
                // For example, content 2500 and view 1000 give ceil(2.5) = 3 pages.
                _currentArticleNumberOfPages = (int) Math.ceil((double) contentHeight / _htmlViewHeight);
            } else {
                _currentArticleNumberOfPages = Integer.MAX_VALUE;
                _htmlViewHeight = 0;
            }

            // Start tracking content height changes if content height is currently unknown
            _htmlView.setAnalyticsContentTracker(this, (contentHeight <= 0));
        } else {
            DpsLog.e(DpsLogCategory.ANALYTICS, "Article %d expected to be an HTML article, but the content was not HtmlAssetView!", _currentStackIndex);
            _htmlView = null;
        }
    }

    public void htmlContentHeightUpdated(int contentHeight, int viewHeight)
    {
        _htmlViewHeight = viewHeight;

        // Since it was previously not known how many pages this article had, now we're sure
        _currentArticleNumberOfPages = (int) Math.ceil((double) contentHeight / _htmlViewHeight);

        // Check to see if old scroll position has changed page
        markPageViewedForHtmlContent(_htmlView.getScrollY());
    }

    /**
     * For example, with a view height of 1000 and 3 pages, scrollY 1600 gives 1.6, which rounds to
     * page 2. Pages past the count are ignored.
     */
    public void markPageViewedForHtmlContent(int scrollY)
    {
        if (_htmlViewHeight != 0) {
            float scrollHeight = ((float) scrollY) / _htmlViewHeight;
            int scrollPage = Math.round(scrollHeight);
            if (scrollPage <= _currentArticleNumberOfPages - 1) {
                markPageViewed(scrollPage);

                // Also mark the last page as viewed once scrolled a little past the start of the second-last page
                if (scrollHeight > scrollPage && Math.ceil(scrollHeight) == _currentArticleNumberOfPages - 1)
                    markPageViewed(_currentArticleNumberOfPages - 1);
            }
        }
    }

    private void updatePageInformation(boolean articleChanged, boolean isHtmlArticle, Folio folio)
    {
        boolean isSmoothscrolled = _folioViewUtils.isCurrentArticleSmoothscrolling(_currentArticle);
        ScrollPosition scrollPosition = _currentArticle.getScrollPosition();
        // Smooth-scrolling articles report a single screen, index 0, to the tracker, but the real
        // focus index is still marked below.
        int scrollIndex = isSmoothscrolled ? 0 : scrollPosition.getFocusIndex();

        if (articleChanged || _currentScreenIndex != scrollIndex) {
            // Notify tracker service of new page information, so that the page event is tracked
            _trackerService.trackFolioContentView(scrollIndex);
            _currentScreenIndex = scrollIndex;
        }

        if (!isHtmlArticle) {
            markPageViewed(scrollPosition.getFocusIndex());

            // For smooth-scrolling articles, mark the last page as viewed once it becomes visible
            if (isSmoothscrolled && scrollPosition.getLastIndex() == _currentArticleNumberOfPages - 1) {
                markPageViewed(_currentArticleNumberOfPages - 1);
            }
        } else if (_htmlView != null) {
            markPageViewedForHtmlContent(_htmlView.getScrollY());
        }
    }

    private void markPageViewed(int pageIndex)
    {
        if (_pagesViewedForCurrentArticle == null) {
            DpsLog.e(DpsLogCategory.ANALYTICS, "Pages viewed bitset is null!");
            return;
        }

        // Only a first view of a page updates the article and checks for completion, so repeat
        // views add nothing.
        if (!_pagesViewedForCurrentArticle.get(pageIndex)) {
            // Update local bitset if page is not already marked as viewed
            _pagesViewedForCurrentArticle.set(pageIndex);
            _currentArticle.pagesViewedWasModified();

            // Check to see if we have completed the article
            trackEndOfArticleIfNecessary();
        }
    }

    private void trackEndOfArticleIfNecessary()
    {
        if (_pagesViewedForCurrentArticle == null) {
            DpsLog.e(DpsLogCategory.ANALYTICS, "[End of Article] Pages viewed bitset is null!");
            return;
        }

        // For example, 3 pages with bits 0, 1 and 2 set give 3, which reaches the count.
        int index = _pagesViewedForCurrentArticle.nextClearBit(0);
        if (index >= _currentArticleNumberOfPages) { // End of article will be reached if there are no clear bits left
            _trackerService.trackFolioEndOfArticleReached();
        }
    }

    public void notifyOfRemovingFolio()
    {
        // Do not want to clear if Folio View is removed because of activity recreation due to change of configuration (e.g. change orientation)
        if (!_trackerService.isFolioActivityRecreatedDueToChangingConfiguration()) {
            DpsLog.d(DpsLogCategory.ANALYTICS, "Clearing current article information as folio view is exited.");
            clearCurrentPosition();
        }
    }
}
