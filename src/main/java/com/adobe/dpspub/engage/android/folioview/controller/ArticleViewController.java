package com.adobe.dpspub.engage.android.folioview.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.R;
import com.adobe.dpspub.engage.android.content.MemoryManager;
import com.adobe.dpspub.engage.android.content.delegates.IContentLifecycle;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.foliomodel.Dimension;
import com.adobe.dpspub.engage.android.foliomodel.LayoutType;
import com.adobe.dpspub.engage.android.folioview.view.ArticleInfoView;
import com.adobe.dpspub.engage.android.folioview.view.ArticleView;
import com.adobe.dpspub.engage.android.model.Article;
import com.adobe.dpspub.engage.android.model.PropertyChange;
import com.adobe.dpspub.engage.android.model.ScrollPosition;
import com.adobe.dpspub.engage.android.signal.Signal;
import com.adobe.dpspub.engage.android.utils.concurrent.ThreadUtils;
import com.adobe.dpspub.engage.android.utils.factories.ViewFactory;

import java.util.List;

import javax.inject.Inject;

/**
 * Controller for a single article. It does not take care of touch gesture and scrolling, just displaying the view.
 */
public class ArticleViewController {
    @Inject
    ViewControllerFactory _controllerFactory;
    @Inject ViewFactory _viewFactory;
    @Inject
    FolioViewUtils _folioViewUtils;

    @Inject
    ThreadUtils _threadUtils;

    @Inject
    MemoryManager _memoryManager;

    @Inject
    NavigationController _navController;

    private Article _article = null;
    private int _index = -1;
    private Context _context = null;

    private ArticleInfoView _articleInfoView;
    // Link to the child content view controller used to display the article's content.
    private ArticleContentViewController _contentController = null;
    private int _distanceFromFocusArticle = Integer.MAX_VALUE;
    private boolean _visibleToUser = false;

    private Dimension _scaleHtmlArticlesToFillDimension = null;

    // Window information. Shared with the content view controller.
    private WindowSize _windowSize = new WindowSize();



    // Scale of the article
    private float _scale = 1.0f;

    /**
     * Posted from the change handler so the view work runs on the UI thread, whatever thread
     * dispatches the article's change signal.
     */
    private final Runnable _updateArticleContentRunnable = new Runnable() {
        public void run() {
             displayArticleContent();

             //after displaying new content for the 1st time, these new windows need to be accounted for
             _memoryManager.onLifecycleWindowsInvalidated();
        }
    };

    private final Signal.Handler<List<PropertyChange<Article>>> _changeHandler = new Signal.Handler<List<PropertyChange<Article>>>() {
        @Override
        public void onDispatch(final List<PropertyChange<Article>> message) {
            for (PropertyChange<Article> change : message) {
                // Only the first manifest-loaded change in a batch is acted on; the break skips
                // any others in the same message.
                if (change.getPropertyName().equals("isArticleManifestLoaded")) {
                    DpsLog.d(DpsLogCategory.FOLIO_PROCESSING, "Article (%s) manifest is loaded",  change.getChangedObject());
                    // This reset runs on the dispatching thread, before the content is posted. It
                    // mirrors the check in initContentViews for manifests that load after
                    // construction.
                    final boolean isBeginning = ScrollPosition.BEGINNING.equals(_article.getScrollPosition());

                    if (isBeginning) {
                        if (_article.getFolio().isRightBinding()) {
                            resetRightBindingPositionToBeginning();
                        }
                    }

                    _threadUtils.runOnUiThread(_updateArticleContentRunnable);
                    break;
                }
            }
        }
    };
    private final ArticleView _articleView;

