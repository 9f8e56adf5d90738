/*
 * Keeps a bounded history of reading positions so a reader can jump back to the previous one. Each
 * entry pairs the folio's scroll position with, for horizontal articles, the article's own page
 * position. The constructor subscribes to folio scroll changes and to each article's change
 * signal, and it adds per-article scroll listeners once a horizontal article's manifest is loaded.
 * Every such change runs saveCurrentReadingPosition, which compares against the top entry and
 * pushes only when the reader really moved. goBackToLastSavedLocation restores the previous entry
 * and names itself as sender, so the handlers ignore the scroll changes that this causes.
 */
package com.adobe.dpspub.engage.android.folioview.controller;

import com.adobe.dpspub.engage.android.foliomodel.Dimension;
import com.adobe.dpspub.engage.android.foliomodel.LayoutType;
import com.adobe.dpspub.engage.android.model.Article;
import com.adobe.dpspub.engage.android.model.Folio;
import com.adobe.dpspub.engage.android.model.PropertyChange;
import com.adobe.dpspub.engage.android.model.ScrollPosition;
import com.adobe.dpspub.engage.android.signal.ChangeSignalMessage;
import com.adobe.dpspub.engage.android.signal.Signal;
import com.adobe.dpspub.engage.android.signal.SignalFactory;

import java.util.List;
import java.util.Stack;

/**
 * This class is responsible for saving reading position
 * and providing the ability to go back to it
 */
public class FolioBackStackManager {
    /**
     * Sentinel for "no article position recorded", checked by identity when going back. Because
     * its first index is -1, any horizontal page counts as a forward move against it.
     */
    private static final ScrollPosition DEFAULT_ARTICLE_POSITION = new ScrollPosition(-1, -1, -1, -1);

    private class ReadingPosition {
        public ScrollPosition folioPosition = ScrollPosition.BEGINNING;
        public ScrollPosition articlePosition = DEFAULT_ARTICLE_POSITION;
    }

    private Folio _folio = null;

    // Signal that the new reading position was saved
    private final SignalFactory.SignalImpl<Void> _newPositionSavedSignal;
    private final SignalFactory.SignalImpl<Void> _navigatedBackSignal;

    /**
     * The most recent position is on top, and saveReadingPosition caps the stack at 26 entries.
     */
    private Stack<ReadingPosition> _readingPositions = new Stack<ReadingPosition> ();

    private final Signal.Handler<ChangeSignalMessage<ScrollPosition>> _folioPositionChangedHandler = new Signal.Handler<ChangeSignalMessage<ScrollPosition>>() {
        @Override
        public void onDispatch(final ChangeSignalMessage<ScrollPosition> message) {
            // Skips changes this manager made while going back; otherwise restoring a position
            // would push a new entry.
            if (message.getSender() != FolioBackStackManager.this) {
                saveCurrentReadingPosition();
            }
        }
    };

    private final Signal.Handler<ChangeSignalMessage<ScrollPosition>> _horizontalArticlePositionChangedHandler = new Signal.Handler<ChangeSignalMessage<ScrollPosition>>() {
        @Override
        public void onDispatch(final ChangeSignalMessage<ScrollPosition> message) {
            if (message.getSender() != FolioBackStackManager.this) {
                saveCurrentReadingPosition();
            }
        }
    };

    /**
     * Only the first manifest-loaded change in a batch is handled.
     */
    private final Signal.Handler<List<PropertyChange<Article>>> _changeHandler = new Signal.Handler<List<PropertyChange<Article>>>() {
        @Override
        public void onDispatch(final List<PropertyChange<Article>> message) {
            for (PropertyChange<Article> change : message) {
                if (change.getPropertyName().equals("isArticleManifestLoaded")) {
                    parsedArticle(change.getChangedObject());
                    break;
                }
            }
        }
    };

    FolioViewUtils _folioViewUtils;


    FolioBackStackManager(final Folio folio, final SignalFactory signalFactory, final FolioViewUtils folioViewUtils) {
        if (folio == null) {
            throw new IllegalArgumentException("Null Folio passed into FolioBackStackManager");
        }

        _folioViewUtils = folioViewUtils;
        _newPositionSavedSignal = signalFactory.createSignal();
        _navigatedBackSignal = signalFactory.createSignal();

        _folio = folio;
        _folio.getScrollPositionChangedSignal().add(_folioPositionChangedHandler);

        // Articles whose manifest is already loaded will not signal that change again, so they are
        // handled here in the same way parsedArticle handles the others.
        for (final Article article : _folio.getArticles()) {
            article.getChangedSignal().add(_changeHandler);

            if (article.isArticleManifestLoaded()) {
                LayoutType layoutType = _folioViewUtils.getCurrentArticleLayoutPolicy(article);
                if (layoutType == LayoutType.HORIZONTAL) {
                    article.getScrollPositionChangedSignal().add(_horizontalArticlePositionChangedHandler);
                }
                // Only the focused article records a baseline position.
                if (_folio.getArticles().indexOf(article) == _folio.getScrollPosition().getFocusIndex()) {
                    saveCurrentReadingPosition();
                }
            }
        }
    }

    private void parsedArticle(final Article article) {
        LayoutType layoutType = _folioViewUtils.getCurrentArticleLayoutPolicy(article);
        if (layoutType == LayoutType.HORIZONTAL) {
            article.getScrollPositionChangedSignal().add(_horizontalArticlePositionChangedHandler);
        }
        if (_folio.getArticles().indexOf(article) == _folio.getScrollPosition().getFocusIndex()) {
            saveCurrentReadingPosition();
        }
    }

