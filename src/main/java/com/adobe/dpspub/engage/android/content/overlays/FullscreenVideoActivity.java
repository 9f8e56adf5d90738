/*
 * Plays the folio's fullscreen video overlay in its own screen, keeping the shared overlay view
 * model and the analytics tracker in step with the player. The constructor injects the folio view
 * model. onCreate takes the overlay view model from it, subscribes to its playing-changed signal
 * and wires the video view and controls. The player calls back onReady after each prepare, which
 * seeks to the stored time and may start playback. onPause saves progress into the view model and
 * unprepares the player, and onResume prepares it again. When finishing, onDestroy dispatches the
 * saved playing state and seek time, then unsubscribes and closes the player.
 */
package com.adobe.dpspub.engage.android.content.overlays;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.R;
import com.adobe.dpspub.engage.android.analytics.overlays.VideoOverlayTracker;
import com.adobe.dpspub.engage.android.content.delegates.IPlayable.PlayState;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.foliomodel.VideoOverlay;
import com.adobe.dpspub.engage.android.folioview.model.ContentViewModel;
import com.adobe.dpspub.engage.android.folioview.model.FolioViewModel;
import com.adobe.dpspub.engage.android.folioview.model.VideoOverlayViewModel;
import com.adobe.dpspub.engage.android.signal.Signal.Handler;
import com.adobe.dpspub.engage.android.utils.DpsActivity;

import javax.inject.Inject;

