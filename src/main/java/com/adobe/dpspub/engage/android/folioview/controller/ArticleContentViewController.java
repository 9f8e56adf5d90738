package com.adobe.dpspub.engage.android.folioview.controller;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.analytics.AnalyticsFolioController;
import com.adobe.dpspub.engage.android.content.ContentFactory;
import com.adobe.dpspub.engage.android.content.IContent;
import com.adobe.dpspub.engage.android.content.MemoryManager;
import com.adobe.dpspub.engage.android.content.OnImmediateScreenChangeListener;
import com.adobe.dpspub.engage.android.content.delegates.IContentLifecycle;
import com.adobe.dpspub.engage.android.content.delegates.IContentLifecycle.LifecycleState;
import com.adobe.dpspub.engage.android.content.overlays.IOverlayDataStore;
import com.adobe.dpspub.engage.android.content.overlays.IOverlayView;
import com.adobe.dpspub.engage.android.content.overlays.OverlayFactory;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.foliomodel.Dimension;
import com.adobe.dpspub.engage.android.foliomodel.LayoutType;
import com.adobe.dpspub.engage.android.foliomodel.Overlay;
import com.adobe.dpspub.engage.android.foliomodel.Tile;
import com.adobe.dpspub.engage.android.folioview.view.ScrollView2D;
import com.adobe.dpspub.engage.android.model.Article;
import com.adobe.dpspub.engage.android.model.Orientation;
import com.adobe.dpspub.engage.android.model.ScrollPosition;
import com.adobe.dpspub.engage.android.signal.ChangeSignalMessage;
import com.adobe.dpspub.engage.android.signal.Signal;
import com.adobe.dpspub.engage.android.utils.concurrent.ThreadUtils;
import com.adobe.dpspub.engage.android.utils.factories.ViewFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Controller for the content of one article: its tiles (pages) and their overlays, laid out in a
 * scroll view that pages through the article, vertically or horizontally as the article's layout
 * policy says, and zooms if the article allows it.
 * <p>
 * The article takes one slice of the folio's content window (one window location). The content
 * of the visible pages gets the location's lifecycle state; each page further away gets the next
 * lower state (in view, near, far, outside). Visible pages of the focus article are focused.
 * <p>
 * The article's scroll position follows the scroll view, and the scroll view follows changes of
 * the article's scroll position made by others (navigation, back stack).
 */
public class ArticleContentViewController implements ScrollView2D.ScrollListener, IOverlayDataStore {

    /**
     * The largest zoom of articles that allow zooming, relative to the folio scale.
     */
    private static final float MAX_ZOOM = 4.0f;

    @Inject
    ViewFactory _viewFactory;

    @Inject
    ContentFactory _contentFactory;

    @Inject
    OverlayFactory _overlayFactory;

    @Inject
    FolioViewUtils _folioViewUtils;

    @Inject
    MemoryManager _memoryManager;

    @Inject
    AnalyticsFolioController _analyticsFolioController;

    @Inject
    ThreadUtils _threadUtils;

    /**
     * One tile with its overlays, and the lifecycle state and focus they were last given.
     */
    private static class TileEntry {
        Rect bounds;
        IContent content;
        final List<IOverlayView> overlays = new ArrayList<IOverlayView>();
        LifecycleState state = LifecycleState.OUTSIDE;
        boolean focused = false;

        List<IContent> getContents() {
            List<IContent> contents = new ArrayList<IContent>();
            if (content != null) {
                contents.add(content);
            }
            contents.addAll(overlays);
            return contents;
        }
    }

    private final Article _article;
    private final Context _context;
    private final Dimension _fillDimension;
    private final ScrollView2D _scrollView;

    private boolean _isFocusArticle;
    private boolean _immediatelyVisible;
    private boolean _enabled = true;

    private final List<TileEntry> _tiles = new ArrayList<TileEntry>();

    /**
     * Data the overlays store for themselves, kept while the controller lives.
     */
    private final Map<Overlay, Object> _overlayData = new HashMap<Overlay, Object>();

    private boolean _horizontal = false;
    private Dimension _pageDimension;

