package com.adobe.dpspub.engage.android;

/**
 * The in-app browser as the JavaScript dialog service opens it: shows the page of the "url" extra.
 */
public class WebViewActivity extends InAppBrowserActivity {
}
