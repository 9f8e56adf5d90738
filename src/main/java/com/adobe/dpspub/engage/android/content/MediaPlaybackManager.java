/*
 * Holds one foreground playable and one background AudioPlayable and stops one side when the other
 * is set. New focus content pauses and releases the background track, and a new background track
 * does the same to the foreground. The background track's play-state changes go to MediaUtils as
 * notification updates and to a RemoteControlClient that carries the track's metadata. As a
 * BroadcastReceiver it pauses audio when output becomes noisy and turns media-button releases into
 * background audio service commands. A handler on the activity-paused signal releases the
 * foreground playable when a FolioActivity pauses.
 */
package com.adobe.dpspub.engage.android.content;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.view.KeyEvent;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.content.delegates.IPlayable;
import com.adobe.dpspub.engage.android.content.overlays.AudioPlayable;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.foliomodel.AudioOverlay;
import com.adobe.dpspub.engage.android.folioview.FolioActivity;
import com.adobe.dpspub.engage.android.model.Folio;
import com.adobe.dpspub.engage.android.signal.Signal;
import com.adobe.dpspub.engage.android.utils.ActivityLifecycleService;
import com.adobe.dpspub.engage.android.utils.MediaUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class MediaPlaybackManager extends BroadcastReceiver {

	@Inject
	MediaUtils _mediaUtils;
	@Inject
	ActivityLifecycleService _activityLifecycleService;

	/**
	 * Current focus content; stopPlayables, onFocusArticleChanged and the paused handler release
	 * it and can clear this reference.
	 */
	private IPlayableContent _foregroundPlayable = null;

	/**
	 * Static, so one background track is shared by every instance, and the play-state listener
	 * compares callbacks against it.
	 */
	private static AudioPlayable _backgroundAudioPlayable = null;
	/**
	 * Set from MediaUtils while a background track is present and unregistered, then nulled, once
	 * the track is cleared.
	 */
	private RemoteControlClient _backgroundAudioRemoteControlClient = null;
	private final IPlayable.OnPlayStateChangedListener _backgroundAudioPlayStateListener = new IPlayable.OnPlayStateChangedListener() {

		@Override
		public void onPlayStateChange(IPlayableContent playable,
				IPlayable.PlayState playState) {

			// Callbacks from a playable that is no longer the background track are ignored.
			if (_backgroundAudioPlayable == playable) {

				MediaPlaybackManager.this._mediaUtils
						.startBackgroundAudioService(
								MediaPlaybackManager._backgroundAudioPlayable,
								"UPDATE_BACKGROUND_AUDIO_NOTIFICATION");

				if (_backgroundAudioRemoteControlClient != null) {

					// Any PlayState other than PLAYING is reported to the remote control client as
					// PLAYSTATE_PAUSED.
					int playbackState = (playState == IPlayable.PlayState.PLAYING ? RemoteControlClient.PLAYSTATE_PLAYING : RemoteControlClient.PLAYSTATE_PAUSED);
					MediaPlaybackManager.this._backgroundAudioRemoteControlClient.setPlaybackState(playbackState);
				}
			}
		}
	};

	@Inject
	public MediaPlaybackManager() {

		// Injection happens here so that _activityLifecycleService is already set for the
		// subscription below; fields injected after construction would arrive too late for that
		// check.
		if (MainApplication.getApplication() != null)
		{
			MainApplication.getApplication().getApplicationGraph().inject(this);
		}

		if (_activityLifecycleService != null &&
			_activityLifecycleService.getActivityPausedSignal() != null) {

			// _activityPausedHandler is declared further down, but field initializers run before
			// the constructor body, so it is already non-null here.
			_activityLifecycleService.getActivityPausedSignal().add(_activityPausedHandler);
		}
	}

	public void setFocusContent(IPlayableContent content) {

		// Setting the same content again is a no-op, so it keeps playing.
		if (_foregroundPlayable == content) {

			return;
		}

		// The old foreground is always stopped and cleared, but background audio stops only when
		// non-null content arrives; clearing focus with null leaves it untouched.
		stopPlayables(content != null, true);

		_foregroundPlayable = content;
	}

	public void setBackgroundAudioPlayable(AudioPlayable audioPlayable) {

		if (_backgroundAudioPlayable != audioPlayable)
		{
			// A new background track stops the foreground; passing null stops only the old
			// background track.
			boolean backgroundIsChanging = (audioPlayable != null);
			stopPlayables(true, backgroundIsChanging);

			if (_backgroundAudioPlayable != null)
			{
				// Detaching the listener keeps the old track's later state changes from reaching
				// the notification.
				_backgroundAudioPlayable.getPlayDelegate().setOnPlayStateChangedListener(null);
			}

			_backgroundAudioPlayable = audioPlayable;

			if (_backgroundAudioPlayable != null)
			{
				_backgroundAudioPlayable.getPlayDelegate().setOnPlayStateChangedListener(_backgroundAudioPlayStateListener);
				// Fires the listener once at once, so the notification reflects the new track's
				// current state without waiting for a change.
				_backgroundAudioPlayStateListener.onPlayStateChange(_backgroundAudioPlayable, (_backgroundAudioPlayable).getPlayDelegate().getPlayState());
			}
		}

		// Runs even when the track did not change, so a repeat call with the same track registers
		// a client again, rewrites its metadata and sets it to PLAYING.
		if (_backgroundAudioPlayable != null)
		{
			_backgroundAudioRemoteControlClient = _mediaUtils.registerRemoteControlClient(this);

			final String subtext = _backgroundAudioPlayable.getDisplaySubtext();
			_backgroundAudioRemoteControlClient
							.editMetadata(true)
							.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, _backgroundAudioPlayable.getDisplayTitle())
							.putString(MediaMetadataRetriever.METADATA_KEY_AUTHOR, subtext)
							.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, subtext)
							.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, subtext)
							.putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, _backgroundAudioPlayable.getDuration())
							.apply();
			_backgroundAudioRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
		}
		else if (_backgroundAudioRemoteControlClient != null)
		{
			_mediaUtils.unregisterRemoteControlClient(_backgroundAudioRemoteControlClient);
			_backgroundAudioRemoteControlClient = null;
		}
	}

	/**
	 * Each playable is paused before it is released; the background reference stays set
	 * afterwards, while the foreground reference is cleared.
	 */
	private void stopPlayables(boolean stopBackgroundPlayable,
			boolean stopForegroundPlayable) {

		if (_backgroundAudioPlayable != null && stopBackgroundPlayable) {
			_backgroundAudioPlayable.getPlayDelegate().pause();
			_backgroundAudioPlayable.getPlayDelegate().release();
		}

		if (_foregroundPlayable != null && stopForegroundPlayable) {
			_foregroundPlayable.getPlayDelegate().pause();
			_foregroundPlayable.getPlayDelegate().release();
			_foregroundPlayable = null;
		}
	}

	public IPlayableContent getFocusContent() {
		return _foregroundPlayable;
	}

	public AudioPlayable getBackgroundAudioPlayable() {
		return _backgroundAudioPlayable;
	}

	public void onFocusArticleChanged() {

		if (_foregroundPlayable != null) {

			// Uses reset instead of pause before release, and leaves background audio alone.
			_foregroundPlayable.getPlayDelegate().reset();
			_foregroundPlayable.getPlayDelegate().release();

			_foregroundPlayable = null;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		// The key event is read only in the media-button branch; for other actions the extra can
		// be absent and this is null.
		KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

		if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {

			// Foreground content is paused only when it is audio; other playables keep running
			// when output becomes noisy.
			if (this._foregroundPlayable instanceof AudioPlayable)
			{
				final IPlayable audioPlayDelegate = this._foregroundPlayable.getPlayDelegate();
				final AudioOverlay overlay = ((AudioPlayable)this._foregroundPlayable).getAudioOverlay();
				DpsLog.d(DpsLogCategory.AUDIO, "Received ACTION_AUDIO_BECOMING_NOISY event. Audio output may have changed. Pausing foreground audio. %s", overlay.id);
				audioPlayDelegate.pause();
			}

			if (_backgroundAudioPlayable != null) {
				final AudioOverlay overlay = _backgroundAudioPlayable.getAudioOverlay();
				DpsLog.d(DpsLogCategory.AUDIO, "Received ACTION_AUDIO_BECOMING_NOISY event. Audio output may have changed. Pausing background audio. %s", overlay.id);
				_backgroundAudioPlayable.getPlayDelegate().pause();
			}
		}
		else if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
			if (_backgroundAudioPlayable != null) {
				// Only key release is handled, so one press sends one command; keys not listed
				// leave the action null and are ignored.
				if (event.getAction() == KeyEvent.ACTION_UP) {
					String mediaUtilAction = null;

					switch (event.getKeyCode()) {
						case KeyEvent.KEYCODE_MEDIA_PLAY:
							mediaUtilAction = "PLAY_BACKGROUND_AUDIO";
							break;
						case KeyEvent.KEYCODE_MEDIA_PAUSE:
							mediaUtilAction = "PAUSE_BACKGROUND_AUDIO";
							break;
						case KeyEvent.KEYCODE_MEDIA_STOP:
							mediaUtilAction = "STOP_BACKGROUND_AUDIO";
							break;
						case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
						case KeyEvent.KEYCODE_HEADSETHOOK:
							mediaUtilAction = "TOGGLE_BACKGROUND_AUDIO";
							break;
					}

					if (mediaUtilAction != null)
					{
						// Commands go through the background audio service instead of the play
						// delegate.
						_mediaUtils.startBackgroundAudioService(_backgroundAudioPlayable, mediaUtilAction);
					}
				}
			}
		}
	}

	public void informOfArchive(Folio folio) {
		stopBackgroundAudio(folio);
	}

	public void informOfDownloadCancellation(Folio folio) {
		stopBackgroundAudio(folio);
	}

	/**
	 * Folios are compared by reference, and the background reference here is not cleared; only a
	 * STOP command is sent to the service.
	 */
	private void stopBackgroundAudio(Folio folio) {

		//If there is background audio and its folio is the same, stop it
		if (_backgroundAudioPlayable != null &&
			_backgroundAudioPlayable.getArticle().getFolio() == folio) {

			_mediaUtils.startBackgroundAudioService(_backgroundAudioPlayable, "STOP_BACKGROUND_AUDIO");
		}

	}

	/**
	 * Subscribed to the activity-paused signal in the constructor.
	 */
	private final Signal.Handler<Activity> _activityPausedHandler = new Signal.Handler<Activity>() {
		@Override
		public void onDispatch(Activity activity) {

			//If the activity is a folio view activity - stop the foreground playable
			if (activity instanceof FolioActivity &&
				_foregroundPlayable != null) {
				// When the activity is only pausing, the reference stays set, so a later
				// setFocusContent with the same content returns early.
				_foregroundPlayable.getPlayDelegate().pause();
				_foregroundPlayable.getPlayDelegate().release();

				//Only clean up the foreground playable if the activity is actually finishing
				if (activity.isFinishing()) {
					_foregroundPlayable = null;
				}
			}
		}
	};

}
