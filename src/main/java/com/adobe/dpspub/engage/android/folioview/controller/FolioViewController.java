package com.adobe.dpspub.engage.android.folioview.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.R;
import com.adobe.dpspub.engage.android.analytics.AnalyticsFolioController;
import com.adobe.dpspub.engage.android.configuration.SettingsService;
import com.adobe.dpspub.engage.android.content.MediaPlaybackManager;
import com.adobe.dpspub.engage.android.content.MemoryManager;
import com.adobe.dpspub.engage.android.content.delegates.IContentLifecycle;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.foliomodel.Dimension;
import com.adobe.dpspub.engage.android.foliomodel.LayoutType;
import com.adobe.dpspub.engage.android.folioview.FolioActivity;
import com.adobe.dpspub.engage.android.folioview.model.FolioViewModel;
import com.adobe.dpspub.engage.android.folioview.toc.TocListView;
import com.adobe.dpspub.engage.android.folioview.view.FolioDrawerLayout;
import com.adobe.dpspub.engage.android.folioview.view.FolioView;
import com.adobe.dpspub.engage.android.folioview.view.ScrollView2D;
import com.adobe.dpspub.engage.android.model.Article;
import com.adobe.dpspub.engage.android.model.Folio;
import com.adobe.dpspub.engage.android.model.ScrollPosition;
import com.adobe.dpspub.engage.android.signal.ChangeSignalMessage;
import com.adobe.dpspub.engage.android.signal.Signal;
import com.adobe.dpspub.engage.android.signal.collection.SignalingArrayList;
import com.adobe.dpspub.engage.android.utils.ActivityLifecycleService;
import com.adobe.dpspub.engage.android.utils.CollectionUtils;
import com.adobe.dpspub.engage.android.utils.DpsIterator;
import com.adobe.dpspub.engage.android.utils.concurrent.CalledFromWrongThreadException;
import com.adobe.dpspub.engage.android.utils.concurrent.ThreadUtils;
import com.adobe.dpspub.engage.android.utils.factories.ViewFactory;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

/**
 * The controller for a single folio.
 *
 */
public class FolioViewController implements ScrollView2D.ScrollListener
{
	/**
	 * Sizes the per-location array and bounds the memory-fitting loops.
	 */
	private static final int WINDOW_LOCATION_LENGTH = WindowLocation.values().length;
	
	/**
	 * factory used to create views
	 */
	@Inject
	ViewFactory _viewFactory;
	
	/**
	 * factory used to create view controllers
	 */
	@Inject
	ViewControllerFactory _controllerFactory;
	
	/**
	 * utility class for calculating view sizes and the positions of subviews within other views
	 */
	@Inject
	FolioViewUtils _folioViewUtils;

	/**
	 * settings service used to look up configuration settings
	 */
	@Inject
	SettingsService _settingsService;
	
	/**
	 * controller responsible for moving between articles and the toc
	 */
	@Inject
	NavigationController _navController;
	
	/**
	 * service responsible for alerting the controller when the activity's lifecycle events occur (paused / resumed / destroyed, etc)
	 */
	@Inject
	ActivityLifecycleService _activityLifecycleService;
	
	/**
	 * manages memory passes and the reserved memory for article content.
	 */
	@Inject
	MemoryManager _memoryManager;
	
	/**
	 * utility class for testing whether we're on the UI thread
	 */
	@Inject
	ThreadUtils _threadUtils;
	
	/**
	 * model for the current folio view
	 */
	@Inject
	FolioViewModel _folioViewModel;
	
	/**
	 * manager for media playback in the folio.
	 */
	@Inject
	MediaPlaybackManager _mediaManager;
	
	/**
	 * object responsible for sending view analytics events
	 */
	@Inject
	AnalyticsFolioController _analyticsFolioController;
	
	/**
	 * the folio represented by this controller
	 */
	private Folio _folio = null;
	
	/**
	 * the most recent set of visible window indices
	 */
	private HashSet<Integer> _lastVisibleWindowSet = new HashSet<Integer>();
	
	/**
	 * context used to create views and controllers
	 */
	private Context _context = null;
	
	/**
	 * the scroll view in which article views are placed
	 */
	private ScrollView2D _scrollView = null;
	
	/**
	 * scaling factor for the entire folio
	 */
	private float _folioScale = 1.0f;
	
	/**
	 * set to true during a memory management pass if one of the articles' requested lifecycle windows changed,
	 * causing the memory management pass to start over (with updated values) after it is complete.
	 */
	private boolean _needsLifecycleWindowUpdate = false;
	
	/**
	 * we hold off processing scrollposition changes until the activity has resumed.
	 */
	private boolean _activityPaused = false;
	/**
	 * Only the latest message is kept. Earlier ones received while paused are overwritten, so the
	 * replay compares that message's old and new values only.
	 */
	private ChangeSignalMessage<ScrollPosition> _scrollChangeWhilePaused = null;

