/*
 * Draws an image overlay, backed by a raster or PDF asset, inside an article. With asset scaling
 * on, sizing and drawing go to the base AssetView, and the overlay geometry fields stay null.
 * Otherwise the constructor builds a screen rect from the overlay bounds for the orientation and a
 * crop box from the asset size, then configures the renderer with the scaling behaviour, sizes and
 * justification. onSizeChanged keeps the screen rect and renderer window matched to the view.
 * onDraw adopts any newly posted bitmap, places it with updateRects and paints the overlay's
 * background colour around it.
 */
package com.adobe.dpspub.engage.android.content.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;

import com.adobe.dpspub.engage.android.content.AbstractRenderer;
import com.adobe.dpspub.engage.android.content.AssetView;
import com.adobe.dpspub.engage.android.content.LoadPriority;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.foliomodel.Asset;
import com.adobe.dpspub.engage.android.foliomodel.Dimension;
import com.adobe.dpspub.engage.android.foliomodel.ImageOverlay;
import com.adobe.dpspub.engage.android.foliomodel.PdfAsset;
import com.adobe.dpspub.engage.android.foliomodel.RasterAsset;
import com.adobe.dpspub.engage.android.foliomodel.ScalingBehavior;
import com.adobe.dpspub.engage.android.image.RefCountedPdfBitmap;
import com.adobe.dpspub.engage.android.model.Article;
import com.adobe.dpspub.engage.android.model.Orientation;
import com.adobe.dpspub.engage.android.signal.SignalFactory;
import com.adobe.dpspub.engage.android.utils.PdfUtils;

/**
 * Custom view for rendering image overlays.
 */
public class ImageOverlayView extends AssetView implements IOverlayView
{
	/**
	 * Constructor
	 */
	public ImageOverlayView(
			Context context,
			Article article,
			ImageOverlay overlay,
			Asset currentAsset,
			Orientation orientation,
			AbstractRenderer assetRenderer,
			LoadPriority.ContentType contentType,
			SignalFactory signalFactory,
			boolean useAssetScaling)
	{
		super(context, currentAsset, assetRenderer, contentType, signalFactory);

		// Both are required; a null fails at construction.
		if (article == null)
			throw new IllegalArgumentException("Article is null");			
		if (overlay == null)
			throw new IllegalArgumentException("Overlay is null");			

		_article = article;
		_overlay = overlay;
		_useAssetScaling = useAssetScaling;

		// With asset scaling, sizing and drawing are left to the base view.
		if (_useAssetScaling)
		{
			// The final fields must be assigned, so they are nulled here; every later path checks
			// _useAssetScaling before using them.
			_screenRect = null;
			_overlayRect = null;
			_overlayDimensions = null;
			_assetDimensions = null;
			_cropBox = null;
			return;
		}

		// Create viewport covering the overlay bounds.
		_screenRect = new Rect();		
		_overlayRect = new Rect();

		if (orientation == Orientation.PORTRAIT)
		{
			// Example: portrait bounds of 768×400 give a screen rect (0,0,768,400) and overlay
			// dimensions 768×400.
			_screenRect.set(0, 0, _overlay.portraitBounds.width(), _overlay.portraitBounds.height());
			_overlayDimensions = new Dimension(_overlay.portraitBounds.width(), _overlay.portraitBounds.height());
		}
		else
		{
			_screenRect.set(0, 0, _overlay.landscapeBounds.width(), _overlay.landscapeBounds.height());
			_overlayDimensions = new Dimension(_overlay.landscapeBounds.width(), _overlay.landscapeBounds.height());
		}

		// Determine the cropBox for the asset at the given rotation.
		_cropBox = new Rect();
		
		if (_asset instanceof RasterAsset)
		{
			// For raster assets, the size comes from the overlay's asset for this orientation
			// rather than from _asset.
			Asset rasterAsset =	orientation == Orientation.PORTRAIT ? overlay.portraitAsset : overlay.landscapeAsset;

			if (rasterAsset.size == null)
				throw new IllegalArgumentException("pdfAsset size is null");

			_cropBox.set(0, 0, rasterAsset.size.width, rasterAsset.size.height);			
			_assetDimensions = new Dimension(rasterAsset.size.width, rasterAsset.size.height);
		}
		else
		{
			_cropBox.set(0, 0, _asset.size.width, _asset.size.height);			
			_assetDimensions = new Dimension(_asset.size.width, _asset.size.height);
		}
		if (_overlay.scalingBehavior != ScalingBehavior.NONE)
		{
			// The smaller ratio fits the asset inside the overlay on both axes. Example: overlay
			// 768×400 and asset 1536×1000 give min(0.5, 0.4) = 0.4.
			_scalingFactorAdjuster = 
					Math.min(
						(float) _overlayDimensions.width / (float) _assetDimensions.width, 
						(float) _overlayDimensions.height / (float) _assetDimensions.height);
		}

		// The renderer is configured only after both dimensions are known.
		_renderer.setScalingBehavior(_overlay.scalingBehavior);
		_renderer.setContentDeclaredSize(_assetDimensions);
		_renderer.setWindowSize(_overlayDimensions);
		_renderer.setHorizontalJustification(_overlay.horizontalJustification);
		_renderer.setVerticalJustification(_overlay.verticalJustification);
	}

