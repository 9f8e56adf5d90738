package com.adobe.reader;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import com.adobe.dpspub.engage.android.pdf.PdfPageBitmapRequest;
import com.adobe.dpspub.engage.android.pdf.TetraPdfDocument;
import com.example.pdfengine.PdfPageRasterizer;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the reader PDF engine's page view (the native reader engine cannot be had here).
 * It renders pages of one document with Apache PDFBox (through PdfPageRasterizer). Requests are
 * asynchronous: each is done on the engine's worker thread (the document's postToWorkerThread)
 * and answered through TetraPdfDocument.onPageBitmapReady with a new bitmap of the request's
 * srcRect size, cut from the page rendered at declaredSize x zoomLevel.
 */
public class PageView {

    private static final String TAG = "ReaderEngineStandIn";

    private static final int STATUS_OK = 0;
    private static final int STATUS_FAILED = 1;
    private static final int STATUS_OUT_OF_MEMORY = 7;

    /**
     * Page views whose document is open, for ARViewer.trimCache. Only the worker thread changes it.
     */
    private static final Set<PageView> _openPageViews = Collections.synchronizedSet(new HashSet<PageView>());

    private final TetraPdfDocument _document;
    /**
     * Open document; only the worker thread uses it.
     */
    private PdfPageRasterizer _rasterizer = null;
    /**
     * Bumped by cancelGetPageBitmap: a request answers only if no cancel came after it.
     */
    private final AtomicInteger _requestGeneration = new AtomicInteger(0);

    public PageView(TetraPdfDocument document) {
        _document = document;
    }

    /**
     * Opens the document on the worker thread, tells the document it is opened (onOpened), then
     * renders the request. A file that cannot be opened is answered as a failed render.
     */
    public void openDocument(final PdfPageBitmapRequest request) {
        final int generation = _requestGeneration.get();
        _document.postToWorkerThread(new Runnable() {
            @Override
            public void run() {
                if (_rasterizer == null) {
                    try {
                        _rasterizer = new PdfPageRasterizer(_document.getFilePath());
                        _openPageViews.add(PageView.this);
                    } catch (IOException e) {
                        Log.e(TAG, "Cannot open PDF " + _document.getFilePath(), e);
                        answer(generation, STATUS_FAILED, request.pageNum, null, null);
                        return;
                    }
                }
                _document.onOpened();
                render(generation, request);
            }
        });
    }

    /**
     * Renders the request on the worker thread.
     */
    public void getPageBitmap(final PdfPageBitmapRequest request) {
        final int generation = _requestGeneration.get();
        _document.postToWorkerThread(new Runnable() {
            @Override
            public void run() {
                render(generation, request);
            }
        });
    }

    /**
     * Cancels the pending request: it is not rendered if it has not started, and not answered.
     */
    public void cancelGetPageBitmap() {
        _requestGeneration.incrementAndGet();
    }

    /**
     * Closes the document on the worker thread, after the jobs posted before.
     */
    public void closeDocument() {
        _document.postToWorkerThread(new Runnable() {
            @Override
            public void run() {
                if (_rasterizer != null) {
                    _openPageViews.remove(PageView.this);
                    try {
                        _rasterizer.close();
                    } catch (IOException e) {
                        Log.w(TAG, "Cannot close PDF " + _document.getFilePath(), e);
                    }
                    _rasterizer = null;
                }
            }
        });
    }

    /**
     * Trims the page resources of every open document (ARViewer.trimCache); runs on the worker
     * thread.
     */
    static void trimOpenDocuments() {
        synchronized (_openPageViews) {
            for (PageView pageView : _openPageViews) {
                pageView._rasterizer.trimCache();
            }
        }
    }

    private void render(int generation, PdfPageBitmapRequest request) {
        if (generation != _requestGeneration.get()) {
            return;
        }
        if (_rasterizer == null) {
            answer(generation, STATUS_FAILED, request.pageNum, null, null);
            return;
        }

        int status;
        Bitmap bitmap = null;
        Rect cropBox = null;
        try {
            float[] pageSize = _rasterizer.getPageSize(request.pageNum);
            cropBox = new Rect(0, 0, Math.round(pageSize[0]), Math.round(pageSize[1]));

            int zoomedWidth = (int) Math.round(request.declaredSize.width * request.zoomLevel);
            int zoomedHeight = (int) Math.round(request.declaredSize.height * request.zoomLevel);
            bitmap = Bitmap.createBitmap(request.srcRect.width(), request.srcRect.height(), Bitmap.Config.ARGB_8888);
            _rasterizer.drawPatch(bitmap, request.pageNum, zoomedWidth, zoomedHeight, request.srcRect.left, request.srcRect.top,
                    request.srcRect.width(), request.srcRect.height(), request.isOverlay);
            status = STATUS_OK;
        } catch (OutOfMemoryError e) {
            Log.w(TAG, "Out of memory rendering page " + request.pageNum + " of " + _document.getFilePath());
            status = STATUS_OUT_OF_MEMORY;
            bitmap = null;
            cropBox = null;
        } catch (Exception e) {
            Log.e(TAG, "Cannot render page " + request.pageNum + " of " + _document.getFilePath(), e);
            status = STATUS_FAILED;
            bitmap = null;
            cropBox = null;
        }
        answer(generation, status, request.pageNum, bitmap, cropBox);
    }

    private void answer(int generation, int status, int pageNum, Bitmap bitmap, Rect cropBox) {
        if (generation == _requestGeneration.get()) {
            _document.onPageBitmapReady(status, pageNum, bitmap, cropBox);
        }
    }
}