    /**
     * Constructor
     *
     * @param article  The article
     * @param index    The index of the article.
     * @param context  The context to create views.
     * @param distanceFromFocusArticle  Distance from the focus article
     * @param visibleToUser  True if the article is visible to the user
     * @param scale     The scale of the text and images to be placed on the screen.
     * @param fillDimension The dimension that HTML articles are scaled to fill.
     */
    ArticleViewController(Article article, int index, Context context,
                          int distanceFromFocusArticle, boolean visibleToUser,
                          float scale, Dimension fillDimension) {
        // Both are used right away to create and inflate views, so the check comes before anything
        // else.
        if (article == null || context == null) {
            throw new IllegalArgumentException("Article and Context must not be null");
        }

        // Must run before _viewFactory is used below and before initContentViews, which needs
        // _folioViewUtils, _navController and _controllerFactory.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _article = article;
        _index = index;
        _context = context;
        _scale = scale;
        _scaleHtmlArticlesToFillDimension = fillDimension;
        _distanceFromFocusArticle = distanceFromFocusArticle;
        _visibleToUser = visibleToUser;
        _articleView = _viewFactory.createArticleView(_context);

        initContentViews();
    }

    private void initContentViews() {
        // Read once so the re-check after addSignalHandlers can spot a load that happened in
        // between.
        boolean isManifestLoaded = _article.isArticleManifestLoaded();

        if (isManifestLoaded) {
            /**
             * If the article's manifest has been loaded create the content view controller
             * (that gets all the structure and content info views) and assign it to the child
             * view controller link.
             */
            displayArticleContent();
        }
        final boolean isBeginning = ScrollPosition.BEGINNING.equals(_article.getScrollPosition());

        if (isBeginning) {
            if (_article.getFolio().isRightBinding()) {
                resetRightBindingPositionToBeginning();
            }
        }

        // The handler is added only after the first manifest check. A load in that gap sends no
        // signal to this controller, so the check below covers it.
        addSignalHandlers();

        /**
         * In rare cases _article.isArticleManifestLoaded may change between the call above and addSignalHandlers.
         * So needs a check here.
         */
        if (!isManifestLoaded && _article.isArticleManifestLoaded()) {
            displayArticleContent();
        }

        // Avoid timing issues (Add info is only visible when both manifest is not loaded and there is no content
        // controller. There is an indication of loading progress in any case).
        synchronized (this) {
            // The info view is added only while there is neither a manifest nor a content
            // controller. Holding the same lock as displayArticleContent stops it being added
            // after content has replaced it.
            if (!_article.isArticleManifestLoaded() && _contentController == null) {
                LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                _articleInfoView = (ArticleInfoView) inflater.inflate(R.layout.article_info_view, null);
                _articleInfoView.setArticle(_article);
                _articleView.addView(_articleInfoView);
            }
        }

    }

    private void addSignalHandlers() {
        _article.getChangedSignal().add(_changeHandler);
    }

    private void removeSignalHandlers() {
        _article.getChangedSignal().remove(_changeHandler);
    }

    /**
     * Right-binding articles with horizontal layout start at their LAST boundary. All others start
     * at FIRST.
     */
    private void resetRightBindingPositionToBeginning() {
        NavigationController.ArticleBoundary boundary = (_article.getFolio().isRightBinding()
                && (_folioViewUtils.getCurrentArticleLayoutPolicy(_article) == LayoutType.HORIZONTAL))
                ? NavigationController.ArticleBoundary.LAST : NavigationController.ArticleBoundary.FIRST;

        _navController.setArticlePosition(_article, boundary);
    }

    /**
     * Creates the content controller at most once. If the tiles are still null, nothing changes
     * and any info view stays in place.
     */
    void displayArticleContent() {
        // an existing content controller just refreshes its content
        if (_contentController != null) {
            _contentController.updateContent();
        }
        // otherwise the content controller is created once the article's tiles are available
        else if (_folioViewUtils.getCurrentArticleTiles(_article) != null) {
            // Swaps the info view for the content view under the lock that initContentViews uses
            // to add the info view.
            synchronized (this) {
                if (_articleInfoView != null) {
                    _articleView.removeAllViews();
                    _articleInfoView.removeContent();
                    _articleInfoView = null;
                }
                _contentController = _controllerFactory.createArticleContentController(
                    _article, _context, _distanceFromFocusArticle, _visibleToUser, _scale,
                    _scaleHtmlArticlesToFillDimension);
                View contentView = _contentController.getView();
                _articleView.addView(contentView);
            }
        }
    }

