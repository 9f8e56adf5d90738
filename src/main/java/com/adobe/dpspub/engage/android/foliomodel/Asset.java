/*
 * Base for page assets, pairing a content Uri with a size.
 */
package com.adobe.dpspub.engage.android.foliomodel;

import android.net.Uri;

public abstract class Asset {
    public Dimension size;
    public Uri uri;

    public Asset(Uri uri, Dimension size) {
        // Checked only when Java assertions are enabled; otherwise a null uri is stored as given.
        assert(uri != null);
        this.uri = uri;
        this.size = size;
    }
}
