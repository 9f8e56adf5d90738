/*
 * Plays a library page talking to LibraryApiMediator. Each test starts the stub server, injects
 * the library services, runs a library update on a direct executor, and opens a bridge on a
 * WebView whose loadUrl records messages instead of loading them. Page messages enter through out
 * as JSON events: the two handshake events, then LibraryAPIActions built by act. Each javascript
 * URL the bridge loads is turned into a "method json" entry. waitForTheEndOf runs the main looper
 * until the transaction's remove update arrives, and the tests then search everything sent.
 */
package com.adobe.dpspub.engage.android.jsapi;

import android.os.Looper;
import android.webkit.WebView;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.TestModule;
import com.adobe.dpspub.engage.android.library.model.LibraryModel;
import com.adobe.dpspub.engage.android.library.operation.OperationFactory;
import com.adobe.dpspub.engage.android.signal.Signal;
import com.adobe.dpspub.engage.android.utils.NetworkUtils;
import com.google.common.util.concurrent.MoreExecutors;

import stubserver.StubServer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * A library page talking to the app through the bridge, as its JavaScript would: the handshake and
 * a download it starts. What the bridge sends back is read from the javascript: URLs it loads.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryApiMediatorTest {

    /**
     * Injected in openThePage, before the update runs.
     */
    @Inject LibraryModel _libraryModel;
    @Inject OperationFactory _operationFactory;
    @Inject NetworkUtils _networkUtils;

    /** Every message the bridge sent, as "method json". */
    private final List<String> _sent = new ArrayList<String>();
    /**
     * The bridge of the page under test, with id "page", whose messages go to _sent.
     */
    private LibraryApiMediator _bridge;
    /** Another page's bridge, held as its web view would hold it. */
    private LibraryApiMediator _bannerBridge;

    @Before
    public void openThePage() throws Exception {
        // The order matters: the stub must serve before the update runs, and the injected fields
        // are needed by the next two lines.
        StubServer.startShared(new File("stubs/server/content"));
        MainApplication.getApplication().getApplicationGraph().plus(new TestModule()).inject(this);
        _networkUtils.updateNetworkInfo();
        _operationFactory.createUpdate(_libraryModel).start(MoreExecutors.directExecutor());

        // Opened after the update, so _initialize already carries the folios.
        _bridge = open("page", _sent);
    }

    /** A page with the given bridge id whose messages from the bridge go to sent. */
    private static LibraryApiMediator open(String id, final List<String> sent) {
        // The WebView subclass overrides loadUrl, so nothing is loaded and each URL is recorded
        // instead.
        LibraryApiMediator bridge = new LibraryApiMediator(new WebView(MainApplication.getApplication()) {
            @Override
            public void loadUrl(String url) {
                String prefix = "javascript:window.tb.input(";
                // A URL in any other form fails the test inside the bridge's own call.
                assertTrue(url, url.startsWith(prefix) && url.endsWith("')"));
                // Splitting at the last ",'" keeps any ",'" inside the JSON in the JSON part.
                // Example: "javascript:window.tb.input([1],'_update')" is recorded as "_update
                // [1]".
                int comma = url.lastIndexOf(",'");
                sent.add(url.substring(comma + 2, url.length() - 2) + " " + url.substring(prefix.length(), comma));
            }
        });
        // The first event names where the page's bridge lives, and the second says the API is
        // ready, giving the page id that tells pages apart.
        bridge.out("{\"event\":{\"type\":\"BridgeInitialized\",\"bridgeLocation\":\"window.tb\"}}");
        bridge.out("{\"event\":{\"type\":\"LibraryAPIReady\",\"version\":\"2.0\",\"id\":\"" + id + "\"}}");
        return bridge;
    }

    @Test
    public void theReadyPageGetsEveryServiceAndTheLibrary() throws Exception {
        // The handshake brings exactly one message.
        assertEquals(1, _sent.size());
        assertTrue(_sent.get(0).startsWith("_initialize "));
        JSONArray init = new JSONArray(_sent.get(0).substring("_initialize ".length()));
        List<String> paths = new ArrayList<String>();
        for (int i = 0; i < init.length(); i++) {
            paths.add(init.getJSONObject(i).getString("path"));
        }
        // The order of the services is checked too, and index 1, libraryService, is read below.
        assertEquals("[authenticationService, libraryService, transactionManager, dialogService, deviceService, "
                + "configurationService, analyticsService, settingsService]", paths.toString());

        JSONArray folios = init.getJSONObject(1).getJSONObject("update").getJSONArray("folioMap");
        // The update left two folios in the library.
        assertEquals(2, folios.length());
        for (int i = 0; i < folios.length(); i++) {
            JSONObject folio = folios.getJSONObject(i);
            // Only sample-weekly-01 is free: it must use noChargeStore and have state 200, while
            // the other uses appleStore.
            boolean free = folio.getString("id").equals("sample-weekly-01");
            assertEquals(free ? "noChargeStore" : "appleStore", folio.getString("broker"));
            if (free) {
                assertEquals(200, folio.getInt("state"));
            }
        }
    }

    @Test
    public void aDownloadThePageStartsReportsItsProgressUntilTheFolioIsInstalled() throws Exception {
        // A download for a folio the library lacks is answered by removing that transaction, as
        // message 1 after _initialize.
        act("add", "transactionManager", "{\"type\":\"DownloadTransaction\",\"id\":\"page-0\",\"folio\":\"no-such-folio\"}");
        assertEquals("_update [{\"remove\":\"page-0\",\"path\":\"transactionManager._allTransactions\"}]", _sent.get(1));

        // Another page (the banner) learns of the transaction this page adds; this page is not
        // told again.
        List<String> banner = new ArrayList<String>();
        // Held in a field, so the banner page stays reachable for the whole test, unlike the page
        // in the last test.
        _bannerBridge = open("banner", banner);
        act("add", "transactionManager", "{\"type\":\"DownloadTransaction\",\"id\":\"page-1\",\"folio\":\"sample-weekly-01\"}");
        String add = "_update [{\"add\":[{\"type\":\"DownloadTransaction\",\"id\":\"page-1\",\"folio\":\"sample-weekly-01\"}],"
                + "\"path\":\"transactionManager._allTransactions\"}]";
        // The banner must get the add, while the page that added the transaction gets no add
        // message at all.
        assertTrue(banner.toString(), banner.contains(add));
        assertFalse(_sent.toString(), _sent.toString().contains("\"add\""));
        // Transactions are addressed by path through the id the page gave them.
        act("call", "transactionManager._allTransactions['page-1']", "{\"method\":\"start\"}");
        String all = waitForTheEndOf("page-1");
        // The whole run is checked as text: progress 100 on step 1, then state 400 on step 2, then
        // the folio's state 1000.
        assertTrue(all, all.contains("{\"update\":{\"step\":1,\"progress\":100},\"path\":\"transactionManager._allTransactions['page-1']\"}"));
        assertTrue(all, all.contains("{\"update\":{\"state\":400,\"step\":2},\"path\":\"transactionManager._allTransactions['page-1']\"}"));
        assertTrue(all, all.contains("\"state\":1000},\"path\":\"libraryService.folioMap['sample-weekly-01']\"}"));
        // Any error anywhere in what was sent fails the test.
        assertFalse(all, all.contains("\"error\""));
    }

    @Test
    public void aDownloadThePagePausesAsItStartsRunsToItsEndWhenResumed() throws Exception {
        act("add", "transactionManager", "{\"type\":\"DownloadTransaction\",\"id\":\"page-4\",\"folio\":\"sample-weekly-01\"}");
        final String path = "transactionManager._allTransactions['page-4']";
        // the page's pause lands as the download turns active, before the download manager sees it
        _libraryModel.getFolios().get("sample-weekly-01").getCurrentStateChangingOperation().getStateChangeSignal()
                .addOnce(new Signal.Handler() {
                    public void onDispatch(Object download) {
                        act("call", path, "{\"method\":\"pause\"}");
                    }
                });
        act("call", path, "{\"method\":\"start\"}");
        // Half a second of real time, without idling the main looper, before resuming.
        Thread.sleep(500);

        // After the resume the download must still run to its end.
        act("call", path, "{\"method\":\"resume\"}");
        String all = waitForTheEndOf("page-4");
        assertTrue(all, all.contains("\"state\":1000},\"path\":\"libraryService.folioMap['sample-weekly-01']\"}"));
    }

    @Test
    public void aFolioInfoThePageAsksForNamesTheFolioOfTheProduct() throws Exception {
        // The product id of the second issue must be answered with the folio sample-weekly-02.
        act("add", "transactionManager", "{\"type\":\"FolioInfoTransaction\",\"id\":\"page-2\",\"productId\":\"com.example.sampleweekly.issue02\"}");
        act("call", "transactionManager._allTransactions['page-2']", "{\"method\":\"start\"}");
        String all = waitForTheEndOf("page-2");
        assertTrue(all, all.contains("{\"update\":{\"state\":400,\"folios\":[\"sample-weekly-02\"]},\"path\":\"transactionManager._allTransactions['page-2']\"}"));
    }

    @Test
    public void aUserThePageSignsInIsAnnouncedToThePage() throws Exception {
        act("add", "transactionManager", "{\"type\":\"UserSigninTransaction\",\"id\":\"page-3\","
                + "\"username\":\"reader@example.com\",\"password\":\"reader-pass\"}");
        act("call", "transactionManager._allTransactions['page-3']", "{\"method\":\"start\"}");
        String all = waitForTheEndOf("page-3");
        // matches needs the whole string, hence the .* on both sides; the token may be any run of
        // word characters.
        assertTrue(all, all.matches(".*\\{\"update\":\\{\"isUserAuthenticated\":true,\"userName\":\"reader@example.com\","
                + "\"token\":\"\\w+\"},\"path\":\"authenticationService\"}.*"));
    }

    @Test
    public void aPageThatIsGoneIsNoLongerKeptByTheServices() throws Exception {
        // Only a weak reference is kept, and the list passed in is not kept anywhere, so nothing
        // in the test holds the page.
        WeakReference<LibraryApiMediator> gone = new WeakReference<LibraryApiMediator>(open("gone", new ArrayList<String>()));
        // Runs pending main-looper work first, so queued messages do not keep the bridge alive.
        shadowOf(Looper.getMainLooper()).idle();
        // Up to 50 collection attempts, 10 ms apart.
        for (int i = 0; i < 50 && gone.get() != null; i++) {
            System.gc();
            Thread.sleep(10);
        }
        assertNull(gone.get());
    }

    private void act(String action, String path, String data) {
        // One action goes into a LibraryAPIActions event; data is inserted as raw JSON, while
        // action and path are quoted strings.
        _bridge.out("{\"event\":{\"type\":\"LibraryAPIActions\",\"actions\":[{\"action\":\"" + action + "\",\"path\":\"" + path
                + "\",\"data\":" + data + "}]}}");
    }

    /** Lets the transaction run until the page is told to remove it; returns all that was sent. */
    private String waitForTheEndOf(String id) throws InterruptedException {
        // The remove update that tells the page its transaction is over.
        String removed = "_update [{\"remove\":\"" + id + "\",\"path\":\"transactionManager._allTransactions\"}]";
        // Up to 30 s of real time; each round runs the main looper and then sleeps 20 ms so
        // background work can go on.
        for (long end = System.currentTimeMillis() + 30000; !_sent.contains(removed) && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(_sent.toString(), _sent.contains(removed));
        // List.toString joins every entry, so the callers' contains checks search all messages at
        // once.
        return _sent.toString();
    }
}
