/*
 * Renders one page of a PDF asset into a reference-counted bitmap, off the main thread. Callers
 * set the scaling factors, viewport, window size, justification and scaling behavior through the
 * setters. render() then packs that state into a PdfPageBitmapRequest, picks one of two
 * page-bitmap paths by the PdfUtils.enableMuPDF flag, and turns the response status into a bitmap
 * or an exception. Both paths create and open the PdfDocument lazily and keep it in _pdfDoc until
 * unload() hands it back to the library. The asynchronous path blocks on a lock object until the
 * inner sink's callback delivers the page, or until a timeout or an interrupt ends the wait.
 */
package com.adobe.dpspub.engage.android.content;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.foliomodel.Dimension;
import com.adobe.dpspub.engage.android.foliomodel.HorizontalJustification;
import com.adobe.dpspub.engage.android.foliomodel.PdfAsset;
import com.adobe.dpspub.engage.android.foliomodel.ScalingBehavior;
import com.adobe.dpspub.engage.android.foliomodel.VerticalJustification;
import com.adobe.dpspub.engage.android.folioview.controller.FolioViewUtils;
import com.adobe.dpspub.engage.android.image.BitmapFactory;
import com.adobe.dpspub.engage.android.image.RefCountedBitmap;
import com.adobe.dpspub.engage.android.image.RefCountedPdfBitmap;
import com.adobe.dpspub.engage.android.model.Article;
import com.adobe.dpspub.engage.android.pdf.PdfDocument;
import com.adobe.dpspub.engage.android.pdf.PdfManager;
import com.adobe.dpspub.engage.android.pdf.PdfPageBitmapRequest;
import com.adobe.dpspub.engage.android.pdf.PdfPageBitmapResponse;
import com.adobe.dpspub.engage.android.utils.FileUtils;
import com.adobe.dpspub.engage.android.utils.PdfUtils;
import com.adobe.dpspub.engage.android.utils.concurrent.PrioritizedTaskScheduler;
import com.adobe.dpspub.engage.android.utils.concurrent.ThreadUtils;
import com.adobe.reader.IPdfDocumentAdviseSink;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

public class PdfAssetRenderer extends AbstractRenderer
{
	private final PdfAsset _asset;


	/**
	 * Becomes true only through setScalingBehavior, and switches calculateSrcRect to the overlay
	 * clipping path.
	 */
	private boolean _isOverlay = false;
	/**
	 * Fixed at construction; when false, setViewport throws and setScalingFactor clamps to
	 * _maxAnchorScalingFactor.
	 */
	private boolean _isViewportScalable = false;

	// _scalingFactor and _anchorScalingFactor will always be the same value if _isViewportScalable is false.
	private float _anchorScalingFactor = 1;
	/**
	 * Zoom sent with each request and also used to size the source rectangle, so changing it
	 * between renders changes the rendered area.
	 */
	private float _scalingFactor = 1;

	/**
	 * Viewport used by the last render; it stays empty until a render runs with a non-empty
	 * viewport.
	 */
	private Rect _prevViewportRect = new Rect();
	// _viewportRect is an optimization. Since an asset does not need to render pages that
	// are never seen by the user, we let the interested objects set a viewport onto the renderer.
	private Rect _viewportRect = new Rect();

	private Dimension _contentDeclaredSize = null;
	private Dimension _windowSize = null;
	private HorizontalJustification _horizontalJustification = HorizontalJustification.LEFT;
	private VerticalJustification _verticalJustification = VerticalJustification.TOP;

	private ScalingBehavior _scalingBehavior = null;
	/**
	 * Holds a callback sink only while getPageBitmapViaTetra waits for a response; it is set back
	 * to null afterwards.
	 */
	private PdfDocumentAdviseSink _sink = null;
	/**
	 * Created and opened lazily by either page-bitmap path and reused by later renders until
	 * unload() releases it.
	 */
	private PdfDocument _pdfDoc = null;
	private PdfManager _pdfManager;

	ThreadUtils _threadUtils;
	BitmapFactory _bitmapFactory;
    final FileUtils _fileUtils;
	/**
	 * Computed once from the asset at construction; caps the anchor zoom of non-scalable
	 * renderers.
	 */
	private final float _maxAnchorScalingFactor;