	/**
	 * scratch space for memory manager lifecycle updates. The _remainingWindowSize will start out with all
	 * locations set as enabled. We will remove sizes as we add them to article controller windows, so at the
	 * end it will contain any sizes not accounted for by the set of article controllers.
	 */
	private final WindowSize _remainingWindowSize = new WindowSize();
	/**
	 * One slot per WindowLocation ordinal, holding the controller that claimed that location in
	 * the current pass, or null.
	 */
	private final ArticleViewController[] _controllerAtWindowLocation = new ArticleViewController[WINDOW_LOCATION_LENGTH];
	
	/**
	 * handles scrollposition change dispatches. Triggers lifecycle windows update and media manager updates.
	 */
	private final Signal.Handler<ChangeSignalMessage<ScrollPosition>> _positionChangedHandler = new Signal.Handler<ChangeSignalMessage<ScrollPosition>> ()
	{
		@Override
		public void onDispatch(ChangeSignalMessage<ScrollPosition> msg)
		{
			handleScrollPositionChange(msg);
		}
	};	
	
	/**
	 * handler for pausing, prevents a bunch of expensive stuff from happening while the activity is in
	 * the background.
	 */
	private final Signal.Handler<Activity> _activityPausedHandler = new Signal.Handler<Activity>()
	{
		@Override
		public void onDispatch(Activity activity)
		{
			if ( activity instanceof FolioActivity )
			{
				// After onDestroy sets _folio to null, pause events no longer set the flag.
				if ( _folio != null )
				{
					// stop processing scroll position changes
					_activityPaused = true;
				}
			}
		}
	};	
	
	/**
	 * handler to resume after activity has resumed / post resume.
	 * Will handle any scrollposition change dispatch that was held while paused.
	 */ 
	private final Signal.Handler<Activity> _activityPostResumeHandler = new Signal.Handler<Activity>()
	{
		@Override
		public void onDispatch(Activity activity)
		{
			if ( activity instanceof FolioActivity )
			{
				if ( _folio != null )
				{
					// Cleared before the replay so that handleScrollPositionChange applies the
					// message instead of storing it again.
					_activityPaused = false;
					if ( _scrollChangeWhilePaused != null )
					{
						handleScrollPositionChange(_scrollChangeWhilePaused);
						_scrollChangeWhilePaused = null;
					}
				}
			}
		}
	};	
	
	/**
	 * handler that unsubscribes from the lifecycle and memory signals when the folio activity is destroyed
	 */
	private final Signal.Handler<Activity> _activityDestroyedHandler = new Signal.Handler<Activity>()
	{
		@Override
		public void onDispatch(Activity activity)
		{
			if ( activity instanceof FolioActivity )
			{
				// These are the four subscriptions made in initializeViews; the scroll
				// subscription is removed in onDestroy.
				_activityLifecycleService.getActivityPausedSignal().remove( _activityPausedHandler );
				_activityLifecycleService.getActivityDestroyedSignal().remove( _activityDestroyedHandler );
				_activityLifecycleService.getActivityPostResumedSignal().remove(_activityPostResumeHandler);
				_memoryManager.getInvalidateReservedMemorySignal().remove(_updateContentLifecycleHandler);
			}
		}
	};	
	
	/**
	 * handler for lifecycle windows update event
	 */
	private final Signal.Handler<Void> _updateContentLifecycleHandler = new Signal.Handler<Void>()
	{
		@Override
		public void onDispatch(Void msg)
		{
			// Uses the folio's position at dispatch time, not one captured earlier.
			updateContentLifecycleWindows( _folio.getScrollPosition() );
		}
	};
	
	/**
	 * boolean set during initialization to hold the result of the call to getScaleHtmlArticlesToFill
	 */
	private final boolean _scaleHtmlArticlesToFill;
	
	/**
	 * if _scaleHtmlArticlesToFill is true then this is the size of the viewport in which
	 * the folio is being displayed.
	 */
	private Dimension _scaleHtmlArticlesToFillDimension;
	
	/**
	 * sparse array mapping article index ==> loaded article controller. may contain null items, but will be in index order.
	 */
	private final SparseArray<ArticleViewController> _loadedArticleControllers;
	
	/**
	 * sparse array mapping article index ==> unloaded article controller. May contain null items, but will be in index order.
	 */
	private final SparseArray<ArticleViewController> _unloadedArticleControllers;
	
	/**
	 * ==view== View containing the ScrollView2D and other elements. Contributed by {@link #_viewFactory}
	 */
	private final FolioDrawerLayout _drawerLayout;
	
