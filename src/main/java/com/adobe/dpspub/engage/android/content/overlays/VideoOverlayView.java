package com.adobe.dpspub.engage.android.content.overlays;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.R;
import com.adobe.dpspub.engage.android.analytics.overlays.ITrackableOverlay;
import com.adobe.dpspub.engage.android.analytics.overlays.OverlayTracker;
import com.adobe.dpspub.engage.android.analytics.overlays.VideoOverlayTracker;
import com.adobe.dpspub.engage.android.content.IPlayableContent;
import com.adobe.dpspub.engage.android.content.MediaPlaybackManager;
import com.adobe.dpspub.engage.android.content.delegates.ContentPlayDelegate;
import com.adobe.dpspub.engage.android.content.delegates.IContentLifecycle;
import com.adobe.dpspub.engage.android.content.delegates.IPlayable;
import com.adobe.dpspub.engage.android.content.overlays.binding.IOverlayActionTarget;
import com.adobe.dpspub.engage.android.content.overlays.binding.OverlayBindingActionService;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.foliomodel.Dimension;
import com.adobe.dpspub.engage.android.foliomodel.OnEventOverlayBinding;
import com.adobe.dpspub.engage.android.foliomodel.OverlayAction;
import com.adobe.dpspub.engage.android.foliomodel.PauseOverlayAction;
import com.adobe.dpspub.engage.android.foliomodel.StartOverlayAction;
import com.adobe.dpspub.engage.android.foliomodel.StopOverlayAction;
import com.adobe.dpspub.engage.android.foliomodel.VideoOverlay;
import com.adobe.dpspub.engage.android.folioview.controller.WindowLocation;
import com.adobe.dpspub.engage.android.folioview.gesture.FolioViewGestureDetector;
import com.adobe.dpspub.engage.android.folioview.gesture.HasOnDoubleTapListener;
import com.adobe.dpspub.engage.android.folioview.gesture.HasOnGestureListener;
import com.adobe.dpspub.engage.android.folioview.gesture.OnGestureListener;
import com.adobe.dpspub.engage.android.folioview.model.ContentViewModel;
import com.adobe.dpspub.engage.android.folioview.model.FolioViewModel;
import com.adobe.dpspub.engage.android.folioview.model.VideoOverlayViewModel;
import com.adobe.dpspub.engage.android.model.Article;
import com.adobe.dpspub.engage.android.model.Orientation;
import com.adobe.dpspub.engage.android.signal.Signal;
import com.adobe.dpspub.engage.android.signal.SignalFactory;
import com.adobe.dpspub.engage.android.utils.ActivityLifecycleService;
import com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor;
import com.adobe.dpspub.engage.android.utils.concurrent.ThreadUtils;

import javax.inject.Inject;

/**
 * Implementation of the IOverlayView that deals with Video
 */
