package com.adobe.reader;

import android.content.Context;

import com.adobe.dpspub.engage.android.pdf.TetraPdfLibrary;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the reader PDF engine's viewer (the native reader engine cannot be had here). It
 * owns the engine's worker thread, on which documents are opened, rendered and closed one job at
 * a time in posting order, and it trims the engine's caches.
 */
public class ARViewer {

    private final ExecutorService _worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ARViewerWorker");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * @param context the app context
     * @param pdfLibrary the library whose documents this viewer renders
     */
    public ARViewer(Context context, TetraPdfLibrary pdfLibrary) {
    }

    public void postToWorkerThread(Runnable runnable) {
        _worker.execute(runnable);
    }

    /**
     * Drops the page resources the engine keeps for its open documents. The stand-in keeps one
     * cache per open document and has no document views, so every open document is trimmed.
     * @param docView the document view to trim, or null for all
     */
    public void trimCache(ARDocViewManager docView) {
        postToWorkerThread(new Runnable() {
            @Override
            public void run() {
                PageView.trimOpenDocuments();
            }
        });
    }
}
