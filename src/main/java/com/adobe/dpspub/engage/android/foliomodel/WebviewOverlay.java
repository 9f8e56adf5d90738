package com.adobe.dpspub.engage.android.foliomodel;

import android.net.Uri;

/**
 * Contains information about a webview overlay. This may be shown inline or as a popup, depending on the
 * overlay's bounds
 */
public class WebviewOverlay extends Overlay {
    /**
     * The URI of the HTML to render in a webview. May be relative to the asset folder
     */
    public Uri uri;

    /**
     * If true, ensures that the content avoids the "soft bottom". You'd set this to false if you're never worried about
     * content overlapping onscreen buttons
     */
    public boolean hasSoftBottom = false;

    /**
     * If true, the content will be started automatically upon display
     */
    public boolean autoStart = false;

    /**
     * If autoStart is true, autoStartDelay is the amount of time, in milliseconds, to wait
     * before the playback automatically starts.
     */
    public int autoStartDelay = 0;

    /**
     * If true, uses a transparent webview behind the HTML. Set to false to display web content with a background. Default = false.
     */
    public boolean useTransparentBackground = false;
    
    /**
     * If true, the user can interact with the core the webview content. Otherwise, input events outside the bounds will be accepted.
     * Default to true.
     */
	public boolean userInteractionEnabled = true;
    
    /**
     * If true, the webview content is scaled to fit within the bounds. Otherwise, default x and y scaling of 1 will be used.
	 * Default to false. 
     */
	public boolean scaleContentToFit = false;
    
    /**
     * If true, the source is known to be trusted. Bottom panel transitions Push Up can be enabled
     * for these sub pages. Default to false.
     */
	public boolean isTrustedContent = false;
    
    /**
     * Only the id is set. uri stays null until assigned. userInteractionEnabled defaults to true,
     * the other flags to false, and autoStartDelay to 0 ms.
     */
    public WebviewOverlay(String id) {
        super(id);
    }
}