	public PdfAssetRenderer(Article article, PdfAsset asset, PrioritizedTaskScheduler<LoadPriority> scheduler, PdfManager pdfManager,
	                        boolean isViewportScalable, FolioViewUtils folioViewUtils, ThreadUtils threadUtils, BitmapFactory bitmapFactory, FileUtils fUtils)
	{
		super(scheduler);

		// Rejects a null article, or an article without a folio, before any field is set.
		if (article == null || article.getFolio() == null)
		{
			throw new IllegalArgumentException("Article/Folio is NULL.");
		}

		_isViewportScalable = isViewportScalable;
		_asset = asset;
		_pdfManager = pdfManager;
		_threadUtils = threadUtils;
		_bitmapFactory = bitmapFactory;
		_fileUtils = fUtils;
		_maxAnchorScalingFactor = PdfUtils.calculateMaxAnchorScalingFactor(asset);
	}


	@Override
	public RefCountedBitmap render() throws InterruptedException, ExecutionException
	{
		RefCountedPdfBitmap refCountedBitmap = null;

		// Rendering can block the caller while the page is produced, for up to 15 seconds on the
		// asynchronous path, so a call on the main thread is refused.
		if (_threadUtils.isMainThread())
		{
			throw new IllegalStateException("Should never render a PDF on the main thread!");
		}

		// A non-scalable renderer must keep the viewport it first rendered with: once
		// _prevViewportRect holds a non-empty rect, a different _viewportRect throws. Scalable
		// renderers may change it freely.
		if (!_prevViewportRect.isEmpty() && !_prevViewportRect.equals(_viewportRect) && !_isViewportScalable)
		{
			throw new IllegalStateException("Should not render with a diff viewport on a non-Scalable render.");
		}

		_prevViewportRect.set(_viewportRect);

		String filePath = _fileUtils.normalizeUnicodeInFilePath(_asset.uri.getPath());
		// pageIndex is treated as one-based, converted to zero-based and clamped at zero:
		// pageIndex 3 gives page 2, and pageIndex 0 or 1 both give page 0.
		int pageNum = Math.max(_asset.pageIndex - 1, 0);

		PdfPageBitmapRequest pdfPageBitmapRequest = new PdfPageBitmapRequest();
		pdfPageBitmapRequest.filePath = filePath;
		pdfPageBitmapRequest.pageNum = pageNum;
		pdfPageBitmapRequest.zoomLevel = _scalingFactor;
		pdfPageBitmapRequest.anchorZoomLevel = _anchorScalingFactor;
		pdfPageBitmapRequest.scalingBehavior = _scalingBehavior;
		// The same rect is later stored on the returned bitmap as its viewport.
		pdfPageBitmapRequest.srcRect = calculateSrcRect();
		pdfPageBitmapRequest.declaredSize = _contentDeclaredSize;
		pdfPageBitmapRequest.viewportRect = _viewportRect;
		pdfPageBitmapRequest.windowSize = _windowSize;
		pdfPageBitmapRequest.horizontalJustification = _horizontalJustification;
		pdfPageBitmapRequest.verticalJustification = _verticalJustification;
		pdfPageBitmapRequest.isOverlay = _isOverlay;

		PdfPageBitmapResponse response;

		if (PdfUtils.enableMuPDF)
		{
			response = getPageBitmapViaMuPDF(pdfPageBitmapRequest);
		}
		else
		{
			response = getPageBitmapViaTetra(pdfPageBitmapRequest);
		}

		// Status 7 becomes OutOfMemoryError and 5 or 6 a CancellationException. Status 0 with a
		// bitmap is the result. Anything else, including 0 without a bitmap, throws
		// IllegalStateException.
		if (response != null)
		{
			if (response.status == 7)
			{
				throw new OutOfMemoryError("getPageBitmap failed due to out of memory");
			}
			else if (response.status == 6 || response.status == 5)
			{
				throw new CancellationException("getPageBitmap is canceled.");
			}
			else if (response.status == 0 && response.refPdfBitmap != null)
			{
				if (response.refPdfBitmap != null)
				{
					// The bitmap is tagged with the source rect, zoom and crop box it was rendered
					// with; the crop box is null on the getPageBitmapViaMuPDF path.
					response.refPdfBitmap.setViewport(pdfPageBitmapRequest.srcRect);
					response.refPdfBitmap.setScalingFactor(_scalingFactor);
					response.refPdfBitmap.setCropBox(response.cropBox);
					refCountedBitmap = response.refPdfBitmap;
				}
			}
			else
			{
				throw new IllegalStateException("getPageBitmap failed");
			}
		}

		return refCountedBitmap;
	}

