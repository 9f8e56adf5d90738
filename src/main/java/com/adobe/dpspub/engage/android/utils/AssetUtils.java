/*
 * Checks the app's bundled assets for an index.html page in the banner folder and in the library
 * folder. When the asset listing fails, it logs an error and returns false.
 */
package com.adobe.dpspub.engage.android.utils;

import android.content.Context;

import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;

import java.io.IOException;
import java.util.Arrays;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AssetUtils
{
	private Context _context;

	@Inject
	public AssetUtils(Context _context)
	{
		this._context = _context;
	}

	public boolean evaluateBannerAvailability()
	{
		try
		{
			// Only names listed directly under banner are checked, so a page in a subfolder does
			// not count.
			for ( String file : _context.getAssets().list("banner") )
			{
				if ( "index.html".equals(file) )
				{
					return true;
				}
			}
		}
		catch (IOException e)
		{
			DpsLog.e( DpsLogCategory.WEBVIEW, "Unable to evaluate existence of EntitlementBanner. No Banner will be shown." );
		}
		
		return false;
	}

	public boolean isHtmlLibraryAvailable()
	{
		boolean needHTMLLibrary = false;
		try
		{
			// The flag starts false, so an IOException from list leaves the result false.
			needHTMLLibrary = Arrays.asList(_context.getAssets().list( "library" )).contains( "index.html" );
		}
		catch (IOException e)
		{
			DpsLog.e(DpsLogCategory.WEBVIEW, "Unable to evaluate existence of HTML library." );
		}

		return needHTMLLibrary;
	}
}
