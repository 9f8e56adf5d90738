/*
 * Asset naming one page of a PDF by pageIndex, which the constructor sets.
 */
package com.adobe.dpspub.engage.android.foliomodel;

import android.net.Uri;

public class PdfAsset extends Asset {
    public int pageIndex = 0;

    public PdfAsset(Uri uri, int pageIndex, Dimension size) {
        super(uri, size);
        this.pageIndex = pageIndex;
    }
}