	/**
	 * Asynchronous path: attaches a fresh sink, asks the document for the page, and waits on a
	 * per-call lock object until the sink's callback sets a status other than -1.
	 */
	private PdfPageBitmapResponse getPageBitmapViaTetra(PdfPageBitmapRequest pdfPageBitmapRequest)
	{
		if (_pdfDoc == null)
		{
			_pdfDoc = _pdfManager.getPdfLibrary().newPdfDocument(pdfPageBitmapRequest.filePath);

			if (_pdfDoc == null)
			{
				throw new IllegalArgumentException("Failed to create PdfDocument.");
			}
		}

		Object responseArrivedSignal = new Object();

		_sink = new PdfDocumentAdviseSink(responseArrivedSignal);
		// The sink is attached before the request is issued, so the callback for that request has
		// a sink to land in.
		_pdfDoc.attachSink(_sink);

		if (!_pdfDoc.isOpened() && !_pdfDoc.open())
		{
			DpsLog.e(DpsLogCategory.PDF, "Failed to open: %s, page %d", pdfPageBitmapRequest.filePath, pdfPageBitmapRequest.pageNum);

			throw new IllegalStateException("Failed to open PDF file.");
		}

		long start = System.currentTimeMillis();

		_pdfDoc.getPageBitmapAsync(pdfPageBitmapRequest);

		// The callback sets _status before taking this lock and notifies under it. A response that
		// arrives before the loop ends it at the first check, and one that arrives during the
		// check cannot notify until wait releases the lock.
		synchronized (responseArrivedSignal)
		{
			while (_sink._status == -1)
			{
				try
				{
					// Each wait is capped at 15 seconds; an early wakeup just loops back to the
					// status check.
					responseArrivedSignal.wait(15 * 1000); // Lets not wait more than 15 seconds for the call to complete.
				}
				catch (InterruptedException e)
				{
					DpsLog.d(DpsLogCategory.PDF, "getPageBitmap is interrupted: %s, page %d, time %d",
					         pdfPageBitmapRequest.filePath, pdfPageBitmapRequest.pageNum, System.currentTimeMillis() - start);

					// An interrupt cancels the pending request and is reported as status 6, which
					// render turns into a CancellationException.
					_pdfDoc.cancelGetPageBitmap();
					_sink._status = 6;
					break;
				}

				long end = System.currentTimeMillis();

				// Elapsed time is measured from before the request, so the 15-second limit covers
				// the whole wait across loop iterations, not each wait call.
				long timedout = end - start;
				if (timedout >= 15 * 1000)
				{
					// Time out.  Lets not wait here anymore.

					DpsLog.w(DpsLogCategory.PDF, "getPageBitmap is timed out: %s, page %d, time %d",
					         pdfPageBitmapRequest.filePath, pdfPageBitmapRequest.pageNum, timedout);

					_sink._status = 5;
				}

				// On a timeout, or an out-of-memory status from the callback, the document is
				// closed and released through unload(), which sets _pdfDoc to null, so the next
				// render reopens it.
				if (_sink._status == 5
				    || _sink._status == 7)
				{
					_pdfDoc.close();
					unload();
					break;
				}
			}
		}

		// Needed because the timeout and out-of-memory branch above may already have nulled
		// _pdfDoc through unload().
		if (_pdfDoc != null)
		{
			_pdfDoc.detachSink(_sink);
		}

		PdfPageBitmapResponse response = new PdfPageBitmapResponse();
		response.status = _sink._status;

		if (response.status == 0)
		{
			// A success whose page number differs from the request is downgraded to status 1,
			// which render reports as an IllegalStateException.
			if (pdfPageBitmapRequest.pageNum == _sink._pageNum)
			{
				response.pageNum = _sink._pageNum;

				if (_sink._bitmap != null)
				{
					try
					{
						// Running out of memory while building the ref-counted bitmap becomes
						// status 7, so render throws OutOfMemoryError rather than this method
						// throwing.
						response.refPdfBitmap =_bitmapFactory.copyAndCreateRefCountedPdfBitmap(_sink._bitmap);
						response.cropBox = _sink._cropBox;
					}
					catch (OutOfMemoryError e)
					{
						DpsLog.w(DpsLogCategory.PDF, "getPageBitmap is out of memory");
						response.refPdfBitmap = null;
						response.status = 7;
					}
				}
			}
			else
			{
				DpsLog.e(DpsLogCategory.PDF, "getPageBitmap returns invalid pageNum: %s, page %d, time %d",
				         pdfPageBitmapRequest.filePath, pdfPageBitmapRequest.pageNum, System.currentTimeMillis() - start);

				response.status = 1;
			}
		}

		_sink = null;

		return response;
	}
	/**
	 * Synchronous path: the same lazy create-and-open as the asynchronous path, but the page comes
	 * from one blocking call, with no sink and no timeout.
	 */
	private PdfPageBitmapResponse getPageBitmapViaMuPDF(PdfPageBitmapRequest pdfPageBitmapRequest){
		if (_pdfDoc == null)
		{
			_pdfDoc = _pdfManager.getPdfLibrary().newPdfDocument(pdfPageBitmapRequest.filePath);

			if (_pdfDoc == null)
			{
				throw new IllegalArgumentException("Failed to create PdfDocument.");
			}
		}

		if (!_pdfDoc.isOpened() && !_pdfDoc.open())
		{
			DpsLog.e(DpsLogCategory.PDF, "Failed to open: %s, page %d", pdfPageBitmapRequest.filePath, pdfPageBitmapRequest.pageNum);

			throw new IllegalStateException("Failed to open PDF file.");
		}

		RefCountedBitmap bitmap = null;
		PdfPageBitmapResponse response = null;
		try{
		bitmap = _pdfDoc.getPageBitmapSync(pdfPageBitmapRequest);
		response = new PdfPageBitmapResponse();
		// A null bitmap is reported as status 6, which render treats as a cancellation.
		if (bitmap != null)
		{
			response.status = 0;
			response.refPdfBitmap = bitmap.toPdf();
			response.cropBox = null;
		}
		else
		{
			response.refPdfBitmap = null;
			response.status = 6;
		}
		}
		catch(OutOfMemoryError e)
		{
			DpsLog.w(DpsLogCategory.PDF, "getPageBitmap is out of memory");
			// If memory runs out before the response exists, one is built here so the caller still
			// gets status 7.
			if (response == null)
			{
				response = new PdfPageBitmapResponse();
			}
			response.refPdfBitmap = null;
			response.status = 7;
		}
		finally{
			// The bitmap from getPageBitmapSync is released whether toPdf succeeded or memory ran
			// out.
			if (bitmap != null)
			{
				bitmap.release();
			}
		}

		return response;
	}




