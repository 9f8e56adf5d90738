package com.adobe.reader;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * Stand-in for the reader PDF engine's advise sink interface (the native reader engine cannot be
 * had here): the callback through which a page render requested from PageView is answered.
 */
public interface IPdfDocumentAdviseSink {

    /**
     * A requested page bitmap is ready or failed.
     * @param status 0 when rendered, 7 when out of memory, another value when it failed
     * @param pageNum the 0-based page of the request
     * @param bitmap the rendered patch, or null when it failed
     * @param cropBox the page's crop box in PDF units, or null when it failed
     */
    void onPageBitmapReady(int status, int pageNum, Bitmap bitmap, Rect cropBox);
}
