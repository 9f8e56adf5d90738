package com.adobe.dpspub.engage.android.webview;

/**
 * The target a gesture belongs to.
 */
public enum GestureTarget 
{
	WEBVIEW, 
	CENTRAL, 
	UNKNOWN
}
