/*
 * Wraps the system AudioManager for media-button and remote-control registration, and starts the
 * background audio service for a playable overlay. registerRemoteControlClient first registers the
 * receiver for media buttons. It then builds a broadcast PendingIntent aimed at that same receiver
 * class and registers a client on it. The caller keeps the returned client and hands it back to
 * unregisterRemoteControlClient. getMediaPlayer gives out a new player on each call instead of a
 * shared one.
 */
package com.adobe.dpspub.engage.android.utils;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.content.overlays.AudioPlayable;
import com.adobe.dpspub.engage.android.content.overlays.BackgroundAudioService;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class MediaUtils {

    private final AudioManager _audioManager;

    @Inject
    public MediaUtils() {
        // The manager is resolved once when the object is built, so MainApplication's context must
        // already exist when this singleton is first injected.
        _audioManager = (AudioManager)MainApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public void registerMediaButtonEventReceiver(BroadcastReceiver receiver) {

        // Only this app's package name and the receiver's runtime class name are used. The
        // receiver instance passed in is not kept.
        final ComponentName mediaButtonEventReceiver =
            new ComponentName(
                MainApplication.getAppContext().getPackageName(),
                receiver.getClass().getName());

        _audioManager.registerMediaButtonEventReceiver(mediaButtonEventReceiver);
    }

    public RemoteControlClient registerRemoteControlClient(BroadcastReceiver receiver) {

        // Register media button
        registerMediaButtonEventReceiver(receiver);

        // Construct PendingIntent
        final ComponentName mediaButtonEventReceiver =
            new ComponentName(
                MainApplication.getAppContext().getPackageName(),
                receiver.getClass().getName());

        // The intent names the receiver component explicitly, so broadcasts sent through the
        // client's PendingIntent go to that class.
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setComponent(mediaButtonEventReceiver);

        // Request code 0 and flags 0 mean that a second call with the same receiver class builds
        // an intent matching the first, and may get the existing PendingIntent back.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, intent, 0);

        // Create client
        RemoteControlClient remoteControlClient = new RemoteControlClient(pendingIntent);

        // Register client
        _audioManager.registerRemoteControlClient(remoteControlClient);

        // Set client flags
        int clientTransportControlFlags =
            RemoteControlClient.FLAG_KEY_MEDIA_PLAY |
            RemoteControlClient.FLAG_KEY_MEDIA_PAUSE |
            RemoteControlClient.FLAG_KEY_MEDIA_STOP;

        // Only play, pause and stop are offered to the remote control. Other transport keys are
        // not advertised.
        remoteControlClient.setTransportControlFlags(clientTransportControlFlags);

        return remoteControlClient;
    }

    public void unregisterRemoteControlClient(RemoteControlClient remoteControlClient) {
        _audioManager.unregisterRemoteControlClient(remoteControlClient);
    }

    public AudioManager getAudioManager() {
        return _audioManager;
    }

    public MediaPlayer getMediaPlayer() {
        // Each call returns a new MediaPlayer, which the caller owns and must release.
        return new MediaPlayer();
    }

    public void startBackgroundAudioService(AudioPlayable currentPlayable, String action) {
        final Intent intent = new Intent(action);
        // String.valueOf turns a null overlay uri into the text "null" instead of throwing. A null
        // currentPlayable still throws here.
        intent.putExtra(
            "playable_uri", String.valueOf(currentPlayable.getAudioOverlay().uri));
        // The service is addressed by the explicit package and class names taken from
        // BackgroundAudioService. The caller's action string becomes the intent action.
        intent.setClassName(BackgroundAudioService.PACKAGE_NAME, BackgroundAudioService.CLASS_NAME);
        MainApplication.getAppContext().startService(intent);
    }
}
