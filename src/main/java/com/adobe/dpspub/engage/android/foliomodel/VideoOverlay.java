package com.adobe.dpspub.engage.android.foliomodel;

import android.net.Uri;

/**
 * Contains information about a video overlay
 */
public class VideoOverlay extends Overlay {
    /** The URI of the video. May be relative to the asset folder or a full URL */
    public Uri uri;

    /**
     * If true, can be displayed in context, with or without controls
     */
    public boolean playInContext = true;

    /**
     * If true, the controls for the video will be shown by default
     */
    public boolean showControlsByDefault = false;

    /**
     * If true, the video play back starts automatically whenever
     * the content is minimal available
     */
    public boolean autoStart = false;

    /**
     * If autoStart is true, autoStartDelay is the amount of time, in milliseconds, to wait
     * before the playback automatically starts.
     */
    public int autoStartDelay = 0;

    /**
     * If true, and playInContext is false, the video will be hidden when it's finished playing.
     * If playInContext is true, showControlsByDefault is true, and hideWhenFinishedPlaying is true, a replay button will be shown.
     * If playInContext is true, showControlsByDefault is true, and hideWhenFinishedPlaying is false, a large replay button will appear over the
     * video content.
     * Default is true.
     */
    public boolean hideWhenFinishedPlaying = true;

    /**
     * If true, allows a user to pause the video, and displays the pause button. The
     * pause button is not displayed if allowPause is false. If the pause is not allowed,
     * the video must be played to completion.
     * If the video overlay is playInContext=true and showControlsByDefault=true this flag can:
     * be false - no pause shown.
     * be true - pause/play shown.
     * default is true.
     */
    public boolean allowPause = true;

    /**
     * Only the id is set. uri stays null until assigned, and the flags keep their declared
     * defaults: playInContext, hideWhenFinishedPlaying and allowPause true; showControlsByDefault
     * and autoStart false; autoStartDelay 0 ms.
     */
    public VideoOverlay(String id) {
        super(id);
    }
}