	/**
	 * == view== ListView containing the TOC.  Discovered via the view hierarchy of {@link #_drawerLayout}
	 */
	private final TocListView _tocView;
	
	/**
	 * ==view== The view that holds the scroll view of the folio. Discovered via the view hierarchy of {@link #_drawerLayout}
	 */
	private final FolioView _folioView;


	
	/**
	 * creates and initializes all the views and controllers necessary to view the folio. 
	 * 
	 * @param folio
	 */
	FolioViewController(Folio folio, Context context)
	{
		if ( folio == null ) {
			throw new IllegalArgumentException("Folio must not be null.");
		}
	
		if ( context == null ) {
			throw new IllegalArgumentException("Context must not be null.");
		}
		
		// Must come first: _settingsService is read on the next lines and _viewFactory right
		// after.
		MainApplication.getApplication().getApplicationGraph().inject(this);
		
		_context = context;
		_folio = folio;
		_scaleHtmlArticlesToFill = getScaleHtmlArticlesToFill();
		_loadedArticleControllers = new SparseArray<ArticleViewController>();
		_unloadedArticleControllers = new SparseArray<ArticleViewController>();
		
		_drawerLayout = _viewFactory.createFolioView(_context);
		_tocView = (TocListView) _drawerLayout.findViewById(R.id.drawerToc);
		
		_folioView = (FolioView) _drawerLayout.findViewById(R.id.folioView);
		// View setup waits for a known size; only the first call builds anything.
		_folioView.setOnSizeChangedListener(new FolioView.OnSizeChangedListener()
		{
			@Override
			public void onSizeChanged(int w, int h) {
				initializeViews(w, h);
				
			}
		});

		// Removed again in onDestroy.
		this._folio.getScrollPositionChangedSignal().add(this._positionChangedHandler);
	}
	
	/**
	 * Called once the folio view is ready to be laid out. (eg - dimensions are known)
	 * 
	 * @param w
	 * @param h
	 */
	private void initializeViews(int w, int h)
	{
		// Only the first size change builds the scroll view; later ones only log, and layout is
		// not redone.
		if(_scrollView == null)
		{
			_scrollView = _viewFactory.createScrollView(_context);
			_scrollView.addScrollListener(this);
			_scrollView.setHorizontalOverscrollType(ScrollView2D.OverscrollType.NONE);
			_scrollView.setScalingEnabled(false); // pinch to zoom is disabled
			_scrollView.setDoubletapEnabled(false); // double-tap to zoom is disabled
			// Index 0 puts the scroll view beneath the folio view's other children.
			_folioView.addView(_scrollView, 0);
			layoutFolioScrollView(w, h);
			
			ScrollPosition scrollPos = _folio.getScrollPosition();
			// A fresh folio navigates instead of scrolling. A right-binding folio starts at its
			// last article. At least one article is assumed.
			if(scrollPos.equals(ScrollPosition.BEGINNING)) {
				// At the start of the folio: set the position to the first article (the last one for right binding)
				if(_folio.isRightBinding()) {
					Article article = _folio.getArticles().get(_folio.getArticles().size() - 1);
					_navController.setFolioPosition(article);
				} else {
					Article article = _folio.getArticles().get(0);
					_navController.setFolioPosition(article);
				}
			} else { 
				scrollToCurrentPosition();
			}

			// Subscribed only now because these handlers reach _scrollView, which exists from here
			// on.
			_activityLifecycleService.getActivityPausedSignal().add(_activityPausedHandler);
			_activityLifecycleService.getActivityDestroyedSignal().add(_activityDestroyedHandler);
			_activityLifecycleService.getActivityPostResumedSignal().add(_activityPostResumeHandler);
			_memoryManager.getInvalidateReservedMemorySignal().add(_updateContentLifecycleHandler);
			// trigger a memory pass
			_memoryManager.onLifecycleWindowsInvalidated();
		} else {
			DpsLog.d(DpsLogCategory.FOLIO_CONTROLLER, "Rotation yuck: Reinitializing FolioViewController. This isn't officially supported and may cause problems.");
		}		
		
	}

	/**
	 * handler for _folio.scrollPositionChanged signal.
	 * @param msg changesignalmessage <ScrollPosition> dispatched by _folio
	 */
	private void handleScrollPositionChange(ChangeSignalMessage<ScrollPosition> msg)
	{
		// While paused, the message is stored, not applied.
		if ( _activityPaused )
		{
			_scrollChangeWhilePaused = msg;
		}
		else
		{
			ScrollPosition oldValue = msg.getOldValue();
			ScrollPosition newValue = msg.getNewValue();
			// Visibility is recomputed only when the first or last index changes; a focus change
			// alone does not trigger it.
			if(oldValue.getFirstIndex() != newValue.getFirstIndex() || oldValue.getLastIndex() != newValue.getLastIndex()) {
				handleImmediateVisibilityChange(newValue);	
			}
			if(oldValue.getFocusIndex() != newValue.getFocusIndex()) {
				_mediaManager.onFocusArticleChanged();
				// Lifecycle windows are laid out from the focus index, so a new focus invalidates
				// them.
				_memoryManager.onLifecycleWindowsInvalidated();
			}
			// onScrollChanged passes this controller as sender, so a position reported by the
			// scroll view does not scroll the view back to that position.
			if(msg.getSender() != this) {
				// If the change did not come from this controller, the physical position of the folio
				// has to be updated. First stop any existing animation.
				_scrollView.finishAnimation();
				scrollToCurrentPosition();
			}
		}
	}
	
