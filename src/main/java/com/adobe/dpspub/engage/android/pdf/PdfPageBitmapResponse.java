/*
 * Page render result: status, page, reference-counted bitmap and crop box; numbers default to -1.
 */
package com.adobe.dpspub.engage.android.pdf;

import android.graphics.Rect;

import com.adobe.dpspub.engage.android.image.RefCountedPdfBitmap;

public class PdfPageBitmapResponse {
    public int status = -1;
    public int pageNum = -1;
    public RefCountedPdfBitmap refPdfBitmap = null;
    public Rect cropBox = null;
}
