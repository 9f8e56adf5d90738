package com.adobe.dpspub.engage.android.pdf;

import android.content.Context;

import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * All state is static, so every instance shares one document map and one current document. Each
 * constructor call replaces the map.
 */
public abstract class PdfLibrary {
    protected static Context _appContext = null;
    protected static boolean _initialized = false;
    protected static PdfDocument _currentPdf = null;
    protected static ConcurrentHashMap<String,PdfDocument> _pdfDocMap = null;

    public PdfLibrary(Context context) {
        if (context == null) {
            throw new NullPointerException("context was null");
        }
        _appContext = context;
        _pdfDocMap = new ConcurrentHashMap<String,PdfDocument>();
    }

    /**
     * Create pdfDocument and associate it with given filePath.
     * @param filePath
     * @return
     */
    public abstract PdfDocument newPdfDocument(String filePath);

    public abstract void postToWorkerThread(Runnable r);
    
    public synchronized void releasePdfDocument(PdfDocument pdfDocument) {
        // Does nothing before initialization or for null. The document is closed and unmapped only
        // when its last reference is released.
        if (_initialized && pdfDocument != null && pdfDocument.Release() == 0) {
            DpsLog.d(DpsLogCategory.PDF, "PdfLibrary.releasePdfDocument: %s", pdfDocument.getFilePath());
            pdfDocument.close();
            // Removing by path lets a later newPdfDocument for the same file create a fresh
            // document.
            _pdfDocMap.remove(pdfDocument.getFilePath());
        }
    }

    /**
     * Invoked when a PdfPageBitmap request is served.
     */
    public synchronized void onGetPageBitmap(PdfDocument pdfDocument) {
        DpsLog.d(DpsLogCategory.PDF, "PdfLibrary.onGetPageBitmap: %s", pdfDocument.getFilePath());
        // The current document holds its own reference. The old one is released before the new one
        // gets AddRef, so the old document may be closed right here.
        releasePdfDocument(_currentPdf);
        _currentPdf = pdfDocument;
        _currentPdf.AddRef();
    }

    /**
     * Invoked to release resources occupied by this object.
     */
    public synchronized void releaseResources() {
        if (_initialized) {
            // Release currentPdf.
            releasePdfDocument(_currentPdf);
            _currentPdf = null;

            // If not all PdfDocuments where released, leak happened.
            if (!_pdfDocMap.isEmpty()) {
                DpsLog.w(DpsLogCategory.PDF, "PdfLibrary.releaseResources: PdfDocument leak(%d) is detected", _pdfDocMap.size());

                // To avoid memory leak, we will just close the PdfDocument directly without Release() here.
                for (Map.Entry<String,PdfDocument> mapEntry : _pdfDocMap.entrySet()) {
                    PdfDocument pdfDocument = mapEntry.getValue();
                    pdfDocument.close();
                }
                _pdfDocMap.clear();
            }
        }
    }

    /**
     * Unsynchronized read of the static field. It is null before the first render and after
     * releaseResources.
     */
    public PdfDocument getCurrentPdf() { return _currentPdf; }

}
