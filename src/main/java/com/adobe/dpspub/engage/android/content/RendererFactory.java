/*
 * Builds renderers for folio assets and owns the two schedulers they run on: every PDF renderer
 * created here shares one scheduler, and every raster renderer shares the other. The executor
 * arrives through the constructor, while the PDF manager and helper objects are set on fields
 * afterwards, so those fields must be injected before the renderer methods are called.
 * releaseResources() cancels queued work on both schedulers and then queues the PDF library's
 * release on the PDF scheduler.
 */
package com.adobe.dpspub.engage.android.content;

import com.adobe.dpspub.engage.android.foliomodel.Asset;
import com.adobe.dpspub.engage.android.foliomodel.PdfAsset;
import com.adobe.dpspub.engage.android.foliomodel.RasterAsset;
import com.adobe.dpspub.engage.android.folioview.controller.FolioViewUtils;
import com.adobe.dpspub.engage.android.image.BitmapFactory;
import com.adobe.dpspub.engage.android.model.Article;
import com.adobe.dpspub.engage.android.pdf.PdfLibrary;
import com.adobe.dpspub.engage.android.pdf.PdfManager;
import com.adobe.dpspub.engage.android.utils.FileUtils;
import com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor;
import com.adobe.dpspub.engage.android.utils.concurrent.PrioritizedTaskScheduler;
import com.adobe.dpspub.engage.android.utils.concurrent.ThreadUtils;
import com.google.common.util.concurrent.ListenableFutureTask;

import java.util.concurrent.Callable;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Factory for creating renderers. It shares schedulers between renderers.
 */
@Singleton
public class RendererFactory
{
	private final BackgroundExecutor _executor;
	private final PrioritizedTaskScheduler<LoadPriority> _pdfScheduler;
	private final PrioritizedTaskScheduler<LoadPriority> _rasterScheduler;
	@Inject PdfManager _pdfManager;
	@Inject FolioViewUtils _folioViewUtils;
	@Inject BitmapFactory _bitmapFactory;
	@Inject ThreadUtils _threadUtils;
	@Inject
	FileUtils _fileUtils;

	@Inject
	public RendererFactory(BackgroundExecutor executor)
	{
		_executor = executor;
		// Each scheduler is a separate instance over the shared executor, and releaseResources
		// cancels each one on its own.
		_pdfScheduler = new PrioritizedTaskScheduler<LoadPriority>(_executor, 1);
		_rasterScheduler = new PrioritizedTaskScheduler<LoadPriority>(_executor, 1);
	}

	/**
	 * PDF assets get a non-scalable renderer whose declared size is the asset size, and raster
	 * assets get a raster renderer. Any other type throws IllegalArgumentException. A null asset
	 * fails both instanceof tests and throws NullPointerException at getClass.
	 */
	public AbstractRenderer rendererForAsset(Article article, Asset asset)
	{
		AbstractRenderer renderer;
		if (asset instanceof PdfAsset)
		{
			renderer = new PdfAssetRenderer(article, (PdfAsset) asset, _pdfScheduler, _pdfManager, false, _folioViewUtils, _threadUtils, _bitmapFactory,  _fileUtils);
			renderer.setContentDeclaredSize(asset.size);
		}
		else if (asset instanceof RasterAsset)
		{
			renderer = new RasterAssetRenderer((RasterAsset) asset, _rasterScheduler, _bitmapFactory);
		}
		else
		{
			throw new IllegalArgumentException("Invalid asset type: " + asset.getClass().getName());
		}

		return renderer;
	}

	/**
	 * Unlike rendererForAsset, the caller chooses whether the PDF renderer is viewport scalable.
	 */
	public AbstractRenderer rendererForPdfAsset(Article article, PdfAsset pdfAsset, boolean barebones, boolean isViewportScalable)
	{
		AbstractRenderer renderer = new PdfAssetRenderer(article, pdfAsset, _pdfScheduler, _pdfManager, isViewportScalable, _folioViewUtils, _threadUtils, _bitmapFactory,  _fileUtils);
		renderer.setContentDeclaredSize(pdfAsset.size);

		return renderer;
	}

	// Cancel pending work and release any resources related to Pdf
	public void releaseResources()
	{
		_pdfScheduler.cancelAll();
		_rasterScheduler.cancelAll();
		
		// The library release is scheduled on the Pdf task scheduler
		// rather than called directly.
		ListenableFutureTask<Boolean> taskToRelease = ListenableFutureTask.create(newPDFLibraryReleaseResourceCallable(_pdfManager.getPdfLibrary()));
		// The release is queued on the PDF scheduler after cancelAll rather than run on the
		// caller's thread, so it goes through the same scheduler as PDF rendering.
		_pdfScheduler.schedule(taskToRelease, null);
	}
	
	

	/**
	 * Wraps the library release in a Callable so it can be scheduled; it returns true whenever
	 * releaseResources returns without throwing.
	 */
	private static Callable<Boolean> newPDFLibraryReleaseResourceCallable(final PdfLibrary pdfLib)
    {
	    return new Callable<Boolean>()
	        {
		        @Override
		        public Boolean call() throws Exception
		        {
			        pdfLib.releaseResources();
			        return true;
		        }
	        };
    }


}