public class VideoOverlayView extends FrameLayout implements
	ITrackableOverlay, IPlayableContent,
	CustomVideoView.OnErrorListener, CustomVideoView.OnFinishedListener, CustomVideoView.OnPlayStateChangeListener, CustomVideoView.OnReadyListener,
	IOverlayView, IOverlayActionTarget, HasOnDoubleTapListener, HasOnGestureListener {

	/**
	 * These fields are package-private so the Dagger adapter in this package can assign them
	 * directly; making them private breaks injection.
	 */
	@Inject FolioViewGestureDetector _gestureDetector;
	@Inject FolioViewModel _folioViewModel;
	@Inject BackgroundExecutor _executor;
	@Inject MediaPlaybackManager _mediaManager;
	@Inject ThreadUtils _threadUtils;
	
	private CustomVideoView _videoView = null;
	private CustomVideoControls _videoControls = null;
	
	// container of the video view
	private View _videoContainer = null;
	
	private final Signal.Handler<IPlayable.PlayState> _togglePlayClickedHandler;
	private final Signal.Handler<Void> _fullScreenClickedHandler;
	private final Signal.Handler<CustomVideoView> _creatingMediaPlayerHandler;
	private final Signal.Handler<CustomVideoView> _seekChangedHandler;
	private final Signal.Handler<Object> _isPlayingChangedHandler;
	
	private boolean _listeningToViewModel = false;
	private ExecutionDelegate _currentExecutionDelegate = null;
	private boolean _hasPlayedSinceLastReset = false;
	private boolean _launchingFullScreen = false;

	private final Article _article;
	private final OverlayLifecycleDelegate _lifecycleDelegate;
	private final ContentPlayDelegate _playDelegate;
	private final VideoOverlayViewModel _videoViewModel;
	private final Orientation _orientation;
	private final VideoOverlayTracker _tracker;
	
	public VideoOverlayView(
		final Context context, 
		Article article,
		final VideoOverlayViewModel videoViewModel, 
		final Orientation orientation, 
		final OverlayBindingActionService bindingService,
		ActivityLifecycleService activityLifecycleService,
		SignalFactory signalFactory) {
		
		super(context);

		_article = article;
		_videoViewModel = videoViewModel;
		_orientation = orientation;
		
		// Fields 61-65 must be filled here, before the lifecycle delegate below reads _executor
		// and before any play delegate call reaches _threadUtils.
		MainApplication.getApplication().getApplicationGraph().inject(this);
		
		_tracker = _videoViewModel.getTracker();

		// click triggered - dispatches changed from the controls
		_togglePlayClickedHandler = new Signal.Handler<IPlayable.PlayState>() {
			@Override
			public void onDispatch(IPlayable.PlayState playState) {
				if (playState == IPlayable.PlayState.PLAYING) {
					// The progress equals the finished seek time recorded in onFinishedPlaying, so
					// play restarts from the beginning instead of at the end.
					if (_videoView.getProgress() == _videoViewModel.getFinishedSeekTime()){ 
						_videoView.seekTo(0, true);
					}
					_playDelegate.play();
					
				} 
				else if (playState == IPlayable.PlayState.PAUSED) {
					_playDelegate.pause();
				} 
				else {
					throw new IllegalArgumentException("Unexpected play state: " + playState);
				}
			}
		};

		// dispatched by the controls - need to launch full screen activity
		_fullScreenClickedHandler = new Signal.Handler<Void>() {
			@Override
			public void onDispatch(Void nothing) {
				// do whatever needs to occur to make sure we continue on from when we tapped
				// full screen (i.e. this video started playing)
				launchFullScreenActivity();
			}
		};
		
		// the videoView is just about to attempt to load itself
		_creatingMediaPlayerHandler = new Signal.Handler<CustomVideoView>() {
			@Override
			public void onDispatch(CustomVideoView video) {
				// Claim media focus for this overlay just before the player is created.
				_mediaManager.setFocusContent(VideoOverlayView.this);
			}
		};

		// view model changed (from anyone that isn't us), update the time
		_seekChangedHandler = new Signal.Handler<CustomVideoView>() {
			@Override
			public void onDispatch(CustomVideoView sender) {
				// Changes this view writes pass _videoView as sender, so this check ignores our
				// own updates and avoids a feedback loop.
				if (sender != _videoView) {
					// causes the overlay to hide when finished playing if we set to finished
					// and the overlay was set to hide when finished playing
					if ((_videoViewModel.getSeekTime() == _videoViewModel.getFinishedSeekTime()) && _videoViewModel.model.hideWhenFinishedPlaying) {
						_playDelegate.reset();
					}
					else {
						int seekTime = _videoViewModel.getSeekTime();
						_videoView.seekTo(seekTime, true);
						_videoControls.setSeekBarProgress(seekTime);
					}
				}
			}
		};

		// view model changed (from anyone that isn't us), update the play
		_isPlayingChangedHandler = new Signal.Handler<Object>() {
			@Override
			public void onDispatch(Object sender) {
				if (sender != _videoView) {
					// start/pause the video
					if (_videoViewModel.isPlaying() && _videoViewModel.model.playInContext) {
						_playDelegate.play();
					}
					else {
						_playDelegate.pause();
					}
				}
			}
		};
		
		// by default we expect a gesture to be the user taking hold of us
		// installing this listener keeps the controls up while dragging along the seek bar
		_gestureListener = new OnGestureListener.SimpleOnGestureListener() {
			@Override
			public boolean onDown(final MotionEvent event) {
				// installed so that we don't hide when the user dragging on the seek bar
				if (_videoControls.getVisibility() == View.VISIBLE) {
					_videoControls.setHideTimerEnabled(false);
				}
	
				// consume the event is what we are to assume
				return true;
			}
	
			@Override
			public boolean onUp(MotionEvent event) {
				// installed so that we don't hide when the user dragging on the seek bar
				if (_videoControls.getVisibility() == View.VISIBLE) {
					_videoControls.setHideTimerEnabled(true);
				}
	
				// don't consume the event
				return false;
			}
	
			@Override
			public boolean onSingleTapConfirmed(final MotionEvent event) {
				boolean wasConsumed = false;
		
				// taps are ignored for in-context, auto-started videos that don't allow pausing
				if (!_videoViewModel.model.allowPause) {
					if (_videoViewModel.model.playInContext && _videoViewModel.model.autoStart) {
						return wasConsumed;
					}
					DpsLog.w(DpsLogCategory.VIDEO, "video properties invalid: allowPause == false preconditions not met");
				}
	
				// Once an in-context video has played since the last reset, taps toggle controls
				// or pause and resume; before that, or when not in context, a tap always starts
				// playback.
				if (_videoViewModel.model.playInContext && _hasPlayedSinceLastReset) {
					// make sure authored properties are correctly set
					if (!_videoViewModel.model.allowPause) {
						if (_videoViewModel.model.playInContext && _videoViewModel.model.autoStart) {
							return wasConsumed;
						}
						DpsLog.w(DpsLogCategory.VIDEO, "Video authoring is incorrect: video does not support allowPause == false");
					}
					
					if (_videoViewModel.model.showControlsByDefault) {
						// if controls are shown by default, a tap toggles their visibility
						
						_tracker.trackStart(false);
						
						int visible = _videoControls.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE;
						_videoControls.setVisibility(visible);
							
						if (_videoControls.getVisibility() == View.VISIBLE) {
							_videoControls.setHideTimerEnabled(true);
						}

						wasConsumed = true;
					}
					else {
						// if controls are initially hidden, they should simulate authored property by dispatching pause/resume
						if (_videoView.getState() == CustomVideoView.State.PLAYING) {
							_playDelegate.pause();
						}
						else {
							_playDelegate.play();
						}
	
						wasConsumed = true;
					}
				}
				else {
					// first tap initiates playback of video. always just play as pause is not yet available in this mode.
					_playDelegate.play(); // which will (indirectly) consume the event.
	
					wasConsumed = true;
				}
				
				return wasConsumed;
			}
		};
		
		// initView() runs before _playDelegate exists; it only registers handlers, which reach
		// _playDelegate later when dispatched.
		this.initView();
		
		if (_videoViewModel.model.contentDescriptionForAutomation != null) {
			this.setContentDescription(_videoViewModel.model.contentDescriptionForAutomation);
		}

		// hook up the play delegate
		_playDelegate = new ContentPlayDelegate(this) { 
			@Override 
			public boolean play() {
				boolean result;
				// Videos that don't play in context always schedule play(), which opens the
				// fullscreen activity even when the state change is refused. View work runs on the
				// UI thread.
				if (super.play() || !_videoViewModel.model.playInContext) {
					_threadUtils.runOnUiThread(new Runnable() {
						@Override 
						public void run() {
							VideoOverlayView.this.play();
						}						
					});
					result = true;
				}
				else {
					result = false;
				}
				
				return result;
			}

			@Override 
			public boolean pause() {
				boolean result;
				if (super.pause()) {
					_threadUtils.runOnUiThread(new Runnable() {
						@Override 
						public void run() {
							VideoOverlayView.this.pause();
						}						
					});
					result = true;
				}
				else {
					result = false;
				}
				
				return result;
			}
			
			@Override 
			public void release() {
				// Unlike play, pause and reset, the view's release runs unconditionally.
				super.release();
				
				_threadUtils.runOnUiThread(new Runnable() {
					@Override public void run() {
						VideoOverlayView.this.release();
					}					
				});
			}

			@Override 
			public boolean reset() {
				boolean result;
				if (super.reset()) {
					_threadUtils.runOnUiThread(new Runnable() {
						@Override 
						public void run() {
							VideoOverlayView.this.reset();
						}						
					});
					result = true;
				}
				else {
					result = false;
				}
				
				return result;
			} 
						
			@Override
			public boolean changeVolume(float volume) {
				return super.changeVolume(volume);
			}

		};
		
		_lifecycleDelegate = new OverlayLifecycleDelegate(
			this,
			bindingService,
			_videoViewModel.model.autoStart,
			_videoViewModel.model.autoStartDelay,
			_executor,
			activityLifecycleService,
			signalFactory) {
	
			@Override
			public void onNear(int priority, WindowLocation location) {
				// prepare() is idempotent through _listeningToViewModel, so calling it on both
				// near and in-view subscribes only once.
				super.onNear(priority, location);
	
				VideoOverlayView.this.prepare();
			}
			
			@Override public void onInView() {
				super.onInView();
				
				_tracker.trackView();
				
				VideoOverlayView.this.prepare();
			}
			
			// Counts as an automatic start for tracking, then goes through the delegate like a
			// user play.
			@Override public void onAutoStart() {
				_tracker.trackStart(true);
				VideoOverlayView.this.getPlayDelegate().play();
			}
		
			// perform these actions in this order
			@Override public void onExitFar() {
				super.onExitFar();

				VideoOverlayView.this.unload();
			}
			
			// perform these actions in this order
			@Override public void onUnfocus() {
				super.onUnfocus();
				
				_playDelegate.reset();
				VideoOverlayView.this.unload();
			}
			
			@Override public IContentLifecycle.ReadyState getReadyState() {
				// Always reports FULL readiness whatever the load state.
				return IContentLifecycle.ReadyState.FULL;
			}
			
			@Override public boolean addVisibilityBlocker(Object obj) {
				// A playing video refuses visibility blockers, returning false so it is not hidden
				// mid-playback.
				return _playDelegate.getPlayState() == IPlayable.PlayState.PLAYING ? false : super.addVisibilityBlocker(obj);
			}
		};
		
		// A model that is already marked playing on construction starts playback right away.
		if (_videoViewModel.isPlaying()) {
			_playDelegate.play();
		}
	}
	
	private void initView() {
		// With no authored bounds for this orientation nothing is inflated, and the child view
		// fields stay null.
		Rect bounds = _orientation == Orientation.PORTRAIT ? _videoViewModel.model.portraitBounds : _videoViewModel.model.landscapeBounds;
		
		if (bounds == null) {
			DpsLog.e(DpsLogCategory.OVERLAYS, "VideoOverlayView: called for non-existent orientation");
		}
		else {
			// size ourselves to the authored bounds
			this.setLayoutParams(new FrameLayout.LayoutParams(                                                                             
				bounds.width(),
				bounds.height()));

			inflate(getContext(), R.layout.video_overlay_view, this);

			_videoControls = (CustomVideoControls)this.findViewById(R.id.custom_video_controls);

			// _videoView is only set for in-context videos. The video view callbacks are only
			// registered here, so onReady, onFinishedPlaying, onPlayStateChange and onError can
			// rely on it being non-null.
			if (_videoViewModel.model.playInContext) {
				_videoView = (CustomVideoView)this.findViewById(R.id.custom_video_view);
				_videoView.setDataUri(_videoViewModel.model.uri);
				_videoView.addOnFinishedListener(this);
				_videoView.addOnReadyListener(this);
				_videoView.addOnErrorListener(this);
				_videoView.addOnPlayStateChangeListener(this);
				_videoView.setSize(new Dimension(bounds.width(), bounds.height()));
				_videoControls.setCustomVideoView(_videoView);

				_videoControls.getTogglePlayClickedSignal().add(_togglePlayClickedHandler);
				_videoControls.getFullscreenClickedSignal().add(_fullScreenClickedHandler);
				_videoView.getCreatingMediaPlayerSignal().add(_creatingMediaPlayerHandler);
			}
			
			_videoContainer = this.findViewById(R.id.video_container);
			// Both start hidden; playVideo() shows the container, and taps or timers show the
			// controls.
			_videoContainer.setVisibility(INVISIBLE);

			_videoControls.setVisibility(INVISIBLE);
		}
	}
	
	/**
	 * Subscribes to the view model's seek and play signals at most once until unload().
	 */
	private void prepare() {
		if (_videoViewModel.model.playInContext) {
			if (!_listeningToViewModel) {
				// we should listen to the model
				_videoViewModel.getSeekTimeChangedSignal().add(_seekChangedHandler);
				_videoViewModel.getIsPlayingChangedSignal().add(_isPlayingChangedHandler);
				_listeningToViewModel = true;
			}
		}
	}

	/**
	 * Closes the video and drops the model subscriptions, so a later prepare() can subscribe
	 * again.
	 */
	public void unload() {
		if (_videoViewModel.model.playInContext) {
			// unloading
			_videoView.close();

			if (_listeningToViewModel) {
				// we should stop listening to the model
				_videoViewModel.getSeekTimeChangedSignal().remove(_seekChangedHandler);
				_videoViewModel.getIsPlayingChangedSignal().remove(_isPlayingChangedHandler);
				_listeningToViewModel = false;
			}
		}
	}

	@Override 
	public boolean setLayerType(int value) {
		// ignore as we never want a software rendering for video
		return false;
	}
	
	@Override
	public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState) {
		return 0;
	}
	
	@Override
	public View getView() { 
		return this; 
	}
	
	@Override
	public VideoOverlay getData() {
		return _videoViewModel.model;
	}

	@Override
	public Article getArticle() {
		return _article;
	}

	@Override
	public void onReady() {
		if (_videoViewModel.model.playInContext) {
			// playVideo() skips tracking while the player is unprepared, so a start that began
			// before preparation is tracked here once ready.
			if (_videoView.getState() == CustomVideoView.State.READY && _videoView.isPlaying()) {
				_tracker.trackVideoStart(_videoView.getDuration(), _videoView.getProgress());
			}
		}
		
		// Until the user plays after a reset, the view follows the model's seek time.
		if (!_hasPlayedSinceLastReset) {
			if (_videoViewModel.getSeekTime() != _videoView.getProgress()) {
				_videoView.seekTo(_videoViewModel.getSeekTime(), true);
			}
		}
	}
	
	/**
	 * the user wishes to start playing the video
	 */
	private void play() {
		// possible that we are are race condition with respect to our lifecycle state -
		// jam a check in here to prevent the video from playing in random places!
		if (_lifecycleDelegate.getLifecycleState() == IContentLifecycle.LifecycleState.IN_VIEW) {
			_tracker.trackStart(false);
			
			if (_currentExecutionDelegate != null) {
				// currently executing an action, cancel the action delegate
				_currentExecutionDelegate.cancel();
				_currentExecutionDelegate = null;
			}
			
			_hasPlayedSinceLastReset = true;
			_lifecycleDelegate.manuallyStart();
			
			if (_videoViewModel.model.playInContext) {
				playVideo();
			}
			else {
				launchFullScreenActivity();
			}
		}
	}
	
	private void launchFullScreenActivity() {
		// Starting value is the model's state. An in-context, prepared view uses its real state
		// instead, and an overlay that doesn't play in context always plays fullscreen.
		boolean shouldPlay = _videoViewModel.isPlaying();
		
		if (_videoViewModel.model.playInContext) {
			shouldPlay = _videoView.isPrepared() ? _videoView.getState() == CustomVideoView.State.PLAYING : shouldPlay;
			_videoView.pause();
		}
		else {
			shouldPlay = true;
		}

		// release() checks this flag so no stop is tracked while playback is being handed to the
		// fullscreen activity.
		_launchingFullScreen = true;
		
		_mediaManager.setFocusContent(null);
		
		// DispatchChange.NO keeps these writes from firing this view's own seek and play handlers.
		// The fullscreen activity reads the state from the folio model set below.
		_videoViewModel.setPlaying(shouldPlay, _videoView, ContentViewModel.DispatchChange.NO);
		_videoViewModel.setSeekTime(_videoControls.getSeekBarProgress(), _videoView, ContentViewModel.DispatchChange.NO);
		_folioViewModel.setFullscreenVideoOverlay(_videoViewModel);

		Intent intent = new Intent(getContext(), FullscreenVideoActivity.class);
		// REORDER_TO_FRONT brings an existing FullscreenVideoActivity forward instead of stacking
		// a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		getContext().startActivity(intent);
		
		_launchingFullScreen = false;
	}
	
	/**
	 * Start playing the overlay after having been in a paused state
	 */
	private void playVideo() {
		_videoContainer.setVisibility(View.VISIBLE);

		// An unprepared player isn't tracked here; onReady tracks the start once it is prepared.
		if (_videoView.getState() != CustomVideoView.State.UNPREPARED) {
			_tracker.trackVideoStart(_videoView.getDuration(), _videoView.getProgress());
		}
		
		_videoView.play();
	}

	/**
	 * the user wishes to pause the video
	 */
	private void pause() {
		// update the video view but don't force the seek
		if (_videoViewModel.model.playInContext) {
			_videoView.pause();
		}

		// Dispatched, with _videoView as sender so our own handler ignores it but other observers
		// update.
		_videoViewModel.setPlaying(false, _videoView, ContentViewModel.DispatchChange.YES);
	}
	
	/**
	 * the user wishes to release the video. may never have played fullscreen, may have played inplace,
	 * may have played both. release everything and return us to the state of the view that was 
	 * just encountered. we will reset ourselves and all the states but we will leave ourselves in
	 * a semi-prepared state by also calling unprepare in order to lose all data we may have been
	 * retaining on the hardware in order for fast replay.
	 */
	private void release() {
		if (_videoViewModel.model.playInContext) {
			// track the stop unless the fullscreen activity is taking over playback
			if (_videoView.getState() != CustomVideoView.State.UNPREPARED && !_launchingFullScreen) {
				_tracker.trackVideoStop(_videoView.getProgress());
			}

			_videoView.unprepare();
		}
	}

	/**
	 * the user wishes to reset the video: cancel any pending action, rewind and hide the video,
	 * and reset the view model.
	 */
	private void reset() 
	{
		if (_currentExecutionDelegate != null) {
			// currently executing an action, cancel the action delegate
			_currentExecutionDelegate.cancel();
			_currentExecutionDelegate = null;
		}
		
		_hasPlayedSinceLastReset = false;
		
		if (_videoViewModel.model.playInContext) {
			_tracker.trackVideoStop(_videoView.getProgress());
			_videoView.pause();
			_videoView.seekTo(0, false);
			_videoControls.setVisibility(View.INVISIBLE);
			_videoContainer.setVisibility(View.INVISIBLE);
		}
		
		_videoViewModel.reset();
	}

	@Override
	public void onFinishedPlaying() 
	{
		if (_videoViewModel.model.playInContext) {
			_tracker.trackVideoStop(_videoView.getProgress());
		}
		
		// Stores the end position; the play toggle compares against it to rewind, and the seek
		// handler to detect finished.
		_videoViewModel.setFinishedSeekTime(_videoView.getProgress());

		if (_videoViewModel.model.hideWhenFinishedPlaying) {
			_playDelegate.reset();
		}
		else {
			_playDelegate.pause();
		}
		
		// A start action waits for the end of playback and is completed here.
		if (_currentExecutionDelegate != null) {
			// currently executing an action, indicate that it is done
			_currentExecutionDelegate.done();
			_currentExecutionDelegate = null;
		}
	}
	
	@Override
	public void onPlayStateChange(Playing playing) {
		if (_videoViewModel.model.playInContext) {
			// just telling the view model
			if (playing == Playing.NO) {
				_playDelegate.pause();
				_tracker.trackVideoPause(_videoView.getProgress());
			}
			else {
				_playDelegate.play();
				_tracker.trackVideoResume(_videoView.getProgress());
			}
		}
	}
	
	@Override
	public void executeAction(final OverlayAction action, ExecutionDelegate executionDelegate, OnEventOverlayBinding.Type eventType) {
		if (action instanceof StartOverlayAction) {
			// A start action is skipped when the video is already playing in context.
			if (!_videoViewModel.model.playInContext || !_videoView.isPlaying()) {
				// Only one start action is pending at a time; the previous one is cancelled.
				if (_currentExecutionDelegate != null) {
					_currentExecutionDelegate.cancel();
				}
				
				_currentExecutionDelegate = executionDelegate;
				
				// Posted so the play runs on the UI thread after this call returns.
				post(new Runnable() {
					@Override 
					public void run() {
						_playDelegate.play();
					}					
				});
			}
		}
		else if (action instanceof PauseOverlayAction) {
			post(new Runnable() {
				@Override 
				public void run() {
					_playDelegate.pause();
				}					
			});
			
			// Pause and stop complete immediately, before the posted work runs.
			executionDelegate.done();
		}
		else if (action instanceof StopOverlayAction) {
			post(new Runnable() {
				@Override 
				public void run() {
					_playDelegate.reset();
				}					
			});
			
			executionDelegate.done();
		}
	}

	
	//----------------------------------------------------------------------------------
	// HasOnGestureListener implementation
	//----------------------------------------------------------------------------------
	private final OnGestureListener.SimpleOnGestureListener _gestureListener;

	/**
	 * The same listener serves gestures and double taps; it extends SimpleOnGestureListener, which
	 * implements both.
	 */
	@Override
	public OnGestureListener getOnGestureListener() {
	    return _gestureListener;
	}
	
	@Override
	public GestureDetector.OnDoubleTapListener getOnDoubleTapListener() {
		return _gestureListener;
	}
	
	//----------------------------------------------------------------------------------
	// ITrackableOverlay implementation
	//----------------------------------------------------------------------------------
	
	@Override
	public OverlayTracker getTracker() {
		return _tracker;
	}
	
	//----------------------------------------------------------------------------------
	// IPlayable implementation
	//----------------------------------------------------------------------------------
	@Override 
	public IPlayable getPlayDelegate() { 
		return _playDelegate; 
	}

	//----------------------------------------------------------------------------------
	// OnErrorListener implementation
	//----------------------------------------------------------------------------------
	@Override
	public void onError(MediaPlayer player, int what, int extra) {
		DpsLog.e(DpsLogCategory.VIDEO, "An error occurred rendering video overlay (what=%d, extra=%d) (id = %s)", what, extra, _videoViewModel.model.id);

		if (_currentExecutionDelegate != null) {
			// currently executing an action, cancel the action because it failed to fully play in error
			_currentExecutionDelegate.cancel();
			_currentExecutionDelegate = null;
		}
		

		// Unload and rewind only if the delegate actually moved to paused.
		if (_playDelegate.pause()) {
			unload();
			_videoView.seekTo(0, false);
		}
	}
	
	@Override
	public OverlayLifecycleDelegate getLifecycleDelegate() {
		return _lifecycleDelegate;
	}
	
	@Override
	public void onWindowSystemUiVisibilityChanged(int visibility) {
	    // Workaround for Android 4.1: when the system UI goes fullscreen while a video
	    // is playing, the video may block touch input. Forcing the view to
	    // invalidate will unblock touch input.
		if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) && // Android 4.1
					(_videoView != null) &&
					_videoView.isPlaying() &&
					((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0)) {
			// Wait 400 ms to ensure the visibility change is complete before we invalidate
			this.postDelayed(new Runnable() {
				@Override
				public void run() {
					DpsLog.d(DpsLogCategory.ACTIVITY, "Invalidating video to prevent freezing.");
					VideoOverlayView.this._videoView.invalidate();
				}
			}, 400);
		}
	}
}
