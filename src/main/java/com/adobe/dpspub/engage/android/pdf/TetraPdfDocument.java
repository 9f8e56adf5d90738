package com.adobe.dpspub.engage.android.pdf;

import com.adobe.dpspub.engage.android.image.RefCountedBitmap;
import com.adobe.reader.ARDocViewManager;
import com.adobe.reader.PageView;

/**
 * PdfDocument implementation that renders pages through the Adobe Reader PageView.
 */
public class TetraPdfDocument extends PdfDocument {

    private final PageView _pageView;

    /**
     * Constructor
     *
     * @param pdfLibrary the PdfLibrary to use
     * @param filePath   the PDF file path
     */
    public TetraPdfDocument(final TetraPdfLibrary pdfLibrary, final String filePath) {
        super(pdfLibrary, filePath);
        _pageView = new PageView(this);
    }

    @Override
    public synchronized void close() {
        super.close();
        _pageView.closeDocument();
    }

    // Delegates to the owning TetraPdfLibrary's worker thread
    public void postToWorkerThread(Runnable runnable) {
        // Throws rather than silently dropping the runnable.
        if (null == _pdfLibrary) {
        	 throw new IllegalStateException("_pdfLibrary is null");
        }

        ((TetraPdfLibrary)_pdfLibrary).postToWorkerThread(runnable);
    }

    /**
     * @see PdfDocument#getPageBitmapAsync
     */
    @Override
    public synchronized void getPageBitmapAsync(PdfPageBitmapRequest bitmapReq) {
        // Only one render may be in flight: this sets the flag, and only cancelGetPageBitmap
        // clears it here, so a second request before that throws.
        if (!_renderPending.compareAndSet(false, true)) {
            throw new UnsupportedOperationException("Prior getPageBitmap has not returned.");
        }

        _pdfLibrary.onGetPageBitmap(this);

        // The first request opens the document and hands the request to the PageView; onOpened
        // marks it open so later requests render directly.
        if (!_opened) {
			// The PDF file has not been opened yet, we need to open it first
			_pageView.openDocument(bitmapReq);
		} else {
			_pageView.getPageBitmap(bitmapReq);
		}
    }

    @Override
    public RefCountedBitmap getPageBitmapSync(PdfPageBitmapRequest request) {
        return null;
    }

    @Override
    public void cancelGetPageBitmap() {
        // getAndSet clears the flag and reports whether a render was pending, so the PageView is
        // asked to cancel at most once per request.
        if (_renderPending.getAndSet(false)) {
            _pageView.cancelGetPageBitmap();
        }
    }

    public void trimCache(final ARDocViewManager docView) {
        if (null != _pdfLibrary) {
            ((TetraPdfLibrary)_pdfLibrary).trimCache(docView);
        }
    }

    public void onOpened() {
        _opened = true;
    }

    public PageView getPageView(){
    	return _pageView;
    }
}