	// ==================================================
	// Public Methods
	// ==================================================

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		if (_useAssetScaling)
			super.onSizeChanged(w, h, oldw, oldh);
		else
		{
			// The view's real size replaces the overlay bounds set in the constructor.
			_screenRect.set(0, 0, w, h);
			_renderer.setWindowSize(new Dimension(w, h));
			DpsLog.v(DpsLogCategory.PDF, "ImageOverlayView.onSizeChanged(overlay=%b) _screenRect(%d, %d, %d, %d)", 
					true, _screenRect.left, _screenRect.top, _screenRect.right, _screenRect.bottom);
		}
	}
		
	@Override
	public void onDraw(Canvas canvas)
	{
		if (_useAssetScaling)
			super.onDraw(canvas);
		else
		{
			// A bitmap posted by the renderer is adopted on the draw pass, and the previous one is
			// released before it is replaced.
			if (_postedBitmap != null)
			{
				if (_canvasBitmap != null)
				{
					_canvasBitmap.release();
					_canvasBitmap = null;
				}
				_canvasBitmap = _postedBitmap;
				_postedBitmap = null;
			}

			// Viewport scaling.
			if (_renderer.isViewportScalable())
			{
				// Only draw a valid canvasBitmap that was rendered at the current scalingFactor.
				if (    _canvasBitmap == null || _canvasBitmap.getViewport() == null || _canvasBitmap.getViewport().isEmpty() || 
						_scalingFactor == _anchorScalingFactor                        ||
						_canvasBitmap.getScalingFactor() != _scalingFactor)
				{
					// A transparent fill in the default blend mode leaves the canvas unchanged, so
					// nothing is drawn.
					canvas.drawColor(Color.TRANSPARENT);
				}
				else
				{
					// Positions the bitmap by the viewport it was rendered for.
					updateRects(_canvasBitmap.getViewport());
					canvas.drawBitmap(_canvasBitmap.getBitmap(), null, _canvasBitmapRect, null);
				}
			}
			// Content scaling.
			else
			{
				// Without a bitmap, the current viewport is used, so the overlay rect is still
				// computed and the surround is still painted.
				Rect visibleRect = _canvasBitmap == null ? _currentViewport : _canvasBitmap.getViewport();
				updateRects(visibleRect);

				// The surround is painted before the clip below, so the clip does not cut it off.
				paintBackgroundColor(canvas, _overlayRect, _overlay.backgroundColor);
				// Ensure we paint the current canvasBitmap only if non-null.
				if (_canvasBitmap == null || _canvasBitmap.getBitmap() == null)
				{
					// Clip to the appropriate canvasBitmapRect
					canvas.clipRect(_canvasBitmapRect,  Region.Op.INTERSECT);
					// The bitmap's area is filled with the PDF background colour until a bitmap
					// arrives.
					canvas.drawColor(_overlay.pdfBackgroundColor);
				}
				else
					canvas.drawBitmap(_canvasBitmap.getBitmap(), null, _canvasBitmapRect, null);
			}			
		}
	}

	// ==================================================
	// IOverlayView Implementation
	// ==================================================

	@Override
	public ImageOverlay getData()
	{
		return _overlay;
	}

	@Override
	public Article getArticle()
	{
		return _article;
	}	

	// ==================================================
	// Private Methods
	// ==================================================

	private void paintBackgroundColor(Canvas canvas, Rect overlayRect, int color)
	{
		// Full-width bands above and below, and side bands only as tall as the overlay, so no band
		// overlaps another. Example: canvas 800×600 and overlay (100,50,700,550) give above
		// (0,0,800,50), bottom (0,550,800,600), left (0,50,100,550) and right (700,50,800,550).
		_background.above.set(0, 0, canvas.getWidth(), overlayRect.top);
		_background.bottom.set(0, overlayRect.bottom, canvas.getWidth(), canvas.getHeight());
		_background.left.set(0, overlayRect.top, overlayRect.left, overlayRect.bottom);
		_background.right.set(overlayRect.right, overlayRect.top, canvas.getWidth(), overlayRect.bottom);

		_background.paint.setColor(color);

		// Empty bands, such as when the overlay touches a canvas edge, are skipped.
		if (!_background.above.isEmpty())
			canvas.drawRect(_background.above, _background.paint);
		if (!_background.left.isEmpty())
			canvas.drawRect(_background.left, _background.paint);
		if (!_background.right.isEmpty())
			canvas.drawRect(_background.right, _background.paint);
		if (!_background.bottom.isEmpty())
			canvas.drawRect(_background.bottom, _background.paint);		
	}
	
	private void updateRects(Rect visibleRect)
	{
		Rect curCropBox = null;

		// A PDF bitmap may carry the crop box it was rendered with; a non-empty one replaces the
		// stored crop box and stays in place for later calls.
		if (_canvasBitmap instanceof RefCountedPdfBitmap && ((RefCountedPdfBitmap)_canvasBitmap).getBitmap() != null)
			curCropBox = ((RefCountedPdfBitmap)_canvasBitmap).getCropBox();

		if (curCropBox != null && !curCropBox.isEmpty())
			_cropBox.set(curCropBox);

		// The overlay rect is worked out from the screen size, the crop box, the scaling
		// behaviour, the current scaling factor and the justification.
		_overlayRect.set(
				PdfUtils.calculateOverlayRect(
						new Dimension(_screenRect.width(), _screenRect.height()),
						new Dimension(_cropBox.width(), _cropBox.height()),
						_overlay.scalingBehavior,
						_scalingFactor, 
						_overlay.verticalJustification,
						_overlay.horizontalJustification));

		// Size the canvas bitmap rect by the bitmap when the renderer scales the viewport, otherwise by the overlay rect
		int left = _overlayRect.left;
		int top = _overlayRect.top;

		// The top-left corner is clamped to the visible rect, so a bitmap for a partial viewport
		// starts no earlier than that viewport.
		if (visibleRect != null && !visibleRect.isEmpty())
		{
			left = Math.max(left, visibleRect.left);
			top = Math.max(top, visibleRect.top);
		}
		if (_asset instanceof PdfAsset && _renderer.isViewportScalable() && _canvasBitmap != null && _canvasBitmap.getBitmap() != null)
			_canvasBitmapRect.set(left, top, (left + _canvasBitmap.getBitmap().getWidth()), (top + _canvasBitmap.getBitmap().getHeight()));
		else
			_canvasBitmapRect.set(left, top, (left + _overlayRect.width()), (top+_overlayRect.height()));

		// When an isomorphic overlay matches its asset size and the crop box is within 2 pixels of
		// it, each edge within 2 pixels of the screen rect snaps to it. Example: a left edge of 1
		// against a screen left of 0 becomes 0, while 3 stays 3.
		if (_overlay.scalingBehavior == ScalingBehavior.ISOMORPHIC && _overlayDimensions.equals(_assetDimensions) &&
			(Math.abs(_assetDimensions.width - _cropBox.width()) < 3) && (Math.abs(_assetDimensions.height - _cropBox.height()) < 3))
		{
			_canvasBitmapRect.left = Math.abs(_canvasBitmapRect.left - _screenRect.left) < 3 ? _screenRect.left : _canvasBitmapRect.left;
			_canvasBitmapRect.top = Math.abs(_canvasBitmapRect.top - _screenRect.top) < 3 ? _screenRect.top : _canvasBitmapRect.top;
			_canvasBitmapRect.right = Math.abs(_canvasBitmapRect.right - _screenRect.right) < 3 ? _screenRect.right : _canvasBitmapRect.right;
			_canvasBitmapRect.bottom = Math.abs(_canvasBitmapRect.bottom - _screenRect.bottom) < 3 ? _screenRect.bottom : _canvasBitmapRect.bottom;

			// The background bands are cut around the overlay rect, so copying the snapped rect
			// keeps the surround flush with the bitmap.
			_overlayRect.set( _canvasBitmapRect );
		}
	}

	// ==================================================
	// Private Members
	// ==================================================

	private final ImageOverlay _overlay;		
	private final Article _article;
	private final Rect _screenRect;
	private final Rect _cropBox;
	private final Rect _overlayRect;
	private final Background _background = new Background();
	private final boolean _useAssetScaling;
	private final Dimension _overlayDimensions;
	private final Dimension _assetDimensions;

	/**
	 * The four rects and the paint are allocated once and reset on every draw.
	 */
	private class Background
	{
		public final Rect above = new Rect();
		public final Rect bottom = new Rect();
		public final Rect left = new Rect();
		public final Rect right = new Rect();

		public final Paint paint = new Paint();
	}
}
