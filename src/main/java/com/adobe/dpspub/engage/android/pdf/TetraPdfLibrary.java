/*
 * Loads the native Reader library and, if that works, sets up the Reader app and a viewer that
 * later calls forward to. newPdfDocument hands out one reference-counted document per file path,
 * while worker-thread posts, cache trimming and resource release go through that viewer and the
 * Reader bitmap pool.
 */
package com.adobe.dpspub.engage.android.pdf;

import android.content.Context;

import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.reader.ARApp;
import com.adobe.reader.ARDocViewManager;
import com.adobe.reader.ARViewer;
import com.adobe.reader.JNIInitializer;

public class TetraPdfLibrary extends PdfLibrary {

	/**
	 * Static, so every library instance shares one viewer; each successful constructor replaces
	 * it.
	 */
	private static ARViewer _arViewer = null;

    public TetraPdfLibrary(Context context) {
		super(context);

		// When this returns false, no viewer is created here and newPdfDocument returns null.
		_initialized = JNIInitializer.ensureInit(context.getApplicationInfo().dataDir + "/lib/libAdobeReader.so");
		if (_initialized) {
			ARApp.init(_appContext);

			_arViewer = new ARViewer(_appContext, this);
		} else {
			DpsLog.e(DpsLogCategory.PDF, "PdfLibrary initialization failed.");
		}
    }

    @Override
    public synchronized PdfDocument newPdfDocument(final String filePath) {
    	if (null == filePath || filePath.isEmpty()) {
    		throw new IllegalArgumentException("PDF filePath argument is invalid.");
    	}

		if (!_initialized) {
			return null;
		}

		ARApp.getBitmapPool().onNewPDFDocument();

		PdfDocument pdfDocument = _pdfDocMap.get(filePath);

        if (null == pdfDocument) {
			DpsLog.d(DpsLogCategory.PDF, "PdfLibrary.newPdfDocument %s", filePath);
			pdfDocument = new TetraPdfDocument(this, filePath);

			_pdfDocMap.put(filePath, pdfDocument);
		}

        // The count rises on every call, even for a path already in the map, so each caller holds
        // its own reference.
        pdfDocument.AddRef();

		return pdfDocument;
	}

	@Override
	public void postToWorkerThread(Runnable runnable) {
		// With no viewer the runnable is dropped without running.
		if (null != _arViewer) {
			_arViewer.postToWorkerThread(runnable);
		}
	}

    @Override
    public synchronized void releaseResources() {
        super.releaseResources();
        trimCache(null);
        ARApp.getBitmapPool().releaseResource();
    }

    public synchronized void trimCache(ARDocViewManager docView) {
        if (null != _arViewer) {
            _arViewer.trimCache(docView);
        }
    }
}
