/*
 * Handles gestures on a DpsAbstractWebView, deciding from the view's visibility and interaction
 * setting whether each event is consumed. A tap on a hidden view asks it to load its content. For
 * web overlays, a down event starts the overlay's tracker, and a successful load of an HTTP
 * overlay reports a URL click to TrackerService. The constructor injects the tracker through the
 * application graph, so that graph must exist before a listener is created.
 */
package com.adobe.dpspub.engage.android.webview;

import android.view.MotionEvent;
import android.view.View;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.analytics.TrackerService;
import com.adobe.dpspub.engage.android.analytics.UrlDestination;
import com.adobe.dpspub.engage.android.content.overlays.web.WebOverlayView;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.foliomodel.WebviewOverlay;
import com.adobe.dpspub.engage.android.foliomodel.parser.OverlayType;
import com.adobe.dpspub.engage.android.folioview.gesture.OnGestureListener;
import com.adobe.dpspub.engage.android.utils.UriUtils;

import javax.inject.Inject;

/**
 * Custom gesture listener for the web view.
 *
 * Local processing occurs where appropriate and may also consume the events.
 *
 */
public class DpsWebViewGestureListener extends OnGestureListener.SimpleOnGestureListener 
{
	private final DpsAbstractWebView _dpsWebView;
	
	@Inject
	TrackerService _trackerService;
	
	DpsWebViewGestureListener(DpsAbstractWebView webView) 
	{
		this._dpsWebView = webView;
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}
	
	@Override
    public boolean onDown(MotionEvent e) 
	{
		if (_dpsWebView instanceof WebOverlayView)
		{		
			((WebOverlayView)_dpsWebView).getTracker().trackStart(false);
		}
		
		// A hidden view always consumes the down event; a visible view consumes it only while user
		// interaction is enabled.
		return _dpsWebView.getVisibility() != View.VISIBLE ? true : _dpsWebView.isUserInteractionEnabled();
	}
	
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) 
    {
    	boolean result = false;
    	
		// Only a hidden view reacts to a tap. In that case the tap is consumed even if loadContent
		// returns false, while a visible view leaves the tap unconsumed.
		if (_dpsWebView.getVisibility() != View.VISIBLE)
		{
	    	result = true;
	    	
	    	if (_dpsWebView.loadContent() && _dpsWebView instanceof WebOverlayView)
			{
				WebviewOverlay folioOverlay = ((WebOverlayView)_dpsWebView).getFolioOverlay();
				// Only HTTP overlay URIs are reported as clicks, tagged with the in-web-viewer
				// destination, the overlay id and the WEBVIEW type.
				if (UriUtils.isHttpUri(folioOverlay.uri))
				{
	                _trackerService.trackURLClicks(folioOverlay.uri.toString(), UrlDestination.IN_WEB_VIEWER, folioOverlay.id, OverlayType.WEBVIEW);					
				}
			}
		}
        return result;       	
    }
            
    // allow all scroll events 
    @Override
    public OnGestureListener.Vector2D allowScroll(OnGestureListener.Vector2D scroll) 
    {
        // The vector is returned unchanged, so neither axis of a scroll is ever limited.
        DpsLog.d(DpsLogCategory.WEBVIEW, "WebOverlayView allowScroll [%d, %d]", scroll.x, scroll.y);          
        return scroll;
    }  
}
