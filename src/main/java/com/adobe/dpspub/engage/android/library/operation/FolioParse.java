/*
 * Parses every article of one folio in an order centred on the reader's current article. doWork
 * builds a PriorityBlockingQueue ordered by WindowThenRemainderOrder and polls it, running an
 * ArticleParse for each installed article. Articles not yet installed are parked in
 * _needToBeInstalled with a change handler; when they become installed, the handlers add them back
 * to the queue and notify _lock, waking the loop if it is waiting. Scroll position changes only
 * set a flag under _lock, and the loop rebuilds the queue for the new index on its next pass.
 * cancel and suspend also notify _lock so a waiting loop can see the state change.
 */
package com.adobe.dpspub.engage.android.library.operation;

import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.model.Article;
import com.adobe.dpspub.engage.android.model.Folio;
import com.adobe.dpspub.engage.android.model.PropertyChange;
import com.adobe.dpspub.engage.android.model.ScrollPosition;
import com.adobe.dpspub.engage.android.signal.ChangeSignalMessage;
import com.adobe.dpspub.engage.android.signal.Signal;
import com.adobe.dpspub.engage.android.signal.collection.SignalingList;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.PriorityBlockingQueue;

import javax.inject.Inject;

/**
 *
 * This class parses all the articles in the passed in folio, starting around
 * the current article and reprioritizing the remaining articles whenever the
 * folio's scroll position moves to another article.
 *
 */
public class FolioParse extends Operation<FolioParse.Progress> {

	//
	// Properties
	//

	private final Object _lock = new Object();
	/**
	 * Set by the scroll handler and cleared by the doWork loop; both touch it only while holding
	 * _lock.
	 */
	private boolean _needToReprioritize = false;
	/**
	 * Null until doWork builds it, and replaced by a new queue on each reprioritization, so the
	 * handlers add to it only while holding _lock.
	 */
	PriorityBlockingQueue<Article> _articleQueue = null;
	/**
	 * Articles whose _changeHandler is subscribed while they wait to be installed. The loop keeps
	 * running while this is non-empty, even with an empty queue. The finally block in doWork
	 * unsubscribes and clears it.
	 */
	private Set<Article> _needToBeInstalled = Collections.synchronizedSet(new HashSet<Article>());
    /**
     * Written by the scroll handler and read by the doWork thread when it reorders and logs.
     */
    private volatile int _currentArticleIndex;
	private final Folio _folio;


	//
	// Data
	//

	@Inject
	OperationFactory _operationFactory;


	//
	// Listeners
	//

	private final Signal.Handler<ChangeSignalMessage<ScrollPosition>> _folioChangeHandler = new Signal.Handler<ChangeSignalMessage<ScrollPosition>>() {
		@Override
		public void onDispatch(ChangeSignalMessage<ScrollPosition> message) {
			// The focus index of the new scroll position becomes the centre for the next
			// reordering.
			int newIndex = message.getNewValue().getFocusIndex();
			synchronized (_lock) {
				// A message that repeats the current index changes nothing, so it causes no
				// reordering.
				if (_currentArticleIndex != newIndex) {
					_currentArticleIndex = newIndex;
					_needToReprioritize = true;
				}
			}
		}
	};

	private final Signal.Handler<List<PropertyChange<Article>>> _changeHandler = new Signal.Handler<List<PropertyChange<Article>>>() {

		@Override
		public void onDispatch(List<PropertyChange<Article>> changes) {
			for (PropertyChange<Article> change : changes) {
				// Only changes to the isInstalled property matter here; all other property changes
				// are ignored.
				if (change.getPropertyName().equals("isInstalled")) {
					Article article = change.getChangedObject();
					if (article.isInstalled()) {

						// While a state-changing operation is still attached, queueing waits for
						// that operation's removed signal. addOnce means the done handler runs at
						// most once per subscription.
						if(article.getCurrentStateChangingOperation() != null)
						{
							// Queue the article once its download operation has been removed.
							((PartDownload)(article.getCurrentStateChangingOperation())).getRemovedSignal().addOnce(_partDownloadDoneHandler);
						}
						else {
							// Queue, unsubscribe and notify happen under one lock, so the waiting
							// loop wakes to a queue that already holds the article.
							synchronized (_lock) {
								_articleQueue.add(article);
								removeSignalHandler(article);
								_lock.notify();
							}
						}
					}
				}
			}
		}
	};

