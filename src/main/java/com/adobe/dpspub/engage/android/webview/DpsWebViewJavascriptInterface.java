/*
 * Exposes Java methods to a page's JavaScript. openInNewWindow routes a URI by its scheme: navto
 * and goto URIs go to NavigationController on the UI thread, file and HTTP URIs go to
 * NavigationController directly, and anything else is offered to ExternalIntentHandler along with
 * the overlay id for analytics. jsEvent and api15CanScroll forward to the JavascriptEventHandler
 * given at construction. Injection runs before the handler check, so the injected fields are
 * already set even when construction then throws.
 */
package com.adobe.dpspub.engage.android.webview;

import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.foliomodel.parser.OverlayType;
import com.adobe.dpspub.engage.android.folioview.controller.NavigationController;
import com.adobe.dpspub.engage.android.utils.ExternalIntentHandler;
import com.adobe.dpspub.engage.android.utils.UriUtils;
import com.adobe.dpspub.engage.android.utils.concurrent.ThreadUtils;
import com.google.common.base.Strings;

import javax.inject.Inject;

public class DpsWebViewJavascriptInterface 
{
	@Inject
	NavigationController _navigationController;
	
	@Inject
	ExternalIntentHandler _externalIntentHandler;
	
	@Inject
	ThreadUtils _threadUtils;
	
	/**
	 * Never null after construction; every bridged event and every scroll query goes to it.
	 */
	private JavascriptEventHandler _handler;
    
	/**
	 * Not checked for null; it is used only to attribute URIs handed to ExternalIntentHandler to
	 * this overlay.
	 */
	private String _webOverlayId;
	
	public DpsWebViewJavascriptInterface(JavascriptEventHandler handler, String webOverlayId) 
	{
    	MainApplication.getApplication().getApplicationGraph().inject(this);
        if (handler == null)
        {
            throw new IllegalArgumentException("Handler cannot be null.");
        }
        _handler = handler;
        
        _webOverlayId = webOverlayId;
    }
    
    /*
     * This is the javascript interface for the webview, called from the page's javascript.
     */
    @JavascriptInterface
    public void openInNewWindow(String jsUri) 
    {
        // A null or empty string is ignored without logging.
        if (!Strings.isNullOrEmpty(jsUri))
        {
            DpsLog.d( DpsLogCategory.WEBVIEW, "Attempt open in new window: %s", jsUri);  
            final Uri uri = Uri.parse(jsUri);
            
            if ("navto".equalsIgnoreCase(uri.getScheme()))
            {
                // JavascriptInterface methods are called on a WebView background thread, so
                // navigation is posted to the UI thread.
                _threadUtils.runOnUiThread(new Runnable() 
                {
                    @Override
                    public void run() 
                    {
                        _navigationController.handleNavToUri(uri);
                    }
                });
            }
            else if ("goto".equalsIgnoreCase(uri.getScheme()))
    		{
    			_threadUtils.runOnUiThread(new Runnable() 
    			{
    				@Override
    				public void run() 
    				{

    					_navigationController.handleGoToUri(uri);
    				}
    			});    			
    		} 
            else if (UriUtils.isFileUri(uri) || UriUtils.isHttpUri(uri)) 
            {
                // File and HTTP URIs are handed to NavigationController directly on the calling
                // bridge thread, without posting to the UI thread.
                _navigationController.handleUri(uri, true);    	
            }
            
            else if (!_externalIntentHandler.handleUriWithAnalytics(uri, _webOverlayId, OverlayType.WEBVIEW))
            {
                // Reached when handleUriWithAnalytics returns false; the URI is then only logged
                // and nothing opens.
                DpsLog.e( DpsLogCategory.WEBVIEW, "No available activity for %s", jsUri);                
            }
        }
    }
    
    @JavascriptInterface
    public void jsEvent(String eventType, int locationCenterX, int locationCenterY, int contentOffsetX, int contentOffsetY, boolean consumed) 
    {
    	DpsLog.d(DpsLogCategory.JS_BRIDGE, "received event! Type: [%s], Position: [%d, %d], consumed: %s", eventType, locationCenterX, locationCenterY, consumed);
    	// Every event is forwarded whether or not it was consumed, and the handler receives the
    	// consumed flag to act on.
    	_handler.onJSEvent(eventType, locationCenterX, locationCenterY, contentOffsetX, contentOffsetY, consumed);
    }
    
    @JavascriptInterface
    public boolean api15CanScroll( int velocityX, int velocityY, int contentOffsetX, int contentOffsetY )
    {
    	// The handler's answer is returned synchronously to the calling JavaScript.
    	return _handler.canScroll(velocityX, velocityY, contentOffsetX, contentOffsetY);
    }
}
