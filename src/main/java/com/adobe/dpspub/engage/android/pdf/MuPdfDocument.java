/*
 * PdfDocument backed by a MuPDFCore. The constructor opens the file and counts pages,
 * getPageBitmapSync renders one region of a page into a pooled bitmap, and close queues the native
 * teardown on the library's worker thread. The shared _renderPending flag allows one synchronous
 * render at a time, and a concurrent second call throws instead of waiting. Each render also
 * passes this document to onGetPageBitmap, which makes it the library's current PDF and adds a
 * reference.
 */
package com.adobe.dpspub.engage.android.pdf;

import android.graphics.Bitmap;

import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.foliomodel.Dimension;
import com.adobe.dpspub.engage.android.image.BitmapPool;
import com.adobe.dpspub.engage.android.image.RefCountedBitmap;
import com.adobe.mupdf.MuPDFCore;

public class MuPdfDocument extends PdfDocument {

    private final BitmapPool _bitmapPool;
    private MuPDFCore _muPdfCore = null;
    private int _numPages = 0;

    /**
     * Opens PDF file and returns PdfDocument object.
     * @param pdfLibrary
     * @param bitmapPool
     * @param filePath
     */
    public MuPdfDocument(MuPdfLibrary pdfLibrary, BitmapPool bitmapPool, String filePath) {
        super(pdfLibrary, filePath);
        _bitmapPool = bitmapPool;
        try {
            _muPdfCore = new MuPDFCore(null, filePath);
            _numPages = _muPdfCore.countPages();
            _opened = true;
        } catch(Exception e) {
            _opened = false;
        }
        // A failed open and a zero-page file are only logged, and the object is still returned. A
        // zero-page document keeps _opened true.
        if (!_opened || _numPages == 0) {
            DpsLog.e(DpsLogCategory.PDF, "Invalid PDF file: " + filePath);
        }
    }

    @Override
    public synchronized void close(){
        super.close();
        // Queued rather than run inline, so the native core is destroyed on the worker thread
        // after any tasks posted before it.
        _pdfLibrary.postToWorkerThread(new Runnable() {
                @Override
                public void run() {
                    closeInternal();
                }
            });
    }

    @Override
    public void getPageBitmapAsync(PdfPageBitmapRequest pageRequest) {
    }

    @Override
    public RefCountedBitmap getPageBitmapSync(PdfPageBitmapRequest pageRequest) {
        RefCountedBitmap bitmap = null;
        if (_opened) {
            // Atomically claims the single render slot; the finally block frees it on every exit
            // path.
            if (!_renderPending.compareAndSet(false, true)) {
                throw new UnsupportedOperationException("Prior getPageBitmap has not returned.");
            }
            _pdfLibrary.onGetPageBitmap(this);

            // Create bitmap from pool.
            Dimension bitmapSize = new Dimension(pageRequest.srcRect.width(), pageRequest.srcRect.height());
            try {
                bitmap = _bitmapPool.getBitmap(bitmapSize, Bitmap.Config.ARGB_8888, false);
                if (bitmap != null) {
                    // Full-page pixel size at this zoom. For example, a 768x1024 declared size at
                    // zoom 1.5 gives 1152x1536, and srcRect then selects the tile of that scaled
                    // page to draw into a bitmap of srcRect's size.
                    int zoomedWidth = (int) Math.round(pageRequest.declaredSize.width * pageRequest.zoomLevel);
                    int zoomedHeight = (int) Math.round(pageRequest.declaredSize.height * pageRequest.zoomLevel);

                    _muPdfCore.drawPage(bitmap.getBitmap(), pageRequest.pageNum, zoomedWidth, zoomedHeight, pageRequest.srcRect.left, pageRequest.srcRect.top,
                            pageRequest.srcRect.width(), pageRequest.srcRect.height(), pageRequest.isOverlay);

                    // Render completed. Check if Thread has been interrupted and release bitmap resource and return null if it's the case.
                    if (Thread.interrupted()) {
                        bitmap.release();
                        bitmap = null;
                    }
                }
            } catch (OutOfMemoryError e) {
                throw e;
            } finally {
                _renderPending.set(false);
            }
        }
        return bitmap;
    }

    @Override
    public void cancelGetPageBitmap() {
        _renderPending.set(false);
    }

    private void closeInternal() {
        if (_muPdfCore != null) {
            _muPdfCore.onDestroy();
            _muPdfCore = null;
        }
    }

}
