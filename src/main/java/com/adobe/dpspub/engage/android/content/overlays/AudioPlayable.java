/*
 * Plays one audio overlay of an article through an Android MediaPlayer, with all control going
 * through an anonymous play delegate built in the constructor. play() creates the player on first
 * use and prepares it asynchronously. onPrepared then seeks to the saved position and starts only
 * if the delegate is still in the PLAYING state. pause, reset and release stop or discard the
 * player. Overlay actions, playback completion and audio focus changes are all routed back through
 * that same delegate, so its state checks decide what actually happens. Position, duration and the
 * prepared flag are shared by the delegate, the player callbacks and a progress runnable that
 * reposts itself on the UI thread while audio plays.
 */
package com.adobe.dpspub.engage.android.content.overlays;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.analytics.overlays.OverlayTracker;
import com.adobe.dpspub.engage.android.content.IPlayableContent;
import com.adobe.dpspub.engage.android.content.MediaPlaybackManager;
import com.adobe.dpspub.engage.android.content.delegates.ContentPlayDelegate;
import com.adobe.dpspub.engage.android.content.delegates.IPlayable;
import com.adobe.dpspub.engage.android.content.overlays.binding.IOverlayActionTarget;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.foliomodel.AudioOverlay;
import com.adobe.dpspub.engage.android.foliomodel.OnEventOverlayBinding;
import com.adobe.dpspub.engage.android.foliomodel.OverlayAction;
import com.adobe.dpspub.engage.android.foliomodel.PauseOverlayAction;
import com.adobe.dpspub.engage.android.foliomodel.StartOverlayAction;
import com.adobe.dpspub.engage.android.foliomodel.StopOverlayAction;
import com.adobe.dpspub.engage.android.model.Article;
import com.adobe.dpspub.engage.android.model.Folio;
import com.adobe.dpspub.engage.android.utils.MediaUtils;
import com.adobe.dpspub.engage.android.utils.concurrent.CalledFromWrongThreadException;
import com.adobe.dpspub.engage.android.utils.concurrent.ThreadUtils;

public class AudioPlayable implements AudioManager.OnAudioFocusChangeListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener, IPlayableContent, IOverlayActionTarget {

	// ------------------------------------------
	// Public Nested Types
	// ------------------------------------------
	public static interface ProgressListener {
		/**
		 * Positions and duration are the MediaPlayer's values in milliseconds.
		 */
		void onProgress(boolean isPlaying, int seekProgress, int duration);
	}

	/**
	 * The single entry point for play, pause, reset, release and volume; the listener callbacks
	 * below also act through it rather than on the player directly.
	 */
	private final IPlayable _playDelegate;

	/**
	 * The progress runnable is posted at once, so a new listener hears the current state right
	 * away. A null listener simply stops future callbacks, because the runnable checks for null.
	 */
	public void setProgressListener(ProgressListener listener) {
		_progressListener = listener;
		if (_progressListener != null) {
			_threadUtils.postOnUiThread(_progressRunnable, 0, true);
		}
	}

	public AudioOverlay getAudioOverlay() {
		return _audioOverlay;
	}

	public Article getArticle() {
		return _article;
	}

	public OverlayTracker getTracker() {
		return _tracker;
	}

	/**
	 * Uses the overlay id when the article title is null or blank; the result is trimmed either
	 * way.
	 */
	public String getDisplayTitle() {
		final String title = _article.getTitle();
		return ((title == null || title.trim().isEmpty()) ? _audioOverlay.id
				: title).trim();
	}

	/**
	 * Prefers the folio number and falls back to the magazine title when the number is null or
	 * blank. With no folio, or both values null, it yields an empty string.
	 */
	public String getDisplaySubtext() {
		String subtext = null;
		final Folio folio = _article.getFolio();
		if (folio != null) {
			subtext = folio.getFolioNumber();
			if (subtext == null || subtext.trim().isEmpty()) {
				subtext = folio.getMagazineTitle();
			}
		}
		return (subtext == null ? "" : subtext).trim();
	}

	public int getDuration() {
		return _duration;
	}

	public int getProgress() {
		return _seekProgress;
	}

	// ------------------------------------------
	// Public Instance Methods
	// ------------------------------------------

	@Override
	public com.adobe.dpspub.engage.android.content.delegates.IPlayable getPlayDelegate() {
		return _playDelegate;
	}

