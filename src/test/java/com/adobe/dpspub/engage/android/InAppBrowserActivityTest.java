/*
 * Sends a page's dialogService "open" call through a bridge on a bare WebView. It then starts the
 * browser activity from the intent that call recorded and checks which URL it loads. Recreating
 * the activity must keep the same WebView and a single fragment, and destroying it must load
 * about:blank.
 */
package com.adobe.dpspub.engage.android;

import android.content.Intent;
import android.webkit.WebView;

import com.adobe.dpspub.engage.android.jsapi.LibraryApiMediator;
import com.adobe.dpspub.engage.android.utils.DpsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InAppBrowserActivityTest {

    /**
     * A page's dialogService "open" starts the in-app browser on its URL, which then shows it, keeps
     * it when the device turns and blanks it when closed.
     */
    @Test
    public void aPageOpensAnAddressInTheInAppBrowser() {
        DpsActivity current = Robolectric.buildActivity(DpsActivity.class).setup().get();
        // The bridge only needs a WebView tied to the current activity; no page is ever loaded
        // into it.
        LibraryApiMediator bridge = new LibraryApiMediator(new WebView(current));
        // The location and readiness events come before the actions in the same array, as they do
        // when a page starts up.
        bridge.out("[{\"event\":{\"type\":\"BridgeInitialized\",\"bridgeLocation\":\"window.tb\"}},"
                + "{\"event\":{\"type\":\"LibraryAPIReady\",\"version\":\"2.0\",\"id\":\"page\"}},"
                + "{\"event\":{\"type\":\"LibraryAPIActions\",\"actions\":[{\"action\":\"call\",\"path\":\"dialogService\","
                + "\"data\":{\"method\":\"open\",\"url\":\"http://127.0.0.1:18080/about.html\"}}]}}]");

        Intent started = shadowOf(current).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        // Building the activity with the recorded intent hands it the URL, as starting it on a
        // device would.
        ActivityController<WebViewActivity> browser = Robolectric.buildActivity(WebViewActivity.class, started).setup();
        WebView page = browser.get().findViewById(R.id.in_app_browser);
        assertEquals("http://127.0.0.1:18080/about.html", shadowOf(page).getLastLoadedUrl());

        // Turning the device keeps the page (the fragment is retained) and its one browser.
        browser.recreate();
        // assertSame requires the very same WebView object to survive, not a new one that loads
        // the URL again.
        assertSame(page, browser.get().findViewById(R.id.in_app_browser));
        assertEquals(1, browser.get().getSupportFragmentManager().getFragments().size());
        browser.pause().stop().destroy();
        assertEquals("about:blank", shadowOf(page).getLastLoadedUrl());
    }
}