    /**
     * The pages at the edges of the viewport, and the tiles on them.
     */
    private int _firstPage = 0;
    private int _lastPage = 0;
    private int _firstVisibleTile = 0;
    private int _lastVisibleTile = 0;

    /**
     * The lifecycle state of the window location this article holds.
     */
    private LifecycleState _windowState = LifecycleState.OUTSIDE;
    private WindowLocation _windowLocation = null;

    /**
     * Scrolls to positions set on the article by others.
     */
    private final Signal.Handler<ChangeSignalMessage<ScrollPosition>> _articlePositionChangedHandler = new Signal.Handler<ChangeSignalMessage<ScrollPosition>>() {
        @Override
        public void onDispatch(ChangeSignalMessage<ScrollPosition> message) {
            if (message.getSender() != ArticleContentViewController.this) {
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (_enabled) {
                            scrollToArticlePosition();
                        }
                    }
                });
            }
        }
    };

    /**
     * @param article the article, whose manifest has been read
     * @param context the context to create views
     * @param distanceFromFocusArticle distance from the focus article
     * @param visibleToUser true for the focus article
     * @param scale the folio scale
     * @param fillDimension the viewport size HTML articles are scaled to fill, or null
     */
    ArticleContentViewController(Article article, Context context, int distanceFromFocusArticle,
                                 boolean visibleToUser, float scale, Dimension fillDimension) {
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _article = article;
        _context = context;
        _fillDimension = fillDimension;
        _isFocusArticle = visibleToUser;
        _immediatelyVisible = visibleToUser;

        boolean zoomingEnabled = _article.isZoomingEnabled();
        _scrollView = _viewFactory.createScrollView(context);
        _scrollView.addScrollListener(this);
        _scrollView.setHorizontalOverscrollType(ScrollView2D.OverscrollType.NONE);
        _scrollView.setScalingEnabled(zoomingEnabled);
        _scrollView.setDoubletapEnabled(zoomingEnabled);
        _scrollView.setScalingFactor(scale, scale, null, true);
        _scrollView.setScalingLimits(1.0f, zoomingEnabled ? MAX_ZOOM : 1.0f, 1.0f, true);

        buildContent();
        _article.getScrollPositionChangedSignal().add(_articlePositionChangedHandler);
    }

    public View getView() {
        return _scrollView;
    }

    /**
     * Rebuilds the content from the article's current tiles.
     */
    void updateContent() {
        if (_enabled) {
            removeContent();
            buildContent();
        }
    }

    /**
     * Releases all content and removes its views. Can be restarted with {@link #enableController()}.
     */
    void removeContentAndDisableController() {
        if (_enabled) {
            _enabled = false;
            _article.getScrollPositionChangedSignal().remove(_articlePositionChangedHandler);
            removeContent();
        }
    }

    /**
     * Builds the content again after {@link #removeContentAndDisableController()}.
     */
    void enableController() {
        if (!_enabled) {
            _enabled = true;
            _article.getScrollPositionChangedSignal().add(_articlePositionChangedHandler);
            buildContent();
        }
    }

    /**
     * Only whether this is the focus article matters to the content: its visible content is focused.
     */
    void setDistanceFromFocusArticle(int distanceFromFocusArticle, boolean visibleToUser) {
        if (_isFocusArticle != visibleToUser) {
            _isFocusArticle = visibleToUser;
            if (_enabled) {
                applyLifecycle();
            }
        }
    }

    /**
     * Tells the visible content that it enters or leaves the screen; entering content may draw
     * something at once (e.g. a thumbnail) before its full rendering is ready.
     */
    void setImmediateVisibility(boolean visibleToUser) {
        _immediatelyVisible = visibleToUser;
        for (int i = _firstVisibleTile; i <= _lastVisibleTile && i < _tiles.size(); i++) {
            notifyImmediateScreen(_tiles.get(i), visibleToUser);
        }
    }

    /**
     * Called when a memory pass starts: the visible pages are read from the scroll view, so the
     * pass works with the current viewport.
     */
    void onLifecycleUpdateStarting() {
        if (_enabled) {
            updateVisiblePages(getFirstPageInView(), getLastPageInView(), false);
        }
    }

    /**
     * The article takes one slice of the window.
     */
    void updateWindowSize(WindowSize windowSize) {
        windowSize.consumeVerticalSlice();
    }

    /**
     * Reserves the memory the content needs at the given location, nearest pages first.
     *
     * @return false if the memory manager's budget is exceeded
     */
    boolean addMemoryEstimate(WindowLocation windowLocation) {
        if (_enabled) {
            LifecycleState locationState = windowLocation.getLifecycleState();
            for (int distance = 0; distance < _tiles.size(); distance++) {
                LifecycleState state = lowerState(locationState, distance);
                if (state.ordinal() <= LifecycleState.OUTSIDE.ordinal()) {
                    break;
                }
                for (int i = 0; i < _tiles.size(); i++) {
                    if (getDistance(i) == distance) {
                        for (IContent content : _tiles.get(i).getContents()) {
                            if (!_memoryManager.addContent(content, windowLocation, state)) {
                                _memoryManager.removeContent(content, windowLocation, state);
                                return false;
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Gives the content the lifecycle state of the article's window location.
     */
    void setContentLifecycle(WindowLocation windowLocation, LifecycleState state) {
        if (_enabled) {
            _windowLocation = windowLocation;
            _windowState = state;
            applyLifecycle();
            if (state == LifecycleState.IN_VIEW) {
                updateAnalytics();
            }
        }
    }

    void setContentScaleToDefault() {
        _scrollView.setScaleToDefault();
    }

    // ----------------------------------------------------------
    // ScrollView2D.ScrollListener
    // ----------------------------------------------------------

    @Override
    public void onScrollChanged(View target, int x, int y, int oldX, int oldY) {
        if (!_enabled) {
            return;
        }
        int first = getFirstPageInView();
        int last = getLastPageInView();
        int focus = _article.getScrollPosition().getFocusIndex();
        int newFocus;
        // as for the folio: the focus moves to the page the viewport moved onto
        if (first >= focus && last > focus) {
            newFocus = first;
        } else if (first < focus && last <= focus) {
            newFocus = last;
        } else {
            newFocus = focus;
        }
        _article.setScrollPosition(new ScrollPosition(_horizontal ? x : y, first, last, newFocus), this, false);

        updateVisiblePages(first, last, true);
        if (newFocus != focus) {
            updateAnalytics();
        }
    }

    // ----------------------------------------------------------
    // IOverlayDataStore
    // ----------------------------------------------------------

    @Override
    public void storeDataForOverlay(Overlay overlay, Object data) {
        _overlayData.put(overlay, data);
    }

    @Override
    public Object retrieveDataForOverlay(Overlay overlay) {
        return _overlayData.get(overlay);
    }

    // ----------------------------------------------------------
    // Content
    // ----------------------------------------------------------

    private void buildContent() {
        Orientation orientation = _folioViewUtils.getArticleOrientation(_article);
        _horizontal = _folioViewUtils.getCurrentArticleLayoutPolicy(_article) == LayoutType.HORIZONTAL;
        _pageDimension = _fillDimension != null ? _fillDimension : _folioViewUtils.getCurrentFolioDimensions(_article.getFolio());
        List<Tile> tiles = _folioViewUtils.getCurrentArticleTiles(_article);
        if (tiles == null) {
            tiles = new ArrayList<Tile>();
        }

        Rect contentBounds = new Rect(0, 0, _pageDimension.width, _pageDimension.height);
        // tiles first, so that the overlays lie on top of all of them
        for (int i = 0; i < tiles.size(); i++) {
            TileEntry entry = new TileEntry();
            entry.bounds = getTileBounds(tiles.get(i), i);
            entry.content = _contentFactory.contentForTile(_article, tiles.get(i), _context);
            if (entry.content != null) {
                _scrollView.addView(entry.content.getView(), createLayoutParams(entry.bounds));
            }
            contentBounds.union(entry.bounds);
            _tiles.add(entry);
        }
        for (int i = 0; i < tiles.size(); i++) {
            for (Overlay overlay : tiles.get(i).overlays) {
                Rect bounds = _folioViewUtils.getCurrentOverlayBounds(overlay, orientation);
                if (bounds == null) {
                    DpsLog.w(DpsLogCategory.OVERLAYS, "Overlay %s has no bounds for %s", overlay.id, orientation);
                    continue;
                }
                IOverlayView overlayView = _overlayFactory.contentForOverlay(_context, _article, overlay, this, orientation);
                if (overlayView != null) {
                    _scrollView.addView(overlayView.getView(), createLayoutParams(bounds));
                    _tiles.get(i).overlays.add(overlayView);
                }
            }
        }

        ScrollView2D.SnappingType snapping;
        if (_horizontal) {
            snapping = ScrollView2D.SnappingType.HORIZONTAL_ONLY;
        } else if (_folioViewUtils.isCurrentArticleSmoothscrolling(_article)) {
            snapping = ScrollView2D.SnappingType.NONE;
        } else {
            snapping = ScrollView2D.SnappingType.VERTICAL_ONLY;
        }
        _scrollView.setDimensionsOfScrollableContent(snapping,
                _pageDimension.width, contentBounds.right / (float) _pageDimension.width,
                _pageDimension.height, contentBounds.bottom / (float) _pageDimension.height);

        scrollToArticlePosition();
        if (_immediatelyVisible) {
            setImmediateVisibility(true);
        }
    }

    private void removeContent() {
        for (TileEntry entry : _tiles) {
            for (IContent content : entry.getContents()) {
                IContentLifecycle lifecycle = content.getLifecycleDelegate();
                if (entry.focused) {
                    lifecycle.onUnfocus();
                }
                lifecycle.onExitFar();
            }
        }
        _tiles.clear();
        _scrollView.getContentView().removeAllViews();
    }

    /**
     * The tile's bounds in the article; tiles without bounds, and all tiles when HTML articles fill
     * the viewport, are stacked page by page along the article's scrolling axis.
     */
    private Rect getTileBounds(Tile tile, int index) {
        if (_fillDimension == null && tile.bounds != null) {
            return new Rect(tile.bounds);
        }
        int width = _pageDimension.width;
        int height = _pageDimension.height;
        return _horizontal
                ? new Rect(index * width, 0, (index + 1) * width, height)
                : new Rect(0, index * height, width, (index + 1) * height);
    }

    private static RelativeLayout.LayoutParams createLayoutParams(Rect bounds) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(bounds.width(), bounds.height());
        layoutParams.leftMargin = bounds.left;
        layoutParams.topMargin = bounds.top;
        return layoutParams;
    }

    /**
     * Scrolls to the focus page of the article's scroll position.
     */
    private void scrollToArticlePosition() {
        ScrollPosition position = _article.getScrollPosition();
        int page = position.getFocusIndex();
        _scrollView.finishAnimation();
        if (_horizontal) {
            _scrollView.scrollToScaledPosition(page * _pageDimension.width, 0);
        } else {
            _scrollView.scrollToScaledPosition(0, page * _pageDimension.height);
        }
        updateVisiblePages(position.getFirstIndex(), position.getLastIndex(), true);
    }

    private int getFirstPageInView() {
        return _scrollView.getChunkIndex(_horizontal ? ScrollView2D.ViewportRegion.LEFT : ScrollView2D.ViewportRegion.TOP);
    }

    private int getLastPageInView() {
        return _scrollView.getChunkIndex(_horizontal ? ScrollView2D.ViewportRegion.RIGHT : ScrollView2D.ViewportRegion.BOTTOM);
    }

    /**
     * Finds the tiles on the given pages. When they change, content that comes into view is told
     * that it enters the screen and content that leaves it that it exits, and, with invalidate set,
     * a memory pass is requested so that the content gets its new lifecycle states.
     */
    private void updateVisiblePages(int firstPage, int lastPage, boolean invalidate) {
        _firstPage = firstPage;
        _lastPage = Math.max(firstPage, lastPage);
        int pageSize = _horizontal ? _pageDimension.width : _pageDimension.height;
        int start = _firstPage * pageSize;
        int end = (_lastPage + 1) * pageSize;

        int firstTile = -1;
        int lastTile = -1;
        for (int i = 0; i < _tiles.size(); i++) {
            Rect bounds = _tiles.get(i).bounds;
            int tileStart = _horizontal ? bounds.left : bounds.top;
            int tileEnd = _horizontal ? bounds.right : bounds.bottom;
            if (tileStart < end && tileEnd > start) {
                if (firstTile < 0) {
                    firstTile = i;
                }
                lastTile = i;
            }
        }
        if (firstTile < 0) {
            // no tile on these pages: the nearest one counts as visible
            firstTile = lastTile = Math.max(0, Math.min(_firstPage, _tiles.size() - 1));
        }

        if (firstTile != _firstVisibleTile || lastTile != _lastVisibleTile) {
            int oldFirst = _firstVisibleTile;
            int oldLast = _lastVisibleTile;
            _firstVisibleTile = firstTile;
            _lastVisibleTile = lastTile;
            if (_immediatelyVisible) {
                for (int i = oldFirst; i <= oldLast && i < _tiles.size(); i++) {
                    if (i < firstTile || i > lastTile) {
                        notifyImmediateScreen(_tiles.get(i), false);
                    }
                }
                for (int i = firstTile; i <= lastTile && i < _tiles.size(); i++) {
                    if (i < oldFirst || i > oldLast) {
                        notifyImmediateScreen(_tiles.get(i), true);
                    }
                }
            }
            if (invalidate) {
                _memoryManager.onLifecycleWindowsInvalidated();
            }
        }
    }

    /**
     * The number of tiles between the tile and the visible ones; 0 for visible tiles.
     */
    private int getDistance(int tileIndex) {
        if (tileIndex < _firstVisibleTile) {
            return _firstVisibleTile - tileIndex;
        }
        if (tileIndex > _lastVisibleTile) {
            return tileIndex - _lastVisibleTile;
        }
        return 0;
    }

    /**
     * The state the given number of steps below the given one, down to OUTSIDE: in view, near, far,
     * outside.
     */
    private static LifecycleState lowerState(LifecycleState state, int steps) {
        int ordinal = Math.max(LifecycleState.OUTSIDE.ordinal(), state.ordinal() - steps);
        return LifecycleState.values()[ordinal];
    }

    /**
     * Gives each tile's content the state for its distance from the visible tiles, and focuses the
     * visible content of the focus article.
     */
    private void applyLifecycle() {
        for (int i = 0; i < _tiles.size(); i++) {
            TileEntry entry = _tiles.get(i);
            int distance = getDistance(i);
            LifecycleState state = lowerState(_windowState, distance);
            if (state != entry.state) {
                entry.state = state;
                for (IContent content : entry.getContents()) {
                    setLifecycleState(content.getLifecycleDelegate(), state, -distance);
                }
            }
            boolean focused = _isFocusArticle && state == LifecycleState.IN_VIEW;
            if (focused != entry.focused) {
                entry.focused = focused;
                for (IContent content : entry.getContents()) {
                    if (focused) {
                        content.getLifecycleDelegate().onFocus();
                    } else {
                        content.getLifecycleDelegate().onUnfocus();
                    }
                }
            }
        }
    }

    /**
     * @param priority nearer content gets the higher priority
     */
    private void setLifecycleState(IContentLifecycle lifecycle, LifecycleState state, int priority) {
        switch (state) {
            case IN_VIEW:
                lifecycle.onInView();
                break;
            case NEAR:
                lifecycle.onNear(priority, _windowLocation);
                break;
            case FAR:
                lifecycle.onFar(priority, _windowLocation);
                break;
            default:
                lifecycle.onOutside();
                break;
        }
    }

    private void notifyImmediateScreen(TileEntry entry, boolean enter) {
        for (IContent content : entry.getContents()) {
            if (content instanceof OnImmediateScreenChangeListener) {
                if (enter) {
                    ((OnImmediateScreenChangeListener) content).onImmediateScreenEnter();
                } else {
                    ((OnImmediateScreenChangeListener) content).onImmediateScreenExit();
                }
            }
        }
    }

    /**
     * Tells analytics which content the focus article shows.
     */
    private void updateAnalytics() {
        if (_isFocusArticle && _firstVisibleTile < _tiles.size()) {
            _analyticsFolioController.updateAnalyticsContentInformation(_article,
                    _folioViewUtils.isCurrentArticleHTML(_article), _tiles.get(_firstVisibleTile).content);
        }
    }
}