	/**
	 * Start plays and Pause pauses. Stop resets (position back to 0) and then releases. Any other
	 * action type is ignored, as are the delegate and type arguments.
	 */
	@Override
	public void executeAction(OverlayAction action,
			ExecutionDelegate delegate, OnEventOverlayBinding.Type type) {

		if (action instanceof StartOverlayAction) {
			_playDelegate.play();
		} else if (action instanceof PauseOverlayAction) {
			_playDelegate.pause();
		} else if (action instanceof StopOverlayAction) {
			_playDelegate.reset();
			_playDelegate.release();
		}
	}

	// OnPreparedListener
	@Override
	public void onPrepared(MediaPlayer player) {

		// Ignores callbacks from any player other than the current one, such as a player already
		// released and replaced.
		if (player != null && _mediaPlayer == player) {
			DpsLog.d(DpsLogCategory.AUDIO, "Audio finished preparing. %s",
					_audioOverlay.id);

			_isMediaPlayerPrepared = true;
			_duration = _mediaPlayer.getDuration();
			// The interval is half the gap between pause assets, capped at 314 ms, and uses
			// integer division. For example, 60000 ms with 4 assets gives 7500, capped to 314;
			// 2000 ms with 4 gives 250. The guard avoids dividing by zero.
			if (_duration > 0 && _pauseAssetCount > 0) {
				_progressUpdateInterval = Math.min(314,
						_duration / _pauseAssetCount / 2);
			}

			// Resumes from the position saved by release, or from 0 after reset.
			_mediaPlayer.seekTo(_seekProgress);
			_mediaPlayer.setVolume(_playDelegate.getVolume(),
					_playDelegate.getVolume());

			// Only a state that is still PLAYING starts the audio. Any other state leaves the
			// player prepared, and a later play() takes the already-prepared branch.
			switch (_playDelegate.getPlayState()) {
			case PLAYING:
				gainFocusAndStartPlaying();
				break;
			case PAUSED:
				/* This is an ASYNC callback and the state may have changed
				 * meanwhile, so don't set playState here. Just prepare and
				 * wait for a state change.
				 */
			default:
				break;
				
			}

		}

	}

	// OnCompletionListener
	@Override
	public void onCompletion(MediaPlayer player) {

		// Completion stops tracking, then resets the position to 0 and releases the player, so the
		// next play starts from the beginning with a new player.
		if (player != null && _mediaPlayer == player) {
			DpsLog.d(DpsLogCategory.AUDIO,
					"Audio play completed. Resetting overlay. %s",
					_audioOverlay.id);
			_tracker.trackStop();
			_playDelegate.reset();
			_playDelegate.release();
		}

	}

	// OnErrorListener
	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {

		DpsLog.e(
				DpsLogCategory.AUDIO,
				"An error occured preparing audio for playback (what=%d, extra=%d) (id = %s)",
				what, extra, _audioOverlay.id);
		// Returning false lets MediaPlayer go on to call onCompletion, which resets and releases
		// this overlay.
		return false;

	}