    private Signal.Handler<Operation<PartDownload.Progress>> _partDownloadDoneHandler = new Signal.Handler<Operation<PartDownload.Progress>>() {

        @Override
        public void onDispatch(Operation<PartDownload.Progress> value)
        {
            // The finished download's owner is the article that was waiting on it.
            Article article = (Article) value.getOwner();
            // If the article is not installed yet, nothing happens; it stays in _needToBeInstalled
            // with _changeHandler still subscribed.
            if(article.isInstalled())
            {
                synchronized (_lock)
                {
                    _articleQueue.add(article);
                    removeSignalHandler(article);
                    _lock.notify();
                }
            }
        }
    };

	//
	// Operation overrides
	//

	public FolioParse(Folio folio, int currentArticleIndex) {
		super(false);

		// Not pausable, but cancelable, and determinate because each parsed article reports
		// progress.
		_isPausable = false;
		_isCancelable = true;
		_isDeterminate = true;
		_folio = folio;
		_currentArticleIndex = currentArticleIndex;

		setOwner(_folio);
	}

	public String getFolioId(){
		return _folio.getId();
	}

	@Override
	public void doWork() throws Throwable {
		// Binding direction feeds both the comparator ordering and each ArticleParse.
		boolean isRTL = _folio.isRightBinding();

		synchronized (_lock) {
			_articleQueue = buildPrioritizedArticleList(_folio.getArticles(), _currentArticleIndex, isRTL);
		}

		// Null only when the folio has no articles; in that case the method returns before
		// subscribing to anything.
		if (_articleQueue == null) {
			DpsLog.d(DpsLogCategory.FOLIO_PROCESSING, "Folio parse with no articles is meaningless. Aborting.");
			return;
		}

		try {
			// Subscribed only after the queue exists; the finally block always removes it.
			_folio.getScrollPositionChangedSignal().add(_folioChangeHandler);
			Article firstArticle;
			boolean justWaited = false;
			DpsLog.d(DpsLogCategory.FOLIO_PROCESSING, "LazyFolios: Starting parse of %d articles, current article index = %d",_articleQueue.size(), _currentArticleIndex );
			// Ends only when no article is queued and none is awaited. Articles that are parked
			// and later queued keep the loop alive.
			while (!_articleQueue.isEmpty() || !_needToBeInstalled.isEmpty()) {
				checkForInterruption(true);
				synchronized (_lock) {
					if (_needToReprioritize) {
						_needToReprioritize = false;
						// The flag is cleared even when the rebuild is skipped. A queue of one
						// article cannot change order, and on the pass just after a wait the queue
						// is left as it is.
						if (!justWaited && _articleQueue.size() > 1){
							DpsLog.d(DpsLogCategory.FOLIO_PROCESSING, "LazyFolios: Reprioritizing parse of %d articles, current article index = %d",_articleQueue.size(), _currentArticleIndex );
							_articleQueue = reprioritizeArticleList(_articleQueue, _currentArticleIndex, isRTL);
						}
					}
					justWaited = false;
				}
				// Poll happens outside the lock; PriorityBlockingQueue is itself thread-safe and
				// returns null when empty.
				firstArticle = _articleQueue.poll();
				// An empty queue here means only awaited articles remain, so the loop sleeps until
				// a handler queues one.
				if (firstArticle == null) {
					// Wait for an article to be installed.
					synchronized (_lock) {
						// The while guards against spurious wakeups and also stops waiting once
						// the operation leaves ACTIVE, which cancel and suspend signal through
						// notify.
						while (_articleQueue.size() == 0 && getState().equals(OperationState.ACTIVE)) {
							_lock.wait();
						}
						justWaited = true;
						// continue leaves the synchronized block, releasing _lock before the next
						// pass.
						continue;
					}
				}
				// An article whose manifest is already loaded is dropped from the queue without
				// parsing again.
				if (firstArticle.isArticleManifestLoaded()){
					continue;
				}
				if (firstArticle.isInstalled() && firstArticle.isNewStateChangingOperationAllowed()) {
					parseArticle(firstArticle);
				} else {
					// The article has already left the queue; only a handler can bring it back
					// once it is installed.
					addSignalHandler(firstArticle);
					// need to check again in case DL completed w/o the callback really running.
					if (firstArticle.isInstalled() && firstArticle.isNewStateChangingOperationAllowed()) {
						removeSignalHandler(firstArticle);
						parseArticle(firstArticle);
					}
				}
			}
		} catch (Throwable t) {
			if (t instanceof CancellationException){
				DpsLog.d(DpsLogCategory.FOLIO_PROCESSING, "FolioParse operation cancelled.");
			} else if (t instanceof Operation.SuspensionException) {
				DpsLog.d(DpsLogCategory.FOLIO_PROCESSING, "FolioParse operation suspended.");
			}
			// Both exception kinds are only logged here; every throwable is rethrown to the
			// caller.
			throw t;
		} finally {
			_folio.getScrollPositionChangedSignal().remove(_folioChangeHandler);
			// Unsubscribes every article that is still awaited, so no handler can touch the queue
			// after the operation ends.
			synchronized (_lock) {
				for (Article needsInstall : _needToBeInstalled) {
					needsInstall.getChangedSignal().remove(_changeHandler);
				}
				_needToBeInstalled.clear();
			}
		}
		DpsLog.d(DpsLogCategory.FOLIO_PROCESSING, "LazyFolios: All done.");
	}

