/*
 * Describes a tappable link: target Uri and description, up and down state images, and flags for
 * confirming navigation and opening inside the app.
 */
package com.adobe.dpspub.engage.android.foliomodel;

import android.net.Uri;

public class HyperlinkOverlay extends Overlay {
    public Uri uri;
    public String uriDescription;
    public Uri upStateAssetUri;
    public Uri downStateAssetUri;
    public boolean requestNavigationConfirmation = false;
    public boolean openInApplication = false;

    public HyperlinkOverlay(String id) {
        super(id);
    }
}
