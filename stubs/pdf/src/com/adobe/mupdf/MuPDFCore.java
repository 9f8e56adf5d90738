package com.adobe.mupdf;

import android.content.Context;
import android.graphics.Bitmap;

import com.example.pdfengine.PdfPageRasterizer;

import java.io.IOException;

/**
 * Stand-in for MuPDFCore, the Java face of the native MuPDF renderer, which cannot be had here.
 * It opens the PDF file with Apache PDFBox (through PdfPageRasterizer) and draws page patches
 * with it. Only the members the app calls are here.
 */
public class MuPDFCore {

    private PdfPageRasterizer _rasterizer;

    /**
     * Opens the PDF file at path.
     * @param context unused; the native core took it for its resources
     * @throws IOException if the file cannot be read or is not a PDF
     */
    public MuPDFCore(Context context, String path) throws IOException {
        _rasterizer = new PdfPageRasterizer(path);
    }

    public int countPages() {
        return _rasterizer.getPageCount();
    }

    /**
     * Draws the page (0-based) scaled to pageW x pageH pixels, of which the patch at
     * (patchX, patchY) of patchW x patchH pixels goes into bm. A page is drawn on white paper;
     * an overlay leaves its unpainted pixels transparent, so what lies beneath shows through.
     */
    public void drawPage(Bitmap bm, int page, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH, boolean isOverlay) {
        try {
            _rasterizer.drawPatch(bm, page, pageW, pageH, patchX, patchY, patchW, patchH, isOverlay);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot draw page " + page, e);
        }
    }

    /**
     * Closes the PDF file. The core cannot be used afterwards.
     */
    public void onDestroy() {
        try {
            _rasterizer.close();
        } catch (IOException e) {
            // Nothing is left to release once the file is closed.
        }
    }
}
