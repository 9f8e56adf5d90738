/*
 * Singleton entry point that chooses the PDF library according to PdfUtils.enableMuPDF. Each
 * library lives in its own holder class, so it is built once, on first use, with the application
 * context.
 */
package com.adobe.dpspub.engage.android.pdf;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.utils.PdfUtils;
import com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor;
import com.adobe.dpspub.engage.android.utils.concurrent.PrioritizedTaskScheduler;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PdfManager {
    @Inject BackgroundExecutor _backgroundExecutor;
    PrioritizedTaskScheduler<Integer> _taskScheduler;

    @Inject
    public PdfManager() {
        _taskScheduler = new PrioritizedTaskScheduler<Integer>(_backgroundExecutor, 1);
    }

    public PdfLibrary getPdfLibrary() {
        // The flag is read on every call, and a holder's library is only constructed the first
        // time that holder is selected.
        return (PdfUtils.enableMuPDF) ? MuPdfLibraryHolder.muPdfLibraryInstance : TetraPdfLibraryHolder.tetraPdfLibraryInstance;
    }

    private static class TetraPdfLibraryHolder {
        public static final TetraPdfLibrary tetraPdfLibraryInstance = new TetraPdfLibrary(MainApplication.getAppContext());
    }

    private static class MuPdfLibraryHolder {
        public static final MuPdfLibrary muPdfLibraryInstance = new MuPdfLibrary(MainApplication.getAppContext());
    }

}