    /**
     * Gets the article.
     *
     * @return The article.
     */
    public Article getArticle()
    {
        return _article;
    }



    /**
     * Removes any views associated with this controller.  Disables the controller.  Can be restarted
     * via enableController.
     */
    public void removeContentAndDisableController() {
        // The handler is removed first, so a manifest-load signal during or after teardown cannot
        // post new content.
        removeSignalHandlers();
        if (_contentController != null) {
            _contentController.removeContentAndDisableController();
        }
    }

    /**
     * Enables the controller.  Causes the resources and display content to be rebuilt.
     */
    public void enableController() {
        // Re-subscribes, then builds content if none exists yet, so a controller created here is
        // also enabled.
        addSignalHandlers();
        displayArticleContent();
        if (_contentController != null) {
            _contentController.enableController();
        }
    }

    /**
     * Stored so a content controller created later starts with the current distance and
     * visibility.
     */
    void setDistanceFromFocusArticle(int distanceFromFocusArticle, boolean visibleToUser) {
        _distanceFromFocusArticle = distanceFromFocusArticle;
        _visibleToUser = visibleToUser;
        if (_contentController != null) {
            _contentController.setDistanceFromFocusArticle(distanceFromFocusArticle, visibleToUser);
        }
        else if (_articleInfoView != null) {
            _articleInfoView.setDistanceFromFocusArticle(distanceFromFocusArticle);
        }
    }

    void setImmediateVisibility(boolean visibleToUser) {
        // Forwards only real changes. The distance-based setter above always stores and forwards.
        if (_visibleToUser != visibleToUser) {
            _visibleToUser = visibleToUser;
            if (_contentController != null) {
                _contentController.setImmediateVisibility(visibleToUser);
            }
        }
    }

    /**
     * Gets the index of this article.
     *
     * @return The article's index in the folio's articles list.
     */
    int getIndex() {
        return _index;
    }

    /**
     * Called at the beginning of an update of content layouts.
     */
    void onLifecycleUpdateStarting() {
        if (_contentController != null) {
            _contentController.onLifecycleUpdateStarting();
        }
    }

    /**
     * Updates the window size and position of the controller.  This establishes the window that should be filled
     * with active tiles.
     *
     * @param windowSize  The window size and position of the controller that has had its slice of the reserved
     *                    tile cache removed OR a window size with an infinite vertical size.
     */
    void updateWindowSize(WindowSize windowSize) {
        // Without a content controller the article info view still takes its vertical slice of the window.
        if (_contentController == null) {
            windowSize.consumeVerticalSlice();
        }
        else {
            _contentController.updateWindowSize(windowSize);
        }
    }

    /**
     * Gets the windowSize for the controller.
     *
     * @return  The current size and position of the controller's window that determines the
     *          priority of its tiles.
     */
    WindowSize getWindowSize()   {
        // updateWindowSize works on the passed object and never replaces or changes this field.
        return _windowSize;
    }

    boolean addMemoryEstimate(WindowLocation windowLocation) {
        // With no content controller there are no tiles to estimate, so this reports true.
        return _contentController == null || _contentController.addMemoryEstimate(windowLocation);
    }

    void setContentLifecycle(WindowLocation windowLocation, IContentLifecycle.LifecycleState state) {
        if (_contentController != null) {
            _contentController.setContentLifecycle(windowLocation, state);
        }
    }

    public void setArticleScaleToDefault() {
        if (_contentController != null) {
            _contentController.setContentScaleToDefault();
        }
    }

    public View getView() {
        return _articleView;
    }
}
