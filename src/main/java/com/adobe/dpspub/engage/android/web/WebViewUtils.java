package com.adobe.dpspub.engage.android.web;

import android.annotation.SuppressLint;
import android.content.pm.ApplicationInfo;
import android.webkit.WebView;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class WebViewUtils
{
	
	/** 
	 * Allows injection - dagger needs a way to construct a singleton instance
	 * that can then be injected to other objects
	 */
	@Inject
	public WebViewUtils()
	{
		super();
	}
    
	/**
	 * Applies the DPS specific view configuration settings.
	 *
	 * @param webView the WebView to apply them to
	 */
	@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
	@SuppressWarnings("deprecation")
	public void applyViewerConfig(WebView webView) 
	{		
	 	webView.getSettings().setDomStorageEnabled(true);
		
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT)
		{
			File webDBFolder = webView.getContext().getDir("webdb", 0); // Context.MODE_PRIVATE
			webView.getSettings().setDatabasePath(webDBFolder.getPath());
		}
		webView.getSettings().setDatabaseEnabled(true);
		
		webView.getSettings().setJavaScriptEnabled(true);
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT
				&& (webView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
		{			
			WebView.setWebContentsDebuggingEnabled(true);
		}		
	}
}
