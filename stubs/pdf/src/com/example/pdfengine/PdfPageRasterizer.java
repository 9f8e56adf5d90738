package com.example.pdfengine;

import android.graphics.Bitmap;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.DefaultResourceCache;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Shared part of the PDF engine stand-ins (com.adobe.mupdf.MuPDFCore and the reader engine's
 * com.adobe.reader.PageView), which stand in for native PDF renderers that cannot be had here.
 * It hands page count, page size and pixels to Apache PDFBox, which renders with java.awt, so it
 * runs on the JVM (Robolectric) as on a device with java.awt.
 * <p>
 * One instance holds one open PDF file. Its methods are synchronized, because PDFBox documents
 * are not safe for use from several threads at once.
 */
public final class PdfPageRasterizer implements Closeable {

    private PDDocument _document;
    private PDFRenderer _renderer;

    /**
     * Opens and parses the PDF file. The file is read into memory: the app cancels renders by
     * interrupting their thread, which would close a file channel under the open document.
     * @throws IOException if the file cannot be read or is not a PDF
     */
    public PdfPageRasterizer(String filePath) throws IOException {
        _document = Loader.loadPDF(Files.readAllBytes(new File(filePath).toPath()));
        _renderer = new PDFRenderer(_document);
    }

    public synchronized int getPageCount() {
        return _document == null ? 0 : _document.getNumberOfPages();
    }

    /**
     * @return the width and height, in PDF units, of the page's crop box as shown (a page rotated
     *   by 90 or 270 degrees has its sides swapped)
     */
    public synchronized float[] getPageSize(int pageIndex) {
        PDPage page = openDocument().getPage(pageIndex);
        PDRectangle cropBox = page.getCropBox();
        if (page.getRotation() % 180 != 0) {
            return new float[] { cropBox.getHeight(), cropBox.getWidth() };
        }
        return new float[] { cropBox.getWidth(), cropBox.getHeight() };
    }

    /**
     * Renders the page scaled to pageWidth x pageHeight pixels and copies the patch of that
     * rendering which starts at (patchX, patchY) into the top left of bitmap. Only the patch is
     * rasterized. An opaque render starts from white paper; a transparent one leaves unpainted
     * pixels transparent.
     */
    public synchronized void drawPatch(Bitmap bitmap, int pageIndex, int pageWidth, int pageHeight,
            int patchX, int patchY, int patchWidth, int patchHeight, boolean transparent) throws IOException {
        int width = Math.min(patchWidth, bitmap.getWidth());
        int height = Math.min(patchHeight, bitmap.getHeight());
        if (width <= 0 || height <= 0) {
            return;
        }

        float[] pageSize = getPageSize(pageIndex);
        float scaleX = pageWidth / pageSize[0];
        float scaleY = pageHeight / pageSize[1];

        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        try {
            Color background = transparent ? new Color(0, 0, 0, 0) : Color.WHITE;
            graphics.setComposite(java.awt.AlphaComposite.Src);
            graphics.setColor(background);
            graphics.fillRect(0, 0, width, height);
            graphics.setComposite(java.awt.AlphaComposite.SrcOver);
            // PDFBox clears the page area with the background colour before drawing it.
            graphics.setBackground(background);
            graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            graphics.translate(-patchX, -patchY);
            _renderer.renderPageToGraphics(pageIndex, graphics, scaleX, scaleY);
        } finally {
            graphics.dispose();
        }

        int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Drops the fonts, images and other page resources PDFBox keeps for the open document; they
     * are loaded again when a page needs them.
     */
    public synchronized void trimCache() {
        if (_document != null) {
            _document.setResourceCache(new DefaultResourceCache());
        }
    }

    @Override
    public synchronized void close() throws IOException {
        if (_document != null) {
            _document.close();
            _document = null;
            _renderer = null;
        }
    }

    private PDDocument openDocument() {
        if (_document == null) {
            throw new IllegalStateException("PDF document is closed");
        }
        return _document;
    }
}
