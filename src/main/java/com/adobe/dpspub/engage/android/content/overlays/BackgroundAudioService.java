/*
 * A started Android service that keeps an ongoing foreground notification for whichever audio
 * playable the playback manager holds as background audio. It turns incoming intent actions into
 * toggle, play, pause, stop or refresh calls on that playable's delegate. Every start command
 * re-reads the playable and rebuilds the notification's text and button intents, and the service
 * stops itself when no playable is registered. The notification buttons send intents back to this
 * same service. START_STICKY lets the system restart it with a null intent, which then just
 * refreshes the notification.
 */
package com.adobe.dpspub.engage.android.content.overlays;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.R;
import com.adobe.dpspub.engage.android.content.MediaPlaybackManager;
import com.adobe.dpspub.engage.android.content.delegates.IPlayable;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;

import javax.inject.Inject;

public class BackgroundAudioService extends Service {

	/**
	 * Together with CLASS_NAME, this addresses the button intents explicitly at this service.
	 */
	public static final String PACKAGE_NAME = MainApplication.getApplication().getPackageName();

	public static final String CLASS_NAME = BackgroundAudioService.class.getCanonicalName();

	private AudioPlayable _playable = null;
	private RemoteViews _remoteView = null;
	private NotificationCompat.Builder _builder = null;

	@Inject
	MediaPlaybackManager _mediaPlaybackManager;

	@Inject
	OverlayFactory _overlayFactory;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is driven only by start commands.
		return null;
	}

	@Override
	public void onCreate() {
		// Injection has to run first, because the overlay factory is used immediately afterwards.
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_remoteView = _overlayFactory.getViewForAudioNotification();
		_remoteView.setImageViewResource(R.id.audio_notification_artwork, R.drawable.audio_artwork);
		_builder = _overlayFactory.getBuilderForAudioNotification(this);
		_builder.setSmallIcon(R.drawable.ic_media_play);
		_builder.setOngoing(true);
		_builder.setContent(_remoteView);

		updatePlayable();
	}

	private void updatePlayable() {
		_playable = _mediaPlaybackManager.getBackgroundAudioPlayable();

		// With nothing to show, the service stops instead of posting an empty notification.
		if (_playable == null) {
			DpsLog.e(DpsLogCategory.AUDIO,
					"Failed to retrieve background audio playable for notification. Will not display notification.");
			stopSelf();
		} else {

			String displayTitle = _playable.getDisplayTitle();
			_builder.setTicker(displayTitle);
			_remoteView.setTextViewText(R.id.audio_notification_title, displayTitle);
			_remoteView.setTextViewText(R.id.audio_notification_subtext, _playable.getDisplaySubtext());

			Intent toggleIntent = new Intent("TOGGLE_BACKGROUND_AUDIO");
			toggleIntent.putExtra("playable_uri", String.valueOf(_playable.getAudioOverlay().uri));
			toggleIntent.setClassName(PACKAGE_NAME, CLASS_NAME);
			// Both buttons use request code 0, but their actions differ, so they get separate
			// PendingIntents. FLAG_UPDATE_CURRENT refreshes the extras on each rebuild.
			_remoteView.setOnClickPendingIntent(R.id.audio_notification_play_pause,
					PendingIntent.getService(MainApplication.getAppContext(), 0, toggleIntent, PendingIntent.FLAG_UPDATE_CURRENT));

			Intent stopIntent = new Intent("STOP_BACKGROUND_AUDIO");
			stopIntent.putExtra("playable_uri", String.valueOf(_playable.getAudioOverlay().uri));
			stopIntent.setClassName(PACKAGE_NAME, CLASS_NAME);
			_remoteView.setOnClickPendingIntent(R.id.audio_notification_stop,
					PendingIntent.getService(MainApplication.getAppContext(), 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT));

			// Reposting with the same id 11 replaces the existing notification rather than adding
			// a new one.
			startForeground(11, _builder.build());
		}
	}

	/**
	 * Assumes _playable is not null; its only caller checks. RESET stops the service without
	 * reposting the notification.
	 */
	private void updatePlayState() {
		switch (_playable.getPlayDelegate().getPlayState()) {
			case PLAYING:
				_remoteView.setImageViewResource(R.id.audio_notification_play_pause, R.drawable.ic_media_pause);
				break;
			case PAUSED:
				_remoteView.setImageViewResource(R.id.audio_notification_play_pause, R.drawable.ic_media_play);
				break;
			case RESET:
				stopSelf();
				return;
			default:
				break;
		}
		startForeground(11, _builder.build());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int arg) {

		// A sticky restart delivers a null intent
		String action = intent != null ? intent.getAction() : null;

		// Re-reading first ensures the action below applies to the currently registered playable.
		updatePlayable();
		if (_playable != null) {

			IPlayable playDelegate = _playable.getPlayDelegate();

			if ("TOGGLE_BACKGROUND_AUDIO".equals(action)) {

				// Toggle flips between playing and paused. An already-reset playable just stops
				// the service.
				switch (playDelegate.getPlayState()) {
					case PLAYING:
						playDelegate.pause();
						break;
					case PAUSED:
						playDelegate.play();
						break;
					case RESET:
						stopSelf();
						break;
					default:
						break;
				}
			} else if ("PLAY_BACKGROUND_AUDIO".equals(action)) {

				playDelegate.play();
			} else if ("PAUSE_BACKGROUND_AUDIO".equals(action)) {

				playDelegate.pause();
			} else if ("UPDATE_BACKGROUND_AUDIO_NOTIFICATION".equals(action)) {

				updatePlayState();
			} else if ("STOP_BACKGROUND_AUDIO".equals(action)) {

				// Resets the playable, clears its background registration so later starts find
				// none, and then stops the service.
				playDelegate.reset();
				
				_mediaPlaybackManager.setBackgroundAudioPlayable(null);
				stopSelf();
			}
		}
		return START_STICKY;
	}
}
