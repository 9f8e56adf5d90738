/*
 * Receives touch events reported from page JavaScript and answers scroll tests.
 */
package com.adobe.dpspub.engage.android.webview;

public interface JavascriptEventHandler {
    public void onJSEvent(String eventName, int x, int y, int dx, int dy, boolean consumed);

    public boolean canScroll(int x, int y, int dx, int dy);
}
