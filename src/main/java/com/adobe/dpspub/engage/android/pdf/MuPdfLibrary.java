/*
 * MuPDF-based PdfLibrary that runs posted tasks on one worker thread and hands out
 * reference-counted documents cached by file path. The constructor blocks until the worker's
 * handler exists, so postToWorkerThread works right after construction.
 */
package com.adobe.dpspub.engage.android.pdf;

import android.content.Context;

import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.image.BitmapPool;

import javax.inject.Inject;

public class MuPdfLibrary extends PdfLibrary {
    @Inject static BitmapPool _bitmapPool;
    /**
     * Static, so constructing a second library replaces the thread that postToWorkerThread
     * targets.
     */
    private static MuPdfWorkerThread _workerThread = null;

    
    public MuPdfLibrary(Context appContext) {
        super(appContext);

        _initialized = true;

        // Start worker thread and wait for it to be ready before return.
        final Object readySignal = new Object();
        _workerThread = new MuPdfWorkerThread(readySignal);
        _workerThread.start();

        synchronized (readySignal) {
            try {
                // The loop skips waiting if the worker is already ready and rechecks the flag
                // after each wakeup. An interrupt ends the wait early without confirming
                // readiness.
                while (!_workerThread.isReady()) {
                    readySignal.wait();
                }
            } catch(InterruptedException e) {

            }
        }
    }


    @Override
    public synchronized MuPdfDocument newPdfDocument(String filePath) {
        if (filePath == null || filePath.isEmpty()) {
            throw new IllegalArgumentException("PDF filePath argument is invalid.");
        }

        // Repeated calls with the same path return the cached document and add one reference each
        // time. releasePdfDocument must balance each of those references.
        MuPdfDocument pdfDocument = (MuPdfDocument) _pdfDocMap.get(filePath);
        if (pdfDocument == null) {
            DpsLog.d(DpsLogCategory.PDF, "PdfLibrary.newPdfDocument %s", filePath);
            pdfDocument = new MuPdfDocument(this, _bitmapPool, filePath);

            // Add filePath/pdfDocument pair to map.
            _pdfDocMap.put(filePath, pdfDocument);
        }

        pdfDocument.AddRef();
        return pdfDocument;
    }

    @Override
    public void postToWorkerThread(Runnable r) {
        _workerThread.post(r);
    }

}
