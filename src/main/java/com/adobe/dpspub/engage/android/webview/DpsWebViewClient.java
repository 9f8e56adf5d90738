package com.adobe.dpspub.engage.android.webview;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.folioview.controller.NavigationController;
import com.adobe.dpspub.engage.android.utils.NetworkUtils;
import com.adobe.dpspub.engage.android.utils.UriUtils;
import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.google.common.io.Closer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.inject.Inject;

/**
 * Custom client for the web view.  Allows this application full control of the
 * web view for embedded use.
 *
 */
public class DpsWebViewClient extends WebViewClient 
{
    @Inject
    NavigationController _navigationController;
    
    @Inject
    NetworkUtils _networkUtils;
    
    public DpsWebViewClient() 
    {
        super();
        ((MainApplication)MainApplication.getAppContext()).getApplicationGraph().inject(this);
    }
    
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) 
    {
        boolean result = true;
        Uri uri = Uri.parse(url);
        
        if (!UriUtils.isResolvableUri(uri, _networkUtils))
        {
        	DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading TRUE for: %s", url);
        }
        else if ("navto".equalsIgnoreCase(uri.getScheme()))
        {
            _navigationController.handleNavToUri(uri);
        }
        else if ("goto".equalsIgnoreCase(uri.getScheme()))
        {
            _navigationController.handleGoToUri(uri);
        }
        else
        {
           	DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading FALSE for: %s", url);
            result = false;
        }
    
        return result;
    }
    
    /**
     * This is called when there is an error in the web view content.  For example, a link
     * that could not be resolved to web content.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
    	DpsLog.e(DpsLogCategory.WEBVIEW, "Received Error [\"%d: %s\"] for url: %s", errorCode, description, failingUrl);
    		    	
    	super.onReceivedError(view, errorCode, description, failingUrl);
    }
    
	/**
	 * Injects the early javascript bridge as soon as a page starts loading.
	 */
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) 
	{
		if( ! url.equals( "about:blank" ))
		{
			DpsLog.d(DpsLogCategory.WEBVIEW,"onPageStarted for url: %s", url);    

			// here is the early dom listener, listens to small number of events then
			// just records them for the real listener hooked into to up in onPageFinished
			String earlyJS = readFile(view, "webview/adobe_event_bridge_early.js");
			injectJavascript(view, earlyJS);
		}
	}
	
	/**
	 * This JS bridge is set up when the page has finished loading.
	 */
	@Override
	public void onPageFinished(WebView view, String url) 
	{		
		boolean is_api_15 = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN;
		
		DpsLog.d(DpsLogCategory.WEBVIEW,"onPageFinished for url: %s", url);    
		
		if( ! url.equals( "about:blank" ))
		{
			String js1 = readFile(view, "webview/adobe_event_bridge.js").replace("VALUE_FROM_JAVA__IS_API_15", Boolean.toString(is_api_15));
			injectJavascript(view, js1);
			String js2 = readFile(view, "webview/adobedps_walk_dom_elements.js");
			injectJavascript(view, js2);
			String js3 = readFile(view, "webview/adobedps_new_windows.js");
			injectJavascript(view, js3);
			// transition the view
			((DpsAbstractWebView)view).onPageFinished();
		}
	}
	
    @SuppressLint("NewApi")
	private void injectJavascript(WebView view, String js)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            view.loadUrl("javascript:"+js);
        }
        else
        {
            view.evaluateJavascript(js, null);
        }
    }
	
	/**
	 * This method reads the specified javascript page and returns as a string for use.
	 * 
	 * @param view the view needed for reading the context's asset folder.
	 * @param jsRel the asset path of the javascript file
	 * @return the file contents, or null if it cannot be read
	 */
	private String readFile(WebView view, String jsRel)
	{
		String jsRet = null; 
		
		// we have a resource to close
		Closer closer = Closer.create();
		try 
		{
			// we register our resources with the closer
			InputStream in = closer.register(view.getContext().getAssets().open(jsRel));
			// do some usual resource processing
			jsRet = CharStreams.toString(new InputStreamReader(in, Charsets.UTF_8));
			
		} 
		catch (IOException e) 
		{
			DpsLog.e(DpsLogCategory.WEBVIEW, e, "Cannot read %s", jsRel );    
		}
		
		// At the end, we make sure we close the closer
		finally 
		{
			try 
			{
				closer.close();
			} 
			catch (IOException ignore) 
			{
			}
		}
		return jsRet;
	}
    
}