public class FullscreenVideoActivity extends DpsActivity
		implements CustomVideoView.OnErrorListener, CustomVideoView.OnFinishedListener, CustomVideoView.OnReadyListener
{	
	/**
	 * Constructor
	 */
	public FullscreenVideoActivity()
	{
		// Injection runs in the constructor, so _folioViewModel is set before onCreate reads it.
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// The overlay must already be stored in the shared view model when this activity starts;
		// otherwise onCreate throws.
		_videoViewModel = _folioViewModel.getFullscreenVideoOverlay();
		if (_videoViewModel == null)
			throw new IllegalStateException("View model did not contain the video overlay");

		_tracker = _videoViewModel.getTracker();
		// Removed again in onDestroy, so the handler does not stay registered after the activity
		// is gone.
		_videoViewModel.getIsPlayingChangedSignal().add(_isPlayingChangedHandler);

		VideoOverlay videoModel = _videoViewModel.model;

		setContentView(R.layout.video_fullscreen);

		_videoView = (CustomVideoView)findViewById(R.id.video_fullscreen);
		_videoView.setDataUri(videoModel.uri);	
		_videoView.addOnReadyListener(this);
		_videoView.addOnFinishedListener(this);
		_videoView.addOnErrorListener(this);
		_videoView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// Taps toggle the controls only when the overlay allows pausing; otherwise taps do
				// nothing.
				if (_videoViewModel.model.allowPause)
					FullscreenVideoActivity.this.toggleControlVisibility();
			}});

		_videoControls = (CustomVideoControls)findViewById(R.id.custom_video_controls);
		_videoControls.setCustomVideoView(_videoView);
		// The controls start hidden and appear on a tap.
		_videoControls.setVisibility(View.INVISIBLE);
		_videoControls.setFullscreenState(CustomVideoControls.FullscreenState.YES);		
		_videoControls.getFullscreenClickedSignal().add(_fullscreenButtonClickedHandler);
		_videoControls.getTogglePlayClickedSignal().add(_togglePlayButtonClickedHandler);

		// A seek time equal to the recorded finish point means the last run played to the end (see
		// onFinishedPlaying), so the model is reset.
		if (_videoViewModel.getSeekTime() == _videoViewModel.getFinishedSeekTime())
			_videoViewModel.reset();
	}

	@Override
	public void onReady()
	{
		// Runs after every prepare, including each one from onResume, so the stored seek time
		// restores the position lost when onPause unprepared the view.
		int seekTime = _videoViewModel.getSeekTime();
		_videoView.seekTo(seekTime, true);
		_videoControls.setSeekBarProgress(seekTime);

		// Plays if the model says it was playing, or on the first ready of a video that does not
		// play in context. Example: playInContext false and first ready gives a tracked start and
		// play; after a pause and resume, it plays only if the model still says playing.
		if (_videoViewModel.isPlaying() || (!_videoViewModel.model.playInContext && _isFirstTimeBeingReady))
		{
			// The start event is sent here, so the toggle-play handler must not send it again.
			_needsAnalyticsStartEvent = false;
			if (!_videoViewModel.model.playInContext)
				_tracker.trackVideoStart(_videoView.getDuration(), _videoView.getProgress());
			else
				_tracker.trackVideoResume(_videoView.getProgress());
			_videoView.play();
		}
		_isFirstTimeBeingReady = false;
	}

	@Override
	public void onFinishedPlaying()
	{
		_tracker.trackVideoStop(_videoView.getProgress());
		// Recording the finish point lets onCreate detect a completed video next time.
		_videoViewModel.setFinishedSeekTime(_videoView.getProgress());
		_videoViewModel.reset();
		// Tells onDestroy the stop event has already been sent.
		_stopTracked = true;
		finish();
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// Progress and state are saved only from a prepared player.
		if (_videoView.isPrepared())
		{
			// DispatchChange.NO keeps this write silent; onDestroy broadcasts it when finishing.
			_videoViewModel.setSeekTime(_videoView.getProgress(), _videoView, ContentViewModel.DispatchChange.NO);

			// On rotation or finish the real playing state is kept so it carries over; a plain
			// trip to the background stores not playing.
			if (isChangingConfigurations() || isFinishing())
			{
				_videoViewModel.setPlaying(_videoView.getState() == CustomVideoView.State.PLAYING, _videoView, ContentViewModel.DispatchChange.NO);
			}
			else
			{			
				_videoViewModel.setPlaying(false, _videoView, ContentViewModel.DispatchChange.NO);
			}
		}
		if (_videoView.getState() == CustomVideoView.State.PLAYING)
		{
			_tracker.trackVideoPause(_videoView.getProgress());
			_videoView.pause();
		}
		// onResume prepares the player again, and onReady then restores the position.
		_videoView.unprepare();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Each resume re-arms the start event, so the first play press after returning sends the
		// start events.
		_needsAnalyticsStartEvent = true;
		_videoView.prepare();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (isFinishing())
		{
			// Setting the same values again with DispatchChange.YES broadcasts the state that
			// onPause saved silently.
			_videoViewModel.setPlaying(_videoViewModel.isPlaying(), _videoView, ContentViewModel.DispatchChange.YES);
			_videoViewModel.setSeekTime(_videoViewModel.getSeekTime(), _videoView, ContentViewModel.DispatchChange.YES);
			// Stop is tracked here only for videos not played in context, and only if
			// onFinishedPlaying has not already tracked it.
			if (!_videoViewModel.model.playInContext && !_stopTracked)
				_tracker.trackVideoStop(_videoView.getProgress());
		}
		_videoViewModel.getIsPlayingChangedSignal().remove(_isPlayingChangedHandler);
		_videoView.close();
	}

	@Override
	public void finish()
	{
		super.finish();
		// Zero animation resources, so leaving fullscreen has no transition.
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onNewIntent(Intent intent) 
	{
		// A new intent rebuilds the activity, so onCreate reads the overlay from the view model
		// again.
		FullscreenVideoActivity.this.recreate();
	}

	@Override
	public void onError(MediaPlayer mp, int what, int extra)
	{
		DpsLog.e(DpsLogCategory.VIDEO, "An error occured while rendering fullscreen video (what=%d, extra=%d).", what, extra);
		// Errors end playback the same way as reaching the end.
		onFinishedPlaying();
	}

	@Override 
	public boolean dispatchTouchEvent( MotionEvent ev ) 
	{
		// The event is dispatched first and its result returned unchanged; only the hide timer is
		// adjusted.
		boolean r = super.dispatchTouchEvent( ev );
		if (_videoControls.getVisibility() == View.VISIBLE) {
			// While a finger is down on visible controls the hide timer is off, and it is turned
			// back on when the finger lifts.
			if (ev.getAction() == MotionEvent.ACTION_DOWN)
				_videoControls.setHideTimerEnabled( false );
			else if (ev.getAction() == MotionEvent.ACTION_UP)
				_videoControls.setHideTimerEnabled( true );
		} 
		return r;
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
		// Leaving for the background, without rotating or finishing, counts as a stop for
		// analytics.
		if(!isChangingConfigurations() && !isFinishing()) {
			_tracker.trackVideoStop(_videoView.getProgress());
		}
	}
	
	private void toggleControlVisibility() 
	{
		_tracker.trackStart(false);
		if (_videoControls.getVisibility() == View.VISIBLE) 
		{
			_videoControls.setHideTimerEnabled( false );
			_videoControls.setVisibility(View.INVISIBLE);
		} 
		else 
		{		
			_videoControls.setVisibility(View.VISIBLE);
			_videoControls.setHideTimerEnabled( true );
		}
	}

	// ==================================================
	// Private Members
	// ==================================================

	@Inject
	FolioViewModel _folioViewModel;

	private VideoOverlayViewModel _videoViewModel;
	private VideoOverlayTracker _tracker;
	private CustomVideoView _videoView   = null;
	private CustomVideoControls _videoControls   = null;
	private boolean _isFirstTimeBeingReady = true;
	private boolean _needsAnalyticsStartEvent = false;
	private boolean _stopTracked = false;

	private Handler<Void> _fullscreenButtonClickedHandler = new Handler<Void>()
	{
		@Override 
		public void onDispatch(Void dummy)
		{
			//this is a fullscreen video so exit the activity
			finish();
		}		
	};

	private final Handler<Object> _isPlayingChangedHandler = new Handler<Object>()
	{
		@Override
		public void onDispatch(Object sender)
		{
			// Ignores changes made by this activity's own view and changes that leave the model
			// playing; a stop from elsewhere closes the player and leaves fullscreen.
			if (sender == _videoView || _videoViewModel.isPlaying())
				return;

			_videoView.close();
			FullscreenVideoActivity.this.finish();
		}
	};	

	private final Handler<PlayState> _togglePlayButtonClickedHandler = new Handler<PlayState>()
	{
		@Override
		public void onDispatch(PlayState playState)
		{
			if (playState == PlayState.PLAYING)
			{
				// Only the first play after a resume, when onReady did not start playback, sends
				// the start events.
				if (_needsAnalyticsStartEvent)
				{
					_needsAnalyticsStartEvent = false;
					_tracker.trackStart(false);
					_tracker.trackVideoStart(_videoView.getDuration(), _videoView.getProgress());
				}
				_tracker.trackVideoResume(_videoView.getProgress());
				_videoView.play();
			}
			else if (playState == PlayState.PAUSED)
			{
				_tracker.trackVideoPause(_videoView.getProgress());
				_videoView.pause();
			}
			else
			{
				// Only PLAYING and PAUSED are handled.
				throw new IllegalArgumentException("Unexpected play state: " + playState);
			}
		}
	};	
}