	/**
	 * Lays out the scrollview for the folio and calculates the folio scale.
	 * 
	 * @param w width of the container for the scroller.
	 * @param h height of the container for the scroller
	 * 
	 */
	private void layoutFolioScrollView(int w, int h)
	{
		Dimension folioDims;
		
		if ( _scaleHtmlArticlesToFill )
		{
			// when scaling html articles to fill, the folio dimensions are the viewport, so a folio scale of 1
			// means it fits the view port.
			_scaleHtmlArticlesToFillDimension = new Dimension(w, h);
			folioDims = _scaleHtmlArticlesToFillDimension;
			_folio.setScaleHtmlArticlesToFillDimension(_scaleHtmlArticlesToFillDimension);
		}
		else
		{
			// get the 'natural size' of this folio
			folioDims = _folioViewUtils.getCurrentFolioDimensions(_folio);
		}
		int naturalFolioWidth = folioDims.width;
		int naturalFolioHeight = folioDims.height;
		
		// This value is never below 1, so shrinking to fit is never limited; only growing is
		// capped.
		float scaleUpToFill = getScaleUpFoliosMaximum();
		
		// scaled width/height is the width and height of the view that draws the folio
		float widthRatio = (float)w / (float)folioDims.width;
		float heightRatio = (float)h / (float)folioDims.height;
		// Example: a 1024x768 view with a 768x1024 folio gives ratios 1.333 and 0.75, so the scale
		// is 0.75 and the scaled size 576x768. Upscaling is capped by the setting. With fill
		// scaling the folio size is the viewport, so the scale is 1.
		_folioScale = _scaleHtmlArticlesToFill ? 1 : Math.min(Math.min(widthRatio, heightRatio), scaleUpToFill);
		_folioViewModel.setCurrentFolioAnchorScale(_folioScale);
		int scaledWidth = Math.round(_folioScale * folioDims.width);
		int scaledHeight =  Math.round(_folioScale * folioDims.height);
		
		// configure the _scrollView
		_scrollView.setScalingFactor(_folioScale, _folioScale, new Rect(0, 0, scaledWidth, scaledHeight), true);
		FrameLayout.LayoutParams scrollViewLP = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.CENTER);
		_scrollView.setLayoutParams(scrollViewLP);
		// Scrollable content uses the unscaled folio size, with one chunk per article, each
		// naturalFolioWidth wide.
		int numberOfChunks = _folio.getArticles().size();
		// one horizontally snapping chunk per article
		_scrollView.setDimensionsOfScrollableContent(ScrollView2D.SnappingType.HORIZONTAL_ONLY, naturalFolioWidth, numberOfChunks, naturalFolioHeight, 1);
	}

	private boolean getScaleHtmlArticlesToFill()
	{
		Boolean result = _settingsService.getBoolean("ScaleHtmlArticlesToFill");
		// A missing setting counts as false.
		return result != null && result;
	}
	
	private float getScaleUpFoliosMaximum()
	{
		Float maxScale = _settingsService.getFloat("ScaleUpFoliosMaximum");
		if ( maxScale == null )
		{
			maxScale = (Float)1f;
		}
		// Example: a setting of 0.5 or a missing setting yields 1; 2 yields 2.
		return Math.max(maxScale, 1f);
	}
	
	/**
	 * Update the lifecycle states for article controllers based on the distance each article is 
	 * from the scroll position.
	 *  
	 * @param pos the current scroll position
	 */
	private void updateContentLifecycleWindows(ScrollPosition pos)
	{
		// Throws rather than touching views off the main thread.
		if ( !_threadUtils.isMainThread() ) {
			throw new CalledFromWrongThreadException("Must update content windows on the ui thread");
		}
		
		// if a memory pass is already active, the windows are updated again once it ends.
		if ( _memoryManager.isMemoryPassActive() == false )
		{
			// The pass stays active until endMemoryPass below, so any call made in between only
			// sets _needsLifecycleWindowUpdate. The rerun at the end starts after endMemoryPass,
			// so it opens its own pass.
			_memoryManager.startMemoryPass();
			
			// travel outwards from the current focus article and set the content lifecycle for all articles in a set.
			
			_remainingWindowSize.setLocationsToInitialValues();
			// Slots must start null each pass; the duplicate check below depends on it.
			for(int i = 0; i < _controllerAtWindowLocation.length; ++i) {
				_controllerAtWindowLocation[i] = null;
			}
			
			// get the loadedArticleControllers into a set for easier manipulation
			Set<ArticleViewController> originalControllers = CollectionUtils.sparseArrayToSet(_loadedArticleControllers);
			
			// keep track of any controllers that have been assigned to any window locations
			Set<ArticleViewController> visibleControllers = new HashSet<ArticleViewController>();
			
			SignalingArrayList<Article> articles = _folio.getArticles();
			int focusArticleIndex = pos.getFocusIndex();
			// controllers are created from the focus article outwards
			DpsIterator<Article> it = new DpsIterator<Article>(articles, focusArticleIndex, DpsIterator.TraversalType.OUTWARD_HIGH_INDEX_FIRST, false);
			// These record how far the traversal has reached on each side, counting articles
			// skipped by the checks below. The loop-end test uses them to tell whether the other
			// side still has unvisited articles.
			int highestVisibleIndex = focusArticleIndex;
			int lowestVisibleIndex = focusArticleIndex;
			while(it.hasNext()) {
				// The index is read before next() advances the iterator.
				int currentArticleIndex = it.getIndexOfNextItem();
				// focus article is always first
				if(currentArticleIndex > focusArticleIndex) {
					// mark this as the new highest distance
					highestVisibleIndex = currentArticleIndex;
				} else if(currentArticleIndex < focusArticleIndex) {
					// mark this as the new lowest distance
					lowestVisibleIndex = currentArticleIndex;
				}
				
				Article currentArticle = it.next();
				
				// To the right of the focus article only update windows if a right side window location is enabled
				if(currentArticleIndex > focusArticleIndex && _remainingWindowSize.containsEnabledRightSideWindowLocation() == false) {
					continue;
				}
				// To the left of the focus article only update windows if a left side window location is enabled
				if(currentArticleIndex < focusArticleIndex && _remainingWindowSize.containsEnabledLeftSideWindowLocation() == false) {
					continue;
				}
				
				int distanceFromFocusArticle = 0;
				if(_folio.isRightBinding()) {
					// For right binding the distance uses the article index mirrored across the
					// list. With 10 articles, focus 2 and article index 5: 10 - 5 - 1 - 2 = 2,
					// against 5 - 2 = 3 for left binding. The window-location choice below still
					// compares raw indices.
					distanceFromFocusArticle = articles.size() - currentArticle.getIndex() - 1 - focusArticleIndex;
				} else {
					distanceFromFocusArticle = currentArticle.getIndex() - focusArticleIndex;
				}
				boolean isFocusArticle = distanceFromFocusArticle == 0;
 				
				ArticleViewController avc = getArticleController(currentArticle, currentArticleIndex, distanceFromFocusArticle, isFocusArticle);
				
				// controllers left in this set afterwards get disabled
				originalControllers.remove(avc);
				
				WindowSize windowSize = avc.getWindowSize();
				// Assign the remaining locations that lie in the direction of this article from the focus article
				if ( currentArticleIndex == focusArticleIndex) {
					windowSize.copyEnabledWindowLocations(_remainingWindowSize);
					windowSize.setCenterLocation(WindowLocation.IN_VIEW); // if this is the focus article it is always in view
				} else if(currentArticleIndex > focusArticleIndex) {
					windowSize.copyEnabledRightWindowLocations(_remainingWindowSize);
				} else {
					windowSize.copyEnabledLeftWindowLocations(_remainingWindowSize);
				}
				
				avc.updateWindowSize(windowSize);
				// the locations claimed by this controller are no longer available
				_remainingWindowSize.disableFrom(windowSize);
				
				// set the controller at each location of its window
				for ( WindowLocation location : WindowLocation.values()) 
				{
					// don't let any windowLocations be contributed more than once
					if(windowSize.get(location))
					{
						int locationIndex = location.ordinal();
						if(_controllerAtWindowLocation[locationIndex] != null) {
							// Claimed locations are disabled in _remainingWindowSize before the
							// next article, so a second claim on one slot would mean a location
							// was handed out twice.
							throw new IllegalStateException("Article controller was not null at location " + location);
						}
						
						_controllerAtWindowLocation[locationIndex] = avc;
						
						visibleControllers.add(avc);
					}
				}
				
				// continue until no remaining location can be claimed
				
				boolean canPackMoreMemoryEstimates = false;
				
				if ( currentArticleIndex == focusArticleIndex ) {
					canPackMoreMemoryEstimates = _remainingWindowSize.containsEnabledWindowLocation();
				} else if ( currentArticleIndex > focusArticleIndex ) {
					// After a higher-index article, continuing pays off only if right locations
					// remain, or left locations remain and lower-index articles are still
					// unvisited. With focus 0, lowestVisibleIndex stays 0, so only right locations
					// count.
					canPackMoreMemoryEstimates = _remainingWindowSize.containsEnabledRightSideWindowLocation() || (lowestVisibleIndex > 0 && _remainingWindowSize.containsEnabledLeftSideWindowLocation());
					
				} else {
					canPackMoreMemoryEstimates = _remainingWindowSize.containsEnabledLeftSideWindowLocation() || (highestVisibleIndex < articles.size() - 1 && _remainingWindowSize.containsEnabledRightSideWindowLocation());
				}
				
				if ( canPackMoreMemoryEstimates == false ) {
					break;
				}
			}
			
			// Iterates the separate set, so disableArticleController can remove entries from
			// _loadedArticleControllers during the loop. Each controller loaded before the pass
			// but not reached now moves to the unloaded map.
			for ( ArticleViewController avc : originalControllers )
			{
				// remove controllers previously loaded that are no longer in the visible windows
				disableArticleController(avc);
			}
			
			// notify the visible controllers that we're starting a memory pass
			for ( ArticleViewController avc : visibleControllers)
			{
				// Every visible controller is told before any distance, scale or lifecycle change
				// is applied.
				avc.onLifecycleUpdateStarting();
			}
			
			for ( ArticleViewController avc : visibleControllers)
			{
				int currentArticleIndex = avc.getIndex();
				
				int distanceFromFocusArticle = currentArticleIndex - focusArticleIndex;
				boolean isFocusArticle = distanceFromFocusArticle == 0;
				avc.setDistanceFromFocusArticle(distanceFromFocusArticle, isFocusArticle);
				// Only the focus article keeps its current article scale.
				if(distanceFromFocusArticle != 0) {
					avc.setArticleScaleToDefault();
				}
			}
			
			// Reserve memory location by location; once an estimate doesn't fit, all remaining
			// content is moved to a far lifecycle.
			int fitMemoryEstimatesForLocationLastIndex = 0;
			// The index outlives the loop: afterwards it is the first location whose memory
			// estimate failed, or WINDOW_LOCATION_LENGTH if all fit. Locations are tried in
			// ordinal order, so lower ordinals get memory first. With five locations and a failure
			// at ordinal 2, ordinals 0 and 1 get their own lifecycle state and ordinals 2 to 4,
			// including the failing one, get FAR.
			for(fitMemoryEstimatesForLocationLastIndex = 0; fitMemoryEstimatesForLocationLastIndex < WINDOW_LOCATION_LENGTH; ++fitMemoryEstimatesForLocationLastIndex) {
				ArticleViewController avc = _controllerAtWindowLocation[fitMemoryEstimatesForLocationLastIndex];
				// Empty slots are skipped and do not end the loop; only a failed addMemoryEstimate
				// does.
				if ( avc != null && !avc.addMemoryEstimate(WindowLocation.values()[fitMemoryEstimatesForLocationLastIndex] )) {
					DpsLog.w(DpsLogCategory.MEMORY, "Unable to fit all content within the memory estimates. Setting FAR on all remaining content starting with window location %s", WindowLocation.values()[fitMemoryEstimatesForLocationLastIndex]);
					break;
				}
			}
			
			// set lifecycle for items that have exceeded our budget.
			for(int i = fitMemoryEstimatesForLocationLastIndex; i < WINDOW_LOCATION_LENGTH; ++i) {
				ArticleViewController avc = _controllerAtWindowLocation[i];
				if(avc != null) {
					avc.setContentLifecycle(WindowLocation.values()[i], IContentLifecycle.LifecycleState.FAR);
				}
			}
			
			// set lifecycle for all items whose memory estimates fit.
			for(int j = 0; j < fitMemoryEstimatesForLocationLastIndex; ++j) {
				ArticleViewController avc = _controllerAtWindowLocation[j];
				if(avc != null) {
					WindowLocation locationForIndex = WindowLocation.values()[j];
					avc.setContentLifecycle(locationForIndex, locationForIndex.getLifecycleState());
				}
			}
			
			_memoryManager.endMemoryPass();
			if ( _needsLifecycleWindowUpdate == true )
			{
				// Cleared before the recursive call so that a request arriving during that call
				// can set it again; recursion repeats until a pass ends with no new request.
				_needsLifecycleWindowUpdate = false;
				DpsLog.d(DpsLogCategory.FOLIO_CONTROLLER, "Lifecycle windows changed during current lifecycle window update. Changing windows again.");
				updateContentLifecycleWindows(_folio.getScrollPosition());
			}
		} else {
			// Only this flag is set here. It is read only at the end of a pass started by this
			// method, so a pass started elsewhere leaves it set until a later pass of this method
			// ends.
			_needsLifecycleWindowUpdate = true;
		}
	}
	
	/**
	 * Immediate visibility is a lightweight way of scrolling: it makes the controllers of the articles
	 * between the first and last index of the position visible and hides those that were visible before.
	 */
	private void handleImmediateVisibilityChange(ScrollPosition pos)
	{
		// The old set becomes the hide list; indices still in range are removed from it, and
		// whatever remains is hidden.
		Set<Integer> toHide = _lastVisibleWindowSet;
		_lastVisibleWindowSet = new HashSet<Integer>();
		for(int i = pos.getFirstIndex(); i <= pos.getLastIndex(); ++i) {
			Article article = _folio.getArticles().get(i);
			int distanceFromFocusArticle = i - pos.getFocusIndex();
			// Creates or re-enables controllers as needed, so visible articles get one even
			// outside a memory pass.
			ArticleViewController avc = getArticleController(article, i, distanceFromFocusArticle, distanceFromFocusArticle == 0);
			avc.setImmediateVisibility(true);
			toHide.remove(i);
			_lastVisibleWindowSet.add(i);
		}
		
		for(Integer remainingIndex : toHide) {
			// These articles are no longer visible, remove their visibility.
			ArticleViewController avc = _loadedArticleControllers.get(remainingIndex);
			// A hidden index may have been disabled since it was shown.
			if(avc != null) {
				avc.setImmediateVisibility(false);	
			}
		}
	}

	/**
	 * handler for onScroll events, stored from scrollView
	 */
	@Override
	public void onScrollChanged(View target, int currentX, int currentY, int oldX, int oldY)
	{
		// "currentIndex" is the chunk at the left of the viewport
		// "currentFocusIndex" represents the most recently updated focus index
		int currentIndex = _scrollView.getChunkIndex(ScrollView2D.ViewportRegion.LEFT);
		int rightEndCachedIndex = _scrollView.getChunkIndex(ScrollView2D.ViewportRegion.RIGHT);
		int currentFocusIndex = _folio.getScrollPosition().getFocusIndex();
		int newFocusIndex;
		
		// Example: with focus 3, a viewport spanning chunks 3..4 keeps focus 3, one spanning 4..5
		// moves it to 4, and one spanning 1..2 moves it to 2. When both edges sit on chunk 3,
		// neither branch matches and focus stays.
		if(currentIndex >= currentFocusIndex && rightEndCachedIndex > currentFocusIndex) {
			// Going towards higher index
			newFocusIndex = currentIndex;
		} else if (currentIndex < currentFocusIndex && rightEndCachedIndex <= currentFocusIndex) {
			// Going towards lower index
			newFocusIndex = rightEndCachedIndex;
		} else {
			// otherwise keep the current focus
			newFocusIndex = currentFocusIndex;
		}
		
		// Share the resulting ScrollPosition with the Folio and its delegates
		_folio.setScrollPosition(new ScrollPosition(currentX, currentIndex, rightEndCachedIndex, newFocusIndex), this, false);
	}

	/**
	 * getter for the view
	 * 
	 * @return a view of the folio
	 */
	public View getView()
	{
		return _drawerLayout;
	}

	/**
	 * Call this when the folio is no longer displayed. Disposes of all views and controllers.
	 */
	public void onDestroy()
	{
		// Unsubscribing first stops scroll changes from reaching this controller during teardown.
		if(_folio != null) {
			// remove the subscription to handle scroll position changes
			this._folio.getScrollPositionChangedSignal().remove(this._positionChangedHandler);
			_folio = null;
		}
		if ( _tocView != null )
		{
			_tocView.onDestroy();
		}
		
		// Remove all content and complete disabling of those articles.
		SparseArray<ArticleViewController> copy = _loadedArticleControllers.clone();
		for(int i = 0; i < copy.size(); ++i) {
			ArticleViewController avc = copy.valueAt(i);
			disableArticleController(avc);
		}
		copy.clear();
		
		_analyticsFolioController.notifyOfRemovingFolio();
	}
	
	/**
	 * Removes the content and disables the controller, moving it from the loaded to the unloaded controllers.
	 * 
	 * @param avc
	 */
	private void disableArticleController(ArticleViewController avc)
	{
		avc.removeContentAndDisableController();
		int index = avc.getIndex();
		// Each index lives in exactly one of the two maps; any other state throws.
		if(_loadedArticleControllers.get(index) == null) {
			throw new IllegalStateException("Cannot remove article at index " + index + ". Controller not found.");
		}
			
		_loadedArticleControllers.remove(index);
		if(_unloadedArticleControllers.get(index) != null) {
			throw new IllegalStateException("We already created a controller for article with index " + index); 
		}
		
		// restore-ability
		_unloadedArticleControllers.put(index, avc);
	}
	
	/**
	 * Returns a fully-initialized ArticleViewController for the specified article.
	 * 
	 * @param article
	 * @param index  zero-based index of this ArticleViewController's Article in the collection of all Articles in the folio
	 * @param distanceFromFocus
	 * @param isFocusArticle true if this ArticleViewController views this folio's focus Article
	 * 
	 * @return ArticleViewController fully-initialized for the specified Article
	 */
	private ArticleViewController getArticleController(Article article, int index, int distanceFromFocus, boolean isFocusArticle)
	{
		// Lookup order is loaded, then unloaded (re-enabled and moved back), then newly created.
		// Controllers are never discarded, so each index keeps one controller for the controller's
		// lifetime.
		ArticleViewController avc = _loadedArticleControllers.get(index);
		if(avc == null) {
			avc = _unloadedArticleControllers.get(index);
			if(avc == null) {
				DpsLog.d(DpsLogCategory.FOLIO_CONTROLLER, "Creating article controller (%d): %s", index, article.getId());
				// Need to create a new controller
				avc = _controllerFactory.createArticleController(article, index, _context, distanceFromFocus, isFocusArticle, _folioScale, _scaleHtmlArticlesToFill ? _scaleHtmlArticlesToFillDimension : null);
			
				// for html articles we want them to be the same size as the folio view port.
				Dimension folioDims = _folioViewUtils.getCurrentFolioDimensions(_folio);
				RelativeLayout.LayoutParams lp;
				if ( _scaleHtmlArticlesToFill )
				{
					lp = new RelativeLayout.LayoutParams(_scaleHtmlArticlesToFillDimension.width, _scaleHtmlArticlesToFillDimension.height);
					// Articles sit side by side by index. Width 768 at index 3 gives a left margin
					// of 2304, matching the chunk layout of the scroll view.
					lp.leftMargin = _scaleHtmlArticlesToFillDimension.width * index;
				}
				else
				{
					lp = new RelativeLayout.LayoutParams(folioDims.width, folioDims.height);
					lp.leftMargin = folioDims.width * index;
				}
				// we set the id on the view so we can easily find the article views inside scroll2d
				avc.getView().setId(index);
				
				_scrollView.addView(avc.getView(), lp);
				updateFlattenedArticlePosition(avc, distanceFromFocus);
				
			} else {
				_unloadedArticleControllers.remove(index);
				// A re-enabled controller gets its distance here; a new one gets it from the
				// factory.
				avc.enableController();
				updateFlattenedArticlePosition(avc, distanceFromFocus);
				// fixup the controller for its viewing role.
				avc.setDistanceFromFocusArticle(distanceFromFocus, isFocusArticle);
			}
			// add/readd
			_loadedArticleControllers.put(index, avc);
		} else {
			updateFlattenedArticlePosition(avc, distanceFromFocus);
		}
		
	
		return avc;
	}
	
	/**
	 * For horizontal articles away from the focus, configures the navigation controller to jump to the
	 * last/first page of the article, depending on which side of the focus article it is.
	 * @param avc the ArticleviewController being requested.
	 * @param distanceFromFocus the distance from the requested article to the current article.
	 */
	private void updateFlattenedArticlePosition(ArticleViewController avc, int distanceFromFocus)
	{
		if(distanceFromFocus != 0) {
			Article article = avc.getArticle();
			if(distanceFromFocus < 0 && _folioViewUtils.getCurrentArticleLayoutPolicy(article) == LayoutType.HORIZONTAL) {
				// if this isn't the focused article, and it is a horizontal layout, we set the target page to be the last page, if
				// the target article is to the left of the focused article.
				_navController.setArticlePosition(article, NavigationController.ArticleBoundary.LAST);
			} else if( distanceFromFocus > 0 && _folioViewUtils.getCurrentArticleLayoutPolicy(article) == LayoutType.HORIZONTAL) {
				// if this isn't the focused article, and it is a horizontal layout, we set the target page to be the first page.
				// the target article is to the right of the focused article.
				_navController.setArticlePosition(article, NavigationController.ArticleBoundary.FIRST);
			} 
		}
	}
	
	/**
	 * Updates the offset position of _scrollView for the current Folio.getScrollPosition()
	 */
	private void scrollToCurrentPosition()
	{
		Dimension viewportDims = _folioViewUtils.getCurrentFolioDimensions(_folio);
		// The x position is the folio width times the focus index; with width 768 and focus 4 that
		// is 3072.
		int xpos = viewportDims.width * _folio.getScrollPosition().getFocusIndex();
		_scrollView.scrollToScaledPosition(xpos, 0);
	}
	
	
}
