/*
 * Asset subtype marking content as HTML; it adds nothing to Asset.
 */
package com.adobe.dpspub.engage.android.foliomodel;

import android.net.Uri;

public class HtmlAsset extends Asset {
    public HtmlAsset(Uri uri, Dimension size) {
        super(uri, size);
    }
}
