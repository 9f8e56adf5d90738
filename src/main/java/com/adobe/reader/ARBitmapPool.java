package com.adobe.reader;

import com.adobe.dpspub.engage.android.image.BitmapPool;

/**
 * The app's BitmapPool as seen by the reader PDF engine path. Pages the engine renders are copied
 * into bitmaps of that pool (BitmapFactory.copyAndCreateRefCountedPdfBitmap), so the engine's
 * document and resource events free the bitmaps the pool keeps waiting for reuse.
 */
public class ARBitmapPool {
	private final BitmapPool _bitmapPool;

	public ARBitmapPool(BitmapPool bitmapPool)
	{
		_bitmapPool = bitmapPool;
	}

	/**
	 * A PDF document is being opened: the pool gives up its released volatile bitmaps, the first
	 * it lets go, to make room for the document's pages.
	 */
	public void onNewPDFDocument()
	{
		_bitmapPool.releaseResources(true);
	}

	/**
	 * The engine released its resources: the pool gives up every released bitmap it keeps.
	 */
	public void releaseResource()
	{
		_bitmapPool.releaseResources(false);
	}

	/**
	 * The engine closes: the pool gives up every released bitmap it keeps.
	 */
	public void clear()
	{
		_bitmapPool.drain();
	}
}
