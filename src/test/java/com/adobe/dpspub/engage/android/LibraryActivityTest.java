/*
 * Before each test, starts the shared stub server, fakes a connected Wi-Fi network, injects the
 * library model and opens the library activity, then waits until a cover's action button appears.
 * The tests click covers, menu items and dialogs, then poll with idleUntil. idleUntil alternates
 * running the main looper with real sleeps, so the app's background threads can finish. The stub
 * server's client events and the collector's hit list are shared logs, so counts are taken
 * relative to what was already there.
 */
package com.adobe.dpspub.engage.android;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.adobe.dpspub.engage.android.library.CoverView;
import com.adobe.dpspub.engage.android.library.model.LibraryModel;
import com.adobe.dpspub.engage.android.model.Folio;
import com.example.analytics.AnalyticsCollector;
import com.google.common.base.Strings;

import stubserver.StubServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.inject.Inject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The native library screen on the stub server's sample folios (on Wi-Fi), and the analytics the
 * screen's opt-in prompt turns on.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryActivityTest {

    /**
     * Filled by the injection in startLibrary; the tests read folio and sign-in state from it
     * after acting on the screen.
     */
    @Inject LibraryModel _libraryModel;

    private ActivityController<LibraryActivity> _controller;
    private LibraryActivity _activity;
    /**
     * The size of the shared hit list before the activity starts, so newHits returns only what
     * this test caused.
     */
    private int _hitsBefore;

    @Before
    public void startLibrary() throws Exception {
        StubServer.startShared(new File("stubs/server/content"));
        // The network is set before the activity is built, so the screen starts out connected over
        // Wi-Fi.
        shadowOf((ConnectivityManager) MainApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // plus(new TestModule()) extends the app's graph so that this test class can be injected
        // from it.
        MainApplication.getApplication().getApplicationGraph().plus(new TestModule()).inject(this);
        _hitsBefore = AnalyticsCollector.getHits().size();
        _controller = Robolectric.buildActivity(LibraryActivity.class).setup();
        _activity = _controller.get();
        // Covers load asynchronously, so the grid is awaited before any test touches it.
        idleUntil(() -> _activity.findViewById(R.id.cover_action_button) != null);
    }

    /**
     * Robolectric's native graphics mode decodes real bitmaps, which the preview-image check
     * needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theCoverGridShowsTheFreeFolioAndItsButtonDownloadsIt() throws Exception {
        CoverView cover = cover("Issue 1");
        Button button = cover.findViewById(R.id.cover_action_button);
        assertEquals("Download", button.getText().toString());
        // The preview image arrives after the button, so its drawable is awaited separately.
        idleUntil(() -> ((ImageView) cover.findViewById(R.id.cover_preview_image)).getDrawable() != null);

        button.performClick();

        Folio folio = _libraryModel.getFolios().get("sample-weekly-01");
        // The download finishes in the background; the button turns from Download to View only
        // once the folio is installed.
        idleUntil(() -> folio.isInstalled() && "View".equals(button.getText().toString()));
    }

    @Test
    public void aPaidFolioShowsTheStoresPriceAndTheUnpaidStoreRefusesBuyingIt() throws Exception {
        // The paid issue's cover can appear later than the first one, so it is awaited before its
        // button is read.
        idleUntil(() -> cover("Issue 2") != null);
        Button button = cover("Issue 2").findViewById(R.id.cover_action_button);
        assertEquals("$1.99", button.getText().toString());
        Folio folio = _libraryModel.getFolios().get("sample-weekly-02");

        // The stub server's log outlives each test, so only a rise above this count shows a new
        // refusal.
        int refusalsBefore = purchaseRefusals();

        button.performClick();

        // FolioPurchase logs the store's refusal to the logging service.
        idleUntil(() -> purchaseRefusals() > refusalsBefore && folio.getCurrentStateChangingOperation() == null);
        // The refusal leaves no entitlement behind, and the cover's button goes back to the price.
        assertTrue(Strings.isNullOrEmpty(folio.getEntitlementType()));
        idleUntil(() -> "$1.99".equals(cover("Issue 2").<Button>findViewById(R.id.cover_action_button).getText().toString()));
    }

    @Test
    public void signingInFromTheMenuTurnsItIntoSignOut() throws Exception {
        assertEquals("Sign In", shadowOf(_activity).getOptionsMenu().findItem(R.id.menu_item_authentication).getTitle());
        shadowOf(_activity).clickMenuItem(R.id.menu_item_authentication);
        // The menu item shows its dialog as a fragment tagged authDialog in the framework fragment
        // manager.
        DialogFragment dialog = (DialogFragment) _activity.getFragmentManager().findFragmentByTag("authDialog");

        ((EditText) dialog.getDialog().findViewById(R.id.auth_id_input)).setText("reader@example.com");
        ((EditText) dialog.getDialog().findViewById(R.id.auth_password_input)).setText("reader-pass");
        dialog.getDialog().findViewById(R.id.auth_button).performClick();

        // The title is read from the options menu again, so the check also covers the menu being
        // rebuilt after sign-in.
        idleUntil(() -> _libraryModel.isSignedIn()
                && "Sign Out".equals(shadowOf(_activity).getOptionsMenu().findItem(R.id.menu_item_authentication).getTitle()));
    }

    /**
     * A sign-in dialog rebuilt before any activity has resumed (as after a process restart) still signs in.
     */
    @Test
    public void aSignInDialogRebuiltBeforeItsActivityResumesStillSignsIn() throws Exception {
        shadowOf(_activity).clickMenuItem(R.id.menu_item_authentication);
        // Clearing the current activity imitates a restarted process in which no activity has
        // resumed when recreate restores the dialog.
        MainApplication.setCurrentActivity(null);
        _controller.recreate();
        _activity = _controller.get();
        // After recreate, this is the restored dialog, found again by its tag on the new activity.
        DialogFragment dialog = (DialogFragment) _activity.getFragmentManager().findFragmentByTag("authDialog");

        ((EditText) dialog.getDialog().findViewById(R.id.auth_id_input)).setText("reader@example.com");
        ((EditText) dialog.getDialog().findViewById(R.id.auth_password_input)).setText("reader-pass");
        dialog.getDialog().findViewById(R.id.auth_button).performClick();

        idleUntil(() -> _libraryModel.isSignedIn());
    }

    @Test
    public void aboutShowsTheVersion() {
        shadowOf(_activity).clickMenuItem(R.id.menu_item_about);
        // The About message must contain the viewer version string that MainApplicationTest also
        // reads from preferences.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("32.3.1"));
    }

    @Test
    public void afterTheUserOptsInTheAppStartReachesTheCollector() throws Exception {
        answerOptInPrompt(DialogInterface.BUTTON_POSITIVE);

        // The startup hit is sent only after the answer and not necessarily at once, hence the
        // polling.
        idleUntil(() -> newHits().size() >= 1);
        AnalyticsCollector.Hit hit = newHits().get(0);
        assertEquals("App Startup", hit.variables.get("pageName"));
        assertEquals("adp.sj.sec,sampleanalyticsaccount", hit.reportSuiteId);
    }

    @Test
    public void withoutOptInNothingIsSent() throws Exception {
        answerOptInPrompt(DialogInterface.BUTTON_NEGATIVE);
        // Stopping and resuming gives the app another chance to send hits, yet none may reach the
        // collector.
        _controller.pause().stop().restart().resume();

        // With no condition to wait for, a fixed second of idling gives any stray hit time to
        // arrive before the list is checked.
        idle(1000);
        assertTrue(newHits().isEmpty());
    }

    /**
     * The title is checked first, so a different dialog is never answered by mistake.
     */
    private void answerOptInPrompt(int button) {
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Usage statistics", shadowOf(prompt).getTitle().toString());
        prompt.getButton(button).performClick();
    }

    /**
     * Counts the client events the stub server has received that carry the purchase-error code.
     */
    private static int purchaseRefusals() {
        int count = 0;
        for (Map<String, String> event : StubServer.clientEvents()) {
            count += "ViewerFolioPurchaseError".equals(event.get("code")) ? 1 : 0;
        }
        return count;
    }

    /**
     * The cover on screen with this folio number, or null.
     */
    private CoverView cover(String number) {
        // findViewsWithText gathers every view whose text contains the number, so only the one
        // with the cover-number id is accepted.
        ArrayList<View> texts = new ArrayList<>();
        _activity.getWindow().getDecorView().findViewsWithText(texts, number, View.FIND_VIEWS_WITH_TEXT);
        for (View text : texts) {
            if (text.getId() == R.id.cover_number_text) {
                // The number text's direct parent is taken as the cover.
                return (CoverView) text.getParent();
            }
        }
        return null;
    }

    private List<AnalyticsCollector.Hit> newHits() {
        List<AnalyticsCollector.Hit> hits = AnalyticsCollector.getHits();
        // Drops the hits recorded before this test's activity was started.
        return hits.subList(_hitsBefore, hits.size());
    }

    /**
     * Lets the main looper and the app's background work run until the condition holds (10 s at most).
     */
    private static void idleUntil(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each wait, so this returns at once if it already holds.
        // After 10 s the test fails with "timed out" instead of hanging.
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(50);
        }
    }

    private static void idle(long millis) throws InterruptedException {
        // The first run flushes pending main-thread work, the sleep lets background threads post
        // their results, and the second run delivers them.
        ShadowLooper.idleMainLooper();
        Thread.sleep(millis);
        ShadowLooper.idleMainLooper();
    }
}
