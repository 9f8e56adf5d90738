package com.adobe.dpspub.engage.android.folioview.controller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.adobe.dpspub.engage.android.InAppBrowserActivity;
import com.adobe.dpspub.engage.android.LibraryActivity;
import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.foliomodel.Dimension;
import com.adobe.dpspub.engage.android.foliomodel.LayoutType;
import com.adobe.dpspub.engage.android.folioview.FolioActivity;
import com.adobe.dpspub.engage.android.model.Article;
import com.adobe.dpspub.engage.android.model.Folio;
import com.adobe.dpspub.engage.android.model.ScrollPosition;
import com.adobe.dpspub.engage.android.signal.Signal;
import com.adobe.dpspub.engage.android.signal.SignalFactory;
import com.adobe.dpspub.engage.android.utils.ExternalIntentHandler;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Moves the reader between articles and pages of the current folio, keeps the back stack of
 * reading positions, and leaves the folio for the library, other folios and links.
 * <p>
 * Positions are set on the model (the folio's and the articles' scroll positions); the view
 * controllers follow them.
 */
@Singleton
public class NavigationController {

    /**
     * Options of {@link NavigationController#setFolioPosition(Article, SetFolioPositionOptions)}.
     */
    public enum SetFolioPositionOptions {
        /**
         * Also moves the article to its beginning.
         */
        RESET_ARTICLE_POSITION
    }

    /**
     * The first or the last page of an article.
     */
    public enum ArticleBoundary {
        FIRST, LAST
    }

    private final FolioViewUtils _folioViewUtils;
    private final ExternalIntentHandler _externalIntentHandler;
    private final SignalFactory _signalFactory;

    private final SignalFactory.SignalImpl<Void> _newPositionSavedSignal;
    private final SignalFactory.SignalImpl<Void> _navigatedBackSignal;

    private Folio _currentFolio = null;

    /**
     * The back stack of the current folio; kept as long as the same folio is shown.
     */
    private FolioBackStackManager _backStackManager = null;

