/*
 * Runs the HTML library fragment inside a real activity under Robolectric and talks to its page
 * through the shadow WebView. It reads the loaded URL and the web client, takes the JavaScript
 * interface the fragment registered, and feeds it the messages a page would send. The order
 * matters: the bridge first announces its location and readiness, then the opt-in prompt appears,
 * and only after that are the page's actions sent.
 */
package com.adobe.dpspub.engage.android;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.adobe.dpspub.engage.android.jsapi.LibraryApiMediator;
import com.adobe.dpspub.engage.android.library.HtmlLibraryView;
import com.adobe.dpspub.engage.android.library.settings.SettingsActivity;
import com.adobe.dpspub.engage.android.utils.DpsActivity;
import com.example.analytics.AnalyticsCollector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HtmlLibraryFragmentTest {

    /**
     * The HTML library (shown when the app ships assets/library/index.html) opens that page with
     * the library bridge and keeps web links in the page. It asks once about usage statistics; the
     * page hears the answer, opens the settings and sends its own analytics events.
     */
    @Test
    public void theHtmlLibraryOpensItsPageWithTheLibraryBridge() throws Exception {
        ActivityController<DpsActivity> host = Robolectric.buildActivity(DpsActivity.class).setup();
        HtmlLibraryFragment fragment = new HtmlLibraryFragment();
        // commitNow attaches the fragment synchronously, so its view already exists on the next
        // line.
        host.get().getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        HtmlLibraryView library = (HtmlLibraryView) fragment.getView();
        ShadowWebView page = shadowOf(library);
        assertEquals("file:///android_asset/library/index.html", page.getLastLoadedUrl());
        // A false answer means the client lets the WebView load the web link in the page itself.
        assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(library, "http://127.0.0.1:18080/"));
        LibraryApiMediator bridge = (LibraryApiMediator) page.getJavascriptInterface("_adobedps_native_bridge");
        // The first event names "tb" as the bridge location, which the later javascript: URL uses
        // as its receiver. The second declares the library API ready, and only then does the usage
        // prompt appear.
        bridge.out("[{\"event\":{\"type\":\"BridgeInitialized\",\"bridgeLocation\":\"tb\"}},"
                + "{\"event\":{\"type\":\"LibraryAPIReady\",\"version\":\"2.0\",\"id\":\"library\"}}]");

        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper delivers the work posted by the click, so the update has reached
        // the page before its URL is read.
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:tb.input([{\"path\":\"settingsService.analytics\",\"update\":{\"isEnabled\":true}}],'_update')",
                page.getLastLoadedUrl());
        // Clearing the recorded dialog means the check after pause and resume sees only a prompt
        // shown anew. None is expected, because the question is asked once.
        ShadowAlertDialog.reset();
        host.pause().resume();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        bridge.out("{\"event\":{\"type\":\"LibraryAPIActions\",\"actions\":["
                + "{\"action\":\"call\",\"path\":\"settingsService\",\"data\":{\"method\":\"displaySettingsDialog\"}},"
                + "{\"action\":\"call\",\"path\":\"analyticsService\",\"data\":{\"method\":\"trackCustomEvent\","
                + "\"event\":{\"analyticsEvent\":\"customEvent3\",\"variables\":{\"customVariable1\":\"from the page\"}}}}]}}");
        // The settings call shows up as an intent for the settings activity, recorded on the host
        // activity.
        assertEquals(SettingsActivity.class.getName(), shadowOf(host.get()).getNextStartedActivity().getComponent().getClassName());
        AnalyticsCollector.Hit hit = null;
        // The custom event reaches the collector asynchronously, so this polls the hits every 20
        // ms for up to 10 s. If none has the page name "Custom Event 3", hit stays null and the
        // assertion below fails.
        for (long end = System.currentTimeMillis() + 10000; hit == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            for (AnalyticsCollector.Hit sent : AnalyticsCollector.getHits()) {
                hit = "Custom Event 3".equals(sent.variables.get("pageName")) ? sent : hit;
            }
        }
        // The page's customVariable1 arrives on the hit as eVar24.
        assertEquals("from the page", hit.variables.get("eVar24"));
    }
}