    private void saveReadingPosition(final ReadingPosition readingPosition) {
        _readingPositions.push(readingPosition);

        // make sure we don't keep more than 26
        if (_readingPositions.size() > 26) {
            // Index 0 is the bottom of the stack, so the oldest entry is dropped: a 27th push
            // leaves 26.
            _readingPositions.remove(0);
        }

        // Listeners are told only once at least two entries exist, that is, when going back is
        // possible.
        if (canGoToPreviousReadingPosition()) {
            _newPositionSavedSignal.dispatch(null);
        }
    }

    private void saveCurrentReadingPosition() {
        boolean shouldSave = false;
        // whether the folio position differs from the last saved one
        boolean folioPositionChanged;
        ReadingPosition lastReadingPosition;

        // With an empty stack, a baseline is built from the current folio position and marked as
        // changed, so the first call records it.
        if (_readingPositions.isEmpty()) {
            lastReadingPosition = new ReadingPosition();
            lastReadingPosition.folioPosition = _folio.getScrollPosition();
            folioPositionChanged = true;
        }
        else {
            lastReadingPosition = _readingPositions.peek();
            folioPositionChanged = false;
        }

        ScrollPosition savedPosition = lastReadingPosition.folioPosition;
        int savedFocusIndex = savedPosition.getFocusIndex();
        int currentFocusIndex = _folio.getScrollPosition().getFocusIndex();

        ReadingPosition currentReadingPosition = new ReadingPosition();
        // The entry starts from the saved folio position and is replaced only when the focus index
        // differs.
        currentReadingPosition.folioPosition = savedPosition;

        Dimension folioDimension = _folioViewUtils.getCurrentFolioDimensions(_folio);

        if (_folio.isRightBinding() && (ScrollPosition.BEGINNING.equals(savedPosition))) {
            // Leave the article position as beginning; ArticleViewController resets it.
            folioPositionChanged = false;
        } else if (currentFocusIndex != savedFocusIndex) {
            // The first value is the folio width times the focus index, and the other three are
            // the index itself: a width of 768 with index 3 gives 2304, 3, 3, 3.
            currentReadingPosition.folioPosition = new ScrollPosition(folioDimension.width * currentFocusIndex, currentFocusIndex, currentFocusIndex, currentFocusIndex);
            folioPositionChanged = true;
        }

        Article focusArticle = _folio.getArticles().get(currentFocusIndex);
        // The portrait layout policy decides here, whereas the listeners use the current layout
        // policy.
        LayoutType layoutType = focusArticle.getPortraitLayoutPolicy();
        // null check is needed here since this method may be called before the portrait layout policy is set on articles.
        if (layoutType != null) {
            switch (layoutType) {
                case HORIZONTAL:
                    // This may be the sentinel's -1 when no horizontal position has been saved
                    // yet.
                    int savedFirstIndex = lastReadingPosition.articlePosition.getFirstIndex();
                    ScrollPosition position = focusArticle.getScrollPosition();

                    int firstIndex = position.getFirstIndex();
                    int lastIndex = position.getLastIndex();
                    // A right-binding article at its beginning records nothing, because shouldSave
                    // stays false.
                    if (!_folio.isRightBinding() || !ScrollPosition.BEGINNING.equals(position)) {
                        // The whole visible range lies before the saved page: with saved first
                        // index 5 and a visible range of 2 to 3, page 3 is recorded.
                        if (firstIndex < savedFirstIndex && lastIndex < savedFirstIndex) {
                            currentReadingPosition.articlePosition = new ScrollPosition(folioDimension.width * lastIndex,
                                    lastIndex, lastIndex, lastIndex);
                            shouldSave = true;
                        } else if (firstIndex > savedFirstIndex && lastIndex > savedFirstIndex) {
                            currentReadingPosition.articlePosition = new ScrollPosition(folioDimension.width * firstIndex,
                                    firstIndex, firstIndex, firstIndex);
                            shouldSave = true;
                        } else {
                            // The range still overlaps the saved page, so the exact position is
                            // kept and saved only if the folio focus moved.
                            currentReadingPosition.articlePosition = position;
                            shouldSave = folioPositionChanged;
                        }
                    }
                    break;
                // Layouts that are not horizontal save only when the folio focus changes.
                default:
                    shouldSave = folioPositionChanged;
                    break;
            }
        }

        // A null portrait policy leaves shouldSave false, so nothing is saved.
        if (shouldSave) {
            saveReadingPosition(currentReadingPosition);
        }
    }

    public void goBackToLastSavedLocation() {
        if (canGoToPreviousReadingPosition()) {
            // The current entry is discarded, and the destination stays on top, so later moves are
            // compared against it.
            _readingPositions.pop();
            final ReadingPosition position = _readingPositions.peek();

            // The article is positioned before the folio scrolls to it.
            if (position.articlePosition != DEFAULT_ARTICLE_POSITION) {
                _folio.getArticles().get(position.folioPosition.getFocusIndex())
                        .setScrollPosition(position.articlePosition, this, true);
            }
            _folio.setScrollPosition(position.folioPosition, this, true);

            _navigatedBackSignal.dispatch(null);
        }
    }

    public boolean canGoToPreviousReadingPosition() {
        // At least two entries are needed: the current position and one to return to.
        return _readingPositions.size() >= 2;
    }

    public Signal<Void> getNewPositionSavedSignal() {
        return _newPositionSavedSignal;
    }

    public SignalFactory.SignalImpl<Void> getNavigatedBackSignal() {
        return _navigatedBackSignal;
    }

}