	@Override
	public boolean isViewportScalable()
	{
		return _isViewportScalable;
	}

	/**
	 * Non-scalable renderers clamp the anchor factor to the maximum and use it for both fields:
	 * with a maximum of 2 and a request of 3, both become 2. Scalable renderers take both values
	 * as given.
	 */
	@Override
	public void setScalingFactor(float anchorScalingFactor, float scalingFactor)
	{
		if (!_isViewportScalable)
		{
			_anchorScalingFactor = Math.min(_maxAnchorScalingFactor, anchorScalingFactor);
			_scalingFactor = _anchorScalingFactor;
		}
		else
		{
			// We're intentionally not doing anything w/ maxscalingfactors if we're viewport scalable.
			
			_anchorScalingFactor = anchorScalingFactor;
			_scalingFactor = scalingFactor;
		}
	}

	/**
	 * Null or empty rects are ignored, leaving the previous viewport in place; a valid rect is
	 * copied into the existing field object.
	 */
	@Override
	public void setViewport(Rect viewportRect)
	{
		if (!_isViewportScalable)
		{
			throw new IllegalStateException("Only viewport scalable renderers take viewports. Non-viewport scalable renderers will render the entire pdf");
		}

		if (viewportRect != null && !viewportRect.isEmpty())
		{
			_viewportRect.set(viewportRect);
		}
	}

	/**
	 * Returns the internal Rect itself, so a caller that mutates it changes this renderer's
	 * viewport.
	 */
	@Override
	public Rect getViewport()
	{
		return _viewportRect;
	}