	@Override
	public boolean cancel() {
        boolean result = false;
        // Notify only when the base cancel succeeded; doWork is the only waiter on _lock in this
        // class.
        if (super.cancel()) {
            synchronized (_lock) {
                _lock.notify();
                result = true;
            }
        }
        return result;
	}

	@Override
	public boolean suspend() {
		boolean result = false;
		if (super.suspend()) {
			synchronized (_lock) {
				_lock.notify();
				result = true;
			}
		}
		return result;
	}

	/**
	 * Runs the article parse synchronously on the calling thread and rethrows any throwable it
	 * recorded, which ends doWork. An article whose orientations differ from the folio's also
	 * fails the whole operation. Only a successful parse reports Progress.
	 */
	private void parseArticle(Article article) throws Throwable {
		DpsLog.d(DpsLogCategory.FOLIO_PROCESSING, "LazyFolios: About to parse %d (%s)", article.getIndex(), article.getId());
		ArticleParse parse = _operationFactory.createArticleParse(article, _folio.isRightBinding());
		parse.run();
		Throwable thrown = parse.getThrowable();
		if (thrown != null){
			throw thrown;
		}
		if (_folio.getSupportedOrientations() != article.getOrientations()) {
			throw new IllegalStateException("Folio contains articles that do not support all of the folio's orientations!");
		}
		updateProgress(new Progress(article));
	}

	/**
	 * Must be paired with removeSignalHandler so that the set and the subscriptions stay in step.
	 */
	private void addSignalHandler(Article article) {
		_needToBeInstalled.add(article);
		article.getChangedSignal().add(_changeHandler);
	}

	private void removeSignalHandler(Article article) {
		_needToBeInstalled.remove(article);
		article.getChangedSignal().remove(_changeHandler);
	}

	/**
	 * Returns null for an empty list. The index is clamped into range, so with 5 articles an index
	 * of 9 becomes 4 and -2 becomes 0. Every article is queued, including ones already parsed,
	 * which the loop then skips.
	 */
	static PriorityBlockingQueue<Article> buildPrioritizedArticleList(SignalingList<Article> articles, int currentArticleIdx, boolean isRTL) {
		PriorityBlockingQueue<Article> articleQueue = null;
		int numArticles = articles.size();
		if (numArticles < 1) {
			return null;
		}
		currentArticleIdx = Math.max(0,Math.min(currentArticleIdx, numArticles - 1));
		// Order the articles around the (clamped) current article.
		WindowThenRemainderOrder windowThenRemainderOrder = new WindowThenRemainderOrder(currentArticleIdx, isRTL);
		articleQueue = new PriorityBlockingQueue<Article>(numArticles, windowThenRemainderOrder);
		for (int i = 0; i < numArticles; ++i) {
			articleQueue.add(articles.get(i));
		}
		return articleQueue;
	}