	// AudioManager.OnAudioFocusChangeListener
	@Override
	public void onAudioFocusChange(int focusChange) {

		// Full loss pauses and releases but keeps the saved position. Transient loss only pauses.
		// Ducking drops the volume to 0.2 until focus is gained again.
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN:
			DpsLog.d(DpsLogCategory.AUDIO,
					"Gained audio focus. Restoring the audio volume back to normal. %s",
					_audioOverlay.id);
			_playDelegate.changeVolume(1.0f);
			break;
		case AudioManager.AUDIOFOCUS_LOSS:
			DpsLog.d(DpsLogCategory.AUDIO,
					"Lost audio focus. Resetting the audio overlay. %s",
					_audioOverlay.id);
			_playDelegate.pause();
			_playDelegate.release();
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			DpsLog.d(DpsLogCategory.AUDIO,
					"Lost audio focus. Pausing the audio overlay. %s",
					_audioOverlay.id);
			_playDelegate.pause();
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			DpsLog.d(DpsLogCategory.AUDIO,
					"Temporarily lost audio focus. Decreasing the audio volume until focus is restored. %s",
					_audioOverlay.id);
			_playDelegate.changeVolume(0.2f);
			break;
		default:
			DpsLog.v(DpsLogCategory.AUDIO, "Unhandled audio focus change %d - %s",
					focusChange, _audioOverlay.id);
		}
	}

	// ------------------------------------------
	// Constructor
	// ------------------------------------------
	public AudioPlayable(Article article, AudioOverlay audioOverlay,
			int pauseAssetCount, OverlayTracker tracker,
			ThreadUtils threadUtils, MediaUtils mediaUtils,
			MediaPlaybackManager mediaPlaybackManager) {

		_pauseAssetCount = pauseAssetCount;
		_tracker = tracker;
		_threadUtils = threadUtils;
		_mediaUtils = mediaUtils;
		// Fetched once and used for every focus request and abandon.
		_audioManager = _mediaUtils.getAudioManager();
		_mediaPlaybackManager = mediaPlaybackManager;
		_article = article;
		_audioOverlay = audioOverlay;

		// Each override except release asks the base delegate first and touches the player only
		// when that returns true. A false return means nothing is tracked or started.
		_playDelegate = new ContentPlayDelegate(this) {

			@Override
			public boolean play() {

				// The player and its listeners are only touched from the main thread, where the
				// prepared and completion callbacks are also expected.
				if (!_threadUtils.isMainThread()) {
					throw new CalledFromWrongThreadException(
							"Must call play() on main thread");
				}

				if (super.play()) {

					_tracker.trackStart(false);

					// With no player, it registers with the playback manager, then builds and
					// prepares one; actual start happens in onPrepared. A player that exists but
					// is still preparing gets no call here, because onPrepared will start it.
					if (_mediaPlayer == null) {

						try {

							DpsLog.d(
									DpsLogCategory.AUDIO,
									"Audio media player is null. Preparing player for playback. continuePlayingInBackground=%b, id=%s",
									_audioOverlay.continuePlayingInBackground,
									_audioOverlay.id);

							// Overlays allowed to keep playing in the background are registered as
							// the background playable; all others are registered as focus content.
							if (_audioOverlay.continuePlayingInBackground) {
								_mediaPlaybackManager
										.setBackgroundAudioPlayable(AudioPlayable.this);
							} else {
								_mediaPlaybackManager
										.setFocusContent(AudioPlayable.this);
							}

							_mediaPlayer = _mediaUtils.getMediaPlayer();
							// Listeners are attached before prepareAsync so the prepared callback
							// cannot be missed.
							_mediaPlayer
									.setOnCompletionListener(AudioPlayable.this);
							_mediaPlayer
									.setOnErrorListener(AudioPlayable.this);
							_mediaPlayer
									.setOnPreparedListener(AudioPlayable.this);

							_mediaPlayer.setDataSource(
									MainApplication.getAppContext(),
									_audioOverlay.uri);
							_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
							_mediaPlayer.prepareAsync();
							
						} catch (Exception e) {
							// Any setup failure resets the position to 0 and releases whatever
							// player was created.
							DpsLog.e(DpsLogCategory.AUDIO, e,
									"Failed to setDataSource for overlay %s",
									_audioOverlay.id);
							reset();
							release();
						}
					} else if (_isMediaPlayerPrepared
							&& !_mediaPlayer.isPlaying()) {
						gainFocusAndStartPlaying();
					}

				} else {
					return false;
				}
				return true;
			}

			@Override
			public boolean pause() {

				if (!_threadUtils.isMainThread()) {
					throw new CalledFromWrongThreadException(
							"Must call pause() on main thread");
				}

				if (super.pause()) {
					// The stop is tracked whenever the base delegate accepts the pause, even if
					// the player was not yet playing.
					if (_mediaPlayer != null && _mediaPlayer.isPlaying()) {
						DpsLog.d(DpsLogCategory.AUDIO,
								"Pausing audio overlay: %s", _audioOverlay.id);
						_mediaPlayer.pause();
					}
					_tracker.trackStop();
				} else {
					return false;
				}
				return true;
			}

			@Override
			public void release() {

				if (!_threadUtils.isMainThread()) {
					throw new CalledFromWrongThreadException(
							"Must call release() on main thread");
				}

				super.release();
				if (_mediaPlayer != null) {
					DpsLog.d(DpsLogCategory.AUDIO,
							"Releasing audio overlay: %s", _audioOverlay.id);
					
					// The listener is told of the stopped state using the last stored position,
					// before that position is re-read below.
					if (_progressListener != null) {
						_progressListener.onProgress(false, _seekProgress,
								_duration);
					}
					
					// The position must be read before release() makes the player unusable; the
					// next play seeks back to it.
					_seekProgress = _mediaPlayer.getCurrentPosition();
					_mediaPlayer.release();
					_mediaPlayer = null;
					_isMediaPlayerPrepared = false;
					abandonFocus();
				}
			}

			@Override
			public boolean reset() {

				if (!_threadUtils.isMainThread()) {
					throw new CalledFromWrongThreadException(
							"Must call reset() on main thread");
				}

				// The position is zeroed and the listener notified even when the base delegate
				// refuses the reset.
				_seekProgress = 0;
				if (_progressListener != null) {
					_progressListener.onProgress(false, _seekProgress,
							_duration);
				}
				if (super.reset()) {

					DpsLog.d(DpsLogCategory.AUDIO,
							"Resetting audio overlay: %s", _audioOverlay.id);
					if (_mediaPlayer != null) {
						_mediaPlayer.release();
						_mediaPlayer = null;
						_isMediaPlayerPrepared = false;
						abandonFocus();
					}
				} else {
					return false;
				}
				return true;
			}

			@Override
			public boolean changeVolume(float volume) {

				if (super.changeVolume(volume)) {
					// An unprepared player gets the volume later, when onPrepared applies the
					// delegate's volume.
					if (_mediaPlayer != null && _isMediaPlayerPrepared) {
						_mediaPlayer.setVolume(volume, volume);
					}
				} else {
					return false;
				}
				return true;
			}

		};
	}

	// ------------------------------------------
	// Fields
	// ------------------------------------------

	private MediaPlayer _mediaPlayer = null;

	/**
	 * Milliseconds into the audio; updated by the progress runnable and by release, and zeroed by
	 * reset.
	 */
	private int _seekProgress = 0;
	private int _duration = 0;

	/**
	 * Set only when focus was granted, so abandonFocus calls AudioManager at most once per grant.
	 */
	private boolean _hasDeviceAudioFocus = false;
	private boolean _isMediaPlayerPrepared = false;

	/**
	 * Number of pause points in the overlay, used only to size the progress interval.
	 */
	private final int _pauseAssetCount;

	private ProgressListener _progressListener = null;
	/**
	 * Milliseconds between progress polls; 314 until onPrepared computes a smaller value.
	 */
	private int _progressUpdateInterval = 314;

	private final OverlayTracker _tracker;
	private final ThreadUtils _threadUtils;
	private final MediaUtils _mediaUtils;
	private final AudioManager _audioManager;
	private final MediaPlaybackManager _mediaPlaybackManager;

	private final Article _article;
	private final AudioOverlay _audioOverlay;

	// ------------------------------------------
	// Private Instance Methods
	// ------------------------------------------

	private void gainFocusAndStartPlaying() {
		DpsLog.d(DpsLogCategory.AUDIO,
				"Gain focus and start playing audio for overlay %s",
				_audioOverlay.id);
		// If focus is denied, the overlay pauses through its delegate instead of starting. Both
		// callers ensure the player exists and is prepared before this point.
		if (_audioManager.requestAudioFocus(this,
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) 
				== AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			_hasDeviceAudioFocus = true;
			_mediaPlayer.start(); 
			if (_progressListener != null) {
				_threadUtils.postOnUiThread(_progressRunnable, 0, true);
			}
		} else {
			_playDelegate.pause();
		}
	}

	private void abandonFocus() { 
		if (_hasDeviceAudioFocus) {
			_hasDeviceAudioFocus = false;
			_audioManager.abandonAudioFocus(this);
		}
	}
	
	/**
	 * Polls the player and reposts itself every _progressUpdateInterval ms only while audio is
	 * playing, so polling ends on its own after a pause or stop. An IllegalStateException from the
	 * player leaves isPlaying false and reports the last stored position.
	 */
	private final Runnable _progressRunnable = new Runnable() {
		@Override
		public void run() {
			boolean isPlaying = false;
			if (_progressListener != null) {
				if (_mediaPlayer != null && _isMediaPlayerPrepared) {
					try {
						isPlaying = _mediaPlayer.isPlaying();
						_seekProgress = _mediaPlayer.getCurrentPosition();
					} catch (IllegalStateException ise) {
					}
					_progressListener.onProgress(isPlaying, _seekProgress, _duration);
					if (isPlaying) {
						_threadUtils.postOnUiThread(_progressRunnable,
								_progressUpdateInterval, true);
					}
				} else {
					_progressListener.onProgress(false, _seekProgress,
							_duration);
				}
			}
			
			// Track a stop event if there is no longer playable media.
			if (_mediaPlayer == null || !_mediaPlayer.isPlaying()) {
				// This runs on every pass in which nothing is playing, including the first pass
				// after a pause that already tracked a stop.
				_tracker.trackStop();
			}
		}
	};

} // end class