    /**
     * Pass the current back stack's signals on to this controller's listeners, which stay the same
     * across folios.
     */
    private final Signal.Handler<Void> _newPositionSavedHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void nothing) {
            _newPositionSavedSignal.dispatch(null);
        }
    };

    private final Signal.Handler<Void> _navigatedBackHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void nothing) {
            _navigatedBackSignal.dispatch(null);
        }
    };

    @Inject
    public NavigationController(FolioViewUtils folioViewUtils, ExternalIntentHandler externalIntentHandler,
                                SignalFactory signalFactory) {
        _folioViewUtils = folioViewUtils;
        _externalIntentHandler = externalIntentHandler;
        _signalFactory = signalFactory;
        _newPositionSavedSignal = signalFactory.createSignal();
        _navigatedBackSignal = signalFactory.createSignal();
    }

    /**
     * Sets the folio being read. A new folio gets a new back stack.
     */
    public void setCurrentFolio(Folio folio) {
        if (folio != _currentFolio) {
            if (_backStackManager != null) {
                _backStackManager.getNewPositionSavedSignal().remove(_newPositionSavedHandler);
                _backStackManager.getNavigatedBackSignal().remove(_navigatedBackHandler);
                _backStackManager = null;
            }
            _currentFolio = folio;
            if (folio != null) {
                _backStackManager = new FolioBackStackManager(folio, _signalFactory, _folioViewUtils);
                _backStackManager.getNewPositionSavedSignal().add(_newPositionSavedHandler);
                _backStackManager.getNavigatedBackSignal().add(_navigatedBackHandler);
            }
        }
    }

    /**
     * Dispatched when a reading position was saved and there is an earlier one to go back to.
     */
    public Signal<Void> getNewPositionSavedSignal() {
        return _newPositionSavedSignal;
    }

    /**
     * Dispatched after going back to a saved reading position.
     */
    public Signal<Void> getNavigatedBackSignal() {
        return _navigatedBackSignal;
    }

    public boolean canGoToPreviousReadingPosition() {
        return _backStackManager != null && _backStackManager.canGoToPreviousReadingPosition();
    }

    /**
     * Goes back to the previous saved reading position, if there is one.
     */
    public void goToLastSavedPosition() {
        if (_backStackManager != null) {
            _backStackManager.goBackToLastSavedLocation();
        }
    }

    /**
     * Brings the library to the front.
     */
    public void gotoLibrary() {
        Activity activity = MainApplication.getCurrentActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, LibraryActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(intent);
        } else {
            DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot go to the library because the currentActivity is null");
        }
    }

    /**
     * Makes the given article the focus article of its folio. Positions count along the folio's
     * article list, which runs backwards for a right-binding folio.
     */
    public void setFolioPosition(Article article) {
        Folio folio = article.getFolio();
        int index = folio.getArticles().indexOf(article);
        Dimension folioDimension = _folioViewUtils.getCurrentFolioDimensions(folio);
        folio.setScrollPosition(new ScrollPosition(folioDimension.width * index, index, index, index), this, true);
    }

    public void setFolioPosition(Article article, SetFolioPositionOptions options) {
        if (options == SetFolioPositionOptions.RESET_ARTICLE_POSITION) {
            // The beginning of a horizontal article in a right-binding folio is its last page.
            boolean startsAtEnd = article.getFolio().isRightBinding()
                    && _folioViewUtils.getCurrentArticleLayoutPolicy(article) == LayoutType.HORIZONTAL;
            setArticlePosition(article, startsAtEnd ? ArticleBoundary.LAST : ArticleBoundary.FIRST);
        }
        setFolioPosition(article);
    }

    /**
     * Moves the article to its first or last page.
     */
    public void setArticlePosition(Article article, ArticleBoundary boundary) {
        int pages = _folioViewUtils.getCurrentArticleNumberOfPages(article);
        setArticlePage(article, boundary == ArticleBoundary.LAST ? pages - 1 : 0);
    }

    /**
     * Handles a navto URI: navto://&lt;article id&gt;[#&lt;page index&gt;] shows that article of the
     * current folio, at the given page or at its beginning.
     */
    public void handleNavToUri(Uri uri) {
        Article article = findArticle(uri.getHost());
        if (article == null) {
            DpsLog.w(DpsLogCategory.FOLIO_CONTROLLER, "No article for navto uri %s", uri);
            return;
        }
        Integer page = parsePage(uri.getFragment());
        if (page != null) {
            setArticlePage(article, page);
            setFolioPosition(article);
        } else {
            setFolioPosition(article, SetFolioPositionOptions.RESET_ARTICLE_POSITION);
        }
    }

    /**
     * Handles a goto URI: goto://&lt;folio id&gt; opens that folio of the library in the reader;
     * the current folio's id is handled like a navto URI of the current folio
     * (goto://&lt;folio id&gt;/&lt;article id&gt;[#&lt;page index&gt;]).
     */
    public void handleGoToUri(Uri uri) {
        String folioId = uri.getHost();
        if (_currentFolio != null && _currentFolio.getId().equals(folioId)) {
            String path = uri.getPath();
            if (path != null && path.length() > 1) {
                String fragment = uri.getFragment();
                handleNavToUri(Uri.parse("navto://" + path.substring(1) + (fragment != null ? "#" + fragment : "")));
            }
            return;
        }
        Activity activity = MainApplication.getCurrentActivity();
        if (activity != null && folioId != null) {
            Intent intent = new Intent(activity, FolioActivity.class);
            intent.putExtra("folioId", folioId);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(intent);
        } else {
            DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot handle goto uri %s", uri);
        }
    }

    /**
     * Opens a link: in the in-app browser when openInApp is set, otherwise in another app.
     */
    public void handleUri(Uri uri, boolean openInApp) {
        if (openInApp) {
            Activity activity = MainApplication.getCurrentActivity();
            if (activity != null) {
                Intent intent = new Intent(activity, InAppBrowserActivity.class);
                intent.putExtra("url", uri.toString());
                activity.startActivity(intent);
            } else {
                DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot open %s because the currentActivity is null", uri);
            }
        } else if (!_externalIntentHandler.handleUri(uri)) {
            DpsLog.w(DpsLogCategory.ACTIVITY, "No application handles %s", uri);
        }
    }

    /**
     * Moves the article to the given page (clamped to its pages): the page's offset on the
     * article's scrolling axis, and the page as first, last and focus index.
     */
    private void setArticlePage(Article article, int page) {
        int pages = _folioViewUtils.getCurrentArticleNumberOfPages(article);
        int index = Math.max(0, Math.min(page, pages - 1));
        Dimension folioDimension = _folioViewUtils.getCurrentFolioDimensions(article.getFolio());
        int pageSize = _folioViewUtils.getCurrentArticleLayoutPolicy(article) == LayoutType.HORIZONTAL
                ? folioDimension.width : folioDimension.height;
        article.setScrollPosition(new ScrollPosition(pageSize * index, index, index, index), this, true);
    }

    private Article findArticle(String id) {
        if (_currentFolio != null && id != null) {
            for (Article article : _currentFolio.getArticles()) {
                if (id.equals(article.getId())) {
                    return article;
                }
            }
        }
        return null;
    }

    private static Integer parsePage(String fragment) {
        if (fragment != null) {
            try {
                return Integer.parseInt(fragment);
            } catch (NumberFormatException e) {
                // not a page index
            }
        }
        return null;
    }
}