	/**
	 * drainTo moves every element into the new queue under the new comparator and leaves the old
	 * queue empty. The index is not clamped here.
	 */
	static PriorityBlockingQueue<Article> reprioritizeArticleList(PriorityBlockingQueue<Article> articleQueue, int currentArticleIdx, boolean isRTL) {
		int numArticles = articleQueue.size();
		WindowThenRemainderOrder windowThenRemainderOrder = new WindowThenRemainderOrder(currentArticleIdx,isRTL);
		PriorityBlockingQueue<Article> articleQueueNew = new PriorityBlockingQueue<Article>(numArticles, windowThenRemainderOrder);
		articleQueue.drainTo(articleQueueNew);
		return articleQueueNew;
	}


	//
	// Inner classes
	//

	/**
	 * 
	 * This class orders the current article first. If the current index is above
	 * zero, the articles within three positions of it come next, before all others;
	 * the remaining articles are ordered by which side of the current article they
	 * are on and by their distance from it, depending on the page turn direction.
	 *
	 */
	private static final class WindowThenRemainderOrder implements Comparator<Article> {

		final int _initialArticleIndex;
		final boolean _isRightToLeft;

		WindowThenRemainderOrder(int initialIndex, boolean isRightToLeft) {
			_initialArticleIndex = initialIndex;
			_isRightToLeft = isRightToLeft;
		}

		@Override
		public int compare(Article a, Article b) {
			// Defaults to -1, so article a sorts first when it is the current article.
			int result = -1;
			final int indexA = a.getIndex();
			if (indexA != _initialArticleIndex) {
				final int indexB = b.getIndex();
				if (indexB == _initialArticleIndex) {
					result = 1;
				} else {

					final int aDistanceFromInitial = Math.abs(indexA - _initialArticleIndex);
					final int bDistanceFromInitial = Math.abs(indexB - _initialArticleIndex);
					final boolean isAAfterInitial = indexA > _initialArticleIndex;
					final boolean isBAfterInitial = indexB > _initialArticleIndex;
					boolean isAInWindow = false;
					boolean isBInWindow = false;
					int numToParseBeforeAndAfterCurrentArticle = 3;
					// The window applies only when the current index is above 0; at index 0, all
					// articles use the remainder ordering.
					if (_initialArticleIndex > 0) {
						isAInWindow = aDistanceFromInitial <= numToParseBeforeAndAfterCurrentArticle;
						isBInWindow = bDistanceFromInitial <= numToParseBeforeAndAfterCurrentArticle;
						if (isAInWindow) {
							if (isBInWindow){
								// Both in the window. Compare by whether they are before or after the initial article index, 
								// and then by distance from the initial article index.
								if (isAAfterInitial == isBAfterInitial) {
									result = (aDistanceFromInitial < bDistanceFromInitial) ? -1 : 1;
								} else {
									if (_isRightToLeft) {
										result = (isAAfterInitial) ? 1 : -1;
									} else {
										result = (isAAfterInitial) ? -1 : 1;
									}
								}
							}
						} else if (isBInWindow) {
							result = 1;
						}
					}
					// Outside the window, articles after the current one always come before those
					// before it, in either direction. On the same side, left-to-right takes the
					// nearer article first and right-to-left the farther one. Example,
					// left-to-right, current 5, articles 0 to 12: 5, 6, 7, 8, 4, 3, 2, 9, 10, 11,
					// 12, 1, 0.
					if (!isAInWindow && !isBInWindow) {
						if (isAAfterInitial && !isBAfterInitial) {
							result = -1;
						} else if (!isAAfterInitial && isBAfterInitial) {
							result = 1;
						} else if (_isRightToLeft) {
							result = aDistanceFromInitial < bDistanceFromInitial ? 1 : -1;
						} else {
							result = aDistanceFromInitial < bDistanceFromInitial ? -1 : 1;
						}
					}
				}
			}
			return result;
		}
	}

	/**
	 * Progress value reported after each successful article parse; it carries the article just
	 * parsed.
	 */
	public static final class Progress {

		//
		// Properties
		//

		private Article _article;


		//
		// Construction
		//

		Progress(Article article) {
			_article = article;
		}
	}
}
