package com.adobe.dpspub.engage.android.pdf;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.adobe.dpspub.engage.android.image.RefCountedBitmap;
import com.adobe.reader.IPdfDocumentAdviseSink;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Reference-counted PDF document shared between callers. It starts at zero references, and the
 * library adds one per newPdfDocument.
 */
public abstract class PdfDocument {

    protected final PdfLibrary _pdfLibrary;
    protected final String _filePath;
    protected int _refCount = 0;
    protected List<IPdfDocumentAdviseSink> _sinkList = new ArrayList<IPdfDocumentAdviseSink>();
    /**
     * True while a synchronous render is in progress; used to reject overlapping renders.
     */
    protected AtomicBoolean _renderPending = new AtomicBoolean(false);
    /**
     * Volatile so that isOpened(), which is not synchronized, sees a close made on another thread.
     */
    protected volatile boolean _opened = false;

    /**
     * Creates a PdfDocument for the given PDF file.
     * @param pdfLibrary
     * @param filePath
     */
    public PdfDocument(PdfLibrary pdfLibrary, String filePath) {
        _pdfLibrary = pdfLibrary;
        _filePath = filePath;
    }

    public synchronized void AddRef() {
        _refCount++;
    }

    /**
     * Throws when the count is already zero, so an extra Release surfaces at once. Returns the
     * count left; 0 means the last reference is gone.
     */
    public synchronized int Release() {
        if (_refCount <= 0) {
            throw new UnsupportedOperationException("Invalid refCount in PdfDocument.Release().");
        }
        _refCount--;
        return _refCount;
    }

    public synchronized void attachSink(IPdfDocumentAdviseSink sink) {
        // Duplicates are ignored, so each sink is notified at most once per bitmap.
        if (sink != null && !_sinkList.contains(sink)) {
            _sinkList.add(sink);
        }
    }

    public synchronized void detachSink(IPdfDocumentAdviseSink sink) {
        if (sink != null && _sinkList.contains(sink)) {
            _sinkList.remove(sink);
        }
    }

    /**
     * Open the PDF file, load the document and check the integrity of the PDF.
     * This call may have to load the entire document and check the data integrity.
     * @return
     */
    public boolean open() {
        // Always returns true. Opening happens in the subclass constructor and is reported by
        // isOpened().
        return true;
    }

    public boolean isOpened() {
        return _opened;
    }

    /**
     * Close PDF document.
     */
    public synchronized void close() {
        // Clearing the pending flag lets a later render start even if an earlier one was left
        // unfinished.
        _renderPending.set(false);
        _opened = false;
    }

    /**
     * Get the filePath of PDF file.
     * @return
     */
    public String getFilePath() {
        return _filePath;
    }

    /**
     * Request to generate a bitmap for the specific page of PDF doc. The call is asynchronous
     * and it will return immediately.
     * @param pageRequest
     */
    public abstract void getPageBitmapAsync(PdfPageBitmapRequest pageRequest);

    /**
     * Request to generate a bitmap for the specific page of PDF doc. The call is synchronous.
     * @param pageRequest
     */
    public abstract RefCountedBitmap getPageBitmapSync(PdfPageBitmapRequest pageRequest);

    /**
     * Abort a pending asynchronous operation.
     */
    public abstract void cancelGetPageBitmap();

    /**
     * Notify all the attached sinks about a bitmap generated for the specific page.
     * @param status
     * @param pageNum
     * @param bitmap
     * @param cropBox
     */
    public void onPageBitmapReady(int status, int pageNum, Bitmap bitmap, Rect cropBox) {
        // Clearing before notifying lets a sink issue the next request from inside its callback.
        _renderPending.set(false);

        // Copy the sink list from the current sink list.
        List<IPdfDocumentAdviseSink> sinkList;
        synchronized (this) {
            // Sinks run on a copy taken under the lock. A sink can attach or detach during the
            // callback, and the lock is not held while sinks run.
            sinkList = new ArrayList<IPdfDocumentAdviseSink>(_sinkList);
        }

        // Notify caller the bitmap is ready.
        for (IPdfDocumentAdviseSink sink : sinkList) {
            sink.onPageBitmapReady(status, pageNum, bitmap, cropBox);
        }
    }

}
