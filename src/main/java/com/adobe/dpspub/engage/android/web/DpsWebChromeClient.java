package com.adobe.dpspub.engage.android.web;

import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;

/**
 * This class handles console.messages that come from the javascript in the html.
 * This class also services onJsAlert requests.  These alerts are typically not supported
 * (sending confirm automatically up above), but when developing the html contents
 * they can provide a great way to see that some javascript has been executed.
 */
public class DpsWebChromeClient extends WebChromeClient 
{
	/**
	 * In order to support javascript alerts for use during editing the html
	 * a flag was added.  When it is true, we allow javascript alerts and do not
	 * return a handled flag.  When false, the default, we return handled flag thereby
	 * not allowing the javascript alert to be shown.
	 */
	private boolean _jsAlertsEnabled = false;
		
	
	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) 
	{
		if (ConsoleMessage.MessageLevel.ERROR.equals( consoleMessage.messageLevel()))
		{
			DpsLog.e( DpsLogCategory.WEBVIEW,
		    	      		"%s\n    at %s:%s", consoleMessage.message(),consoleMessage.sourceId(),consoleMessage.lineNumber());			
		}
		else if (ConsoleMessage.MessageLevel.LOG.equals( consoleMessage.messageLevel()))
		{
			DpsLog.i( DpsLogCategory.WEBVIEW,
	    	      		"%s\n    at %s:%s", consoleMessage.message(),consoleMessage.sourceId(),consoleMessage.lineNumber());			
		}
		else if (ConsoleMessage.MessageLevel.WARNING.equals( consoleMessage.messageLevel()))
		{
			DpsLog.w( DpsLogCategory.WEBVIEW,
	    	      		"%s\n    at %s:%s", consoleMessage.message(),consoleMessage.sourceId(),consoleMessage.lineNumber());			
		}
		else
		{
			DpsLog.d( DpsLogCategory.WEBVIEW,
	    	      		"%s\n    at %s:%s", consoleMessage.message(),consoleMessage.sourceId(),consoleMessage.lineNumber());
	    }
		return true;
	}
	
	
	@Override
	public boolean onJsAlert (WebView view,
					String url,
					String message,
					JsResult result)
	{
		boolean handled = true;
		DpsLog.i( DpsLogCategory.JS_BRIDGE, "Message from JS: \"%s\"", message);
				
		// disable javascript alert messages	
		if( !_jsAlertsEnabled )
		{
			result.confirm();		
		}
		else
		{
			// in the debug mode allow processing of javascript messages
			handled = false;
		}
		return handled;
	}
	
	@Override
	public void onExceededDatabaseQuota(String url, String databaseIdentifier, 
	                                    long currentQuota, long estimatedSize, 
	                                    long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) 
	{
	    quotaUpdater.updateQuota(2 * estimatedSize); // set new quota to twice the estimated size
	}
	
	public void setJsAlertsEnabled( boolean enableAlerts)
	{
		this._jsAlertsEnabled = enableAlerts;
	}
	
}