	@Override
	public void setContentDeclaredSize(Dimension size)
	{
		_contentDeclaredSize = size;
	}

	/**
	 * Any call, even with null, marks the renderer as an overlay, and nothing here resets
	 * _isOverlay.
	 */
	@Override
	public void setScalingBehavior(ScalingBehavior scalingBehavior)
	{
		_isOverlay = true;
		_scalingBehavior = scalingBehavior;
	}

	@Override
	public void setWindowSize(Dimension windowSize)
	{
		_windowSize = windowSize;
	}

	@Override
	public void setHorizontalJustification(HorizontalJustification horizontalJustification)
	{
		_horizontalJustification = horizontalJustification;
	}

	@Override
	public void setVerticalJustification(VerticalJustification verticalJustification)
	{
		_verticalJustification = verticalJustification;
	}

	/**
	 * Detaches the current sink and hands the document back to the library; with _pdfDoc null, the
	 * next render creates and opens a new document.
	 */
	@Override
	public void unload()
	{
		if (_pdfDoc != null)
		{
			_pdfDoc.detachSink(_sink);

			_pdfManager.getPdfLibrary().releasePdfDocument(_pdfDoc);

			_pdfDoc = null;
		}
	}

	/**
	 * Without overlay, the rect is the asset size scaled by _scalingFactor and cut down to the
	 * viewport when one is set. An 800x600 asset at 1.5 gives (0,0,1200,900), and a viewport of
	 * (100,100,500,500) reduces it to that viewport. Rect.intersect leaves the rect unchanged when
	 * the two do not overlap. Overlays delegate to PdfUtils with the window size, justification
	 * and scaling behavior.
	 */
	private Rect calculateSrcRect()
	{
		int scaledWidth = Math.round(_asset.size.width * _scalingFactor);
		int scaledHeight = Math.round(_asset.size.height * _scalingFactor);

		Rect srcRect = new Rect(0, 0, scaledWidth, scaledHeight);

		if (_isOverlay)
		{
			srcRect = PdfUtils.calculateOverlaySrcRectClippedToViewport(_windowSize,
			                                                            _asset.size,
			                                                            _viewportRect,
			                                                            _scalingBehavior,
			                                                            _scalingFactor,
			                                                            _verticalJustification,
			                                                            _horizontalJustification);
		}
		else if (_viewportRect != null && !_viewportRect.isEmpty())
		{
			srcRect.intersect(_viewportRect);
		}

		DpsLog.v(DpsLogCategory.PDF,
		         "PdfAssetRenderer.calculateSrcRect srcRect(%d, %d, %d, %d) _windowSize(%d, %d), viewportRect(%d, %d, %d, %d)",
		         srcRect.left, srcRect.top, srcRect.right, srcRect.bottom,
		         (_windowSize != null ? _windowSize.width : 0), (_windowSize != null ? _windowSize.height : 0),
		         (_viewportRect != null ? _viewportRect.left : 0), (_viewportRect != null ? _viewportRect.top : 0), (_viewportRect != null ? _viewportRect.right : 0), (_viewportRect != null ? _viewportRect.bottom : 0));

		return srcRect;
	}

	@Override
	public String toString()
	{
		return this.getClass().getSimpleName() + ", uri:" + _asset.uri;
	}

	/**
	 * Receives the library's page-ready callback and hands its values to the waiting
	 * getPageBitmapViaTetra call.
	 */
	class PdfDocumentAdviseSink implements IPdfDocumentAdviseSink
	{
		/**
		 * -1 means no response yet; the wait loop keeps waiting until this changes.
		 */
		public int _status = -1;
		public int _pageNum = -1;
		public Bitmap _bitmap = null;
		public Rect _cropBox = null;
		private final Object _responseReadySignal;

		public PdfDocumentAdviseSink(Object responseReadySignal)
		{
			_responseReadySignal = responseReadySignal;
		}

		@Override
		public void onPageBitmapReady(int statusCode, int pageNum, Bitmap bitmap, Rect cropBox)
		{
			_status = statusCode;
			_pageNum = pageNum;
			_cropBox = cropBox;
			_bitmap = bitmap;

			// Fields are assigned before notifying, so the woken waiter sees the result when it
			// rechecks _status.
			synchronized (_responseReadySignal)
			{
				_responseReadySignal.notify();
			}
		}

	}
}
