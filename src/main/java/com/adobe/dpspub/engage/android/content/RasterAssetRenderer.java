/*
 * Renders a raster asset by decoding the file at its URI path into a reference-counted bitmap
 * through the injected BitmapFactory, using the scheduler supplied at construction.
 */
package com.adobe.dpspub.engage.android.content;

import com.adobe.dpspub.engage.android.foliomodel.RasterAsset;
import com.adobe.dpspub.engage.android.image.BitmapFactory;
import com.adobe.dpspub.engage.android.image.RefCountedBitmap;
import com.adobe.dpspub.engage.android.utils.concurrent.PrioritizedTaskScheduler;

public class RasterAssetRenderer extends AbstractRenderer
{
	private final RasterAsset _asset;
    private final BitmapFactory _bitmapFactory;

	public RasterAssetRenderer(RasterAsset asset, PrioritizedTaskScheduler<LoadPriority> scheduler, BitmapFactory bitmapFactory)
	{
		super(scheduler);
		_asset = asset;
        _bitmapFactory = bitmapFactory;
	}

	/**
	 * The file is decoded again on every call; this class keeps no cached bitmap.
	 */
	@Override
	public RefCountedBitmap render()
	{
		return _bitmapFactory.decodeFile(_asset.uri.getPath());
	}

	@Override
	public String toString()
	{
		return this.getClass().getSimpleName() + ", uri:" + _asset.uri;
	}
}
