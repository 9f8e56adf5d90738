/*
 * Exercises the SDK service through its bound interface, the way a client app calls it:
 * initialize, query, action, bind and unbind. The stub server is started once for the class, and
 * it fills the library. Before each test, the LibraryModel and OperationFactory from the
 * application graph plus TestModule are injected, and a newly created service is bound. Operations
 * started on the direct executor finish before start returns, so their state changes can be
 * asserted right away. Actions that run in the background are polled for up to 200 × 50 ms, about
 * ten seconds.
 */
package com.adobe.dps.sdk;

import android.content.Intent;
import android.os.Bundle;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.TestModule;
import com.adobe.dpspub.engage.android.library.model.LibraryModel;
import com.adobe.dpspub.engage.android.library.operation.FolioDownload;
import com.adobe.dpspub.engage.android.library.operation.LibraryUpdate;
import com.adobe.dpspub.engage.android.library.operation.OperationFactory;
import com.adobe.dpspub.engage.android.library.operation.OperationState;
import com.adobe.dpspub.engage.android.model.Folio;
import com.google.common.util.concurrent.MoreExecutors;

import stubserver.StubServer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/**
 * A client bound to the SDK service, as another app binds it, with the library from the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewerSdkServiceTest {

    /**
     * Injected in setUp; tests use these fields to fill the library and create operations outside
     * the service.
     */
    @Inject LibraryModel _libraryModel;
    @Inject OperationFactory _operationFactory;
    private IAdobeViewer _viewer;

    /**
     * Runs once for the class; every test that fills the library reads from this content
     * directory.
     */
    @BeforeClass
    public static void startStub() throws Exception {
        StubServer.startShared(new File("stubs/server/content"));
    }

    @Before
    public void setUp() {
        MainApplication.getApplication().getApplicationGraph().plus(new TestModule()).inject(this);
        Intent intent = new Intent(MainApplication.getAppContext(), ViewerSdkService.class);
        // Robolectric creates the service, and onBind's binder is wrapped with asInterface, so
        // tests call the same interface a client app gets.
        _viewer = IAdobeViewer.Stub.asInterface(Robolectric.buildService(ViewerSdkService.class, intent).create().get().onBind(intent));
    }

    @Test
    public void aBoundClientIsInitializedAtVersion3() throws Exception {
        Bundle client = new Bundle();
        // The client states version 1, and the reply is expected to carry version 3.
        client.putInt("VERSION", 1);
        assertEquals(3, _viewer.initialize(client).getInt("VERSION"));
    }

    @Test
    public void queryingFoliosListsTheLibrary() throws Exception {
        LibraryUpdate update = _operationFactory.createUpdate(_libraryModel);
        // On the direct executor the update runs on this thread, so it has already completed when
        // the next assert checks its state.
        update.start(MoreExecutors.directExecutor());
        assertEquals(OperationState.COMPLETED, update.getState());

        Bundle reply = _viewer.query("Folio", new Bundle());

        assertTrue(reply.getBoolean("SUCCESS"));
        Set<String> productIds = new HashSet<String>();
        for (Bundle folio : reply.<Bundle>getParcelableArrayList("RESULTS")) {
            assertEquals("Folio", folio.getString("TYPE"));
            productIds.add(folio.getString("productId"));
        }
        Set<String> expected = new HashSet<String>();
        for (Folio folio : _libraryModel.getFolios().values()) {
            expected.add(folio.getProductId());
        }
        // Rules out a trivial pass where both sets are empty.
        assertFalse(expected.isEmpty());
        // Comparing sets ignores the order of RESULTS.
        assertEquals(expected, productIds);
    }

    @Test
    public void queryingAnUnknownTypeFails() throws Exception {
        assertFalse(_viewer.query("Article", new Bundle()).getBoolean("SUCCESS"));
    }

    @Test
    public void theViewerVersionIs32_3_1() throws Exception {
        Bundle reply = _viewer.action("global", "getViewerVersion", null);

        assertTrue(reply.getBoolean("SUCCESS"));
        Bundle version = reply.getBundle("RESULT");
        assertEquals(32, version.getInt("major"));
        assertEquals(3, version.getInt("minor"));
        assertEquals(1, version.getInt("revision"));
    }

    @Test
    public void updateLibraryRunsALibraryUpdate() throws Exception {
        Bundle reply = _viewer.action("global", "updateLibrary", null);

        assertTrue(reply.getBoolean("SUCCESS"));
        assertEquals("LibraryUpdate", reply.getBundle("RESULT").getString("TYPE"));
        // It runs in the background; the library fills from the stub server.
        for (int i = 0; i < 200 && _libraryModel.getCurrentStateChangingOperation() != null; i++) {
            Thread.sleep(50);
        }
        // The library has no state-changing operation once the background update has ended; the
        // loop above waits up to about ten seconds for that.
        assertNull(_libraryModel.getCurrentStateChangingOperation());
        assertFalse(_libraryModel.getFolios().isEmpty());
    }

    @Test
    public void aBoundListenerGetsTheOperationsStateChangesUntilUnbound() throws Exception {
        // Not started yet: updateLibrary hands out the library's current update.
        LibraryUpdate update = _operationFactory.createUpdate(_libraryModel);
        String ipcId = _viewer.action("global", "updateLibrary", null).getBundle("RESULT").getString("IPC_ID");
        final List<String> states = new ArrayList<String>();
        IBindingListener listener = new IBindingListener.Stub() {
            public String getId() {
                return "listener";
            }

            // Each update is recorded as "ipcId STATE"; the assertion here fails if any property
            // other than state is reported.
            public void onUpdate(Bundle update) {
                assertEquals("state", update.getString("PROPERTY_NAME"));
                states.add(update.getString("IPC_ID") + " " + update.getString("NEW_VALUE"));
            }
        };

        Bundle bound = _viewer.bind(ipcId, listener);
        assertTrue(bound.getBoolean("SUCCESS"));
        assertEquals(ipcId, bound.getBundle("RESULT").getString("IPC_ID"));

        update.start(MoreExecutors.directExecutor());
        // The update ran synchronously, so the bound listener has already received both
        // transitions, in this order.
        assertEquals(List.of(ipcId + " ACTIVE", ipcId + " COMPLETED"), states);

        assertTrue(_viewer.unbind(ipcId, listener).getBoolean("SUCCESS"));
        // Cancel still works after unbinding and moves the operation to CANCELLED.
        assertTrue(_viewer.action(ipcId, "cancel", null).getBoolean("SUCCESS"));
        assertEquals(OperationState.CANCELLED, update.getState());
        // The list is still at two entries, which shows the unbound listener received no update
        // for the cancellation.
        assertEquals(2, states.size());
    }

    @Test
    public void aBoundFolioListenerGetsItsNewOperationAsABundleToBindTo() throws Exception {
        List<Bundle> changes = new ArrayList<Bundle>();
        assertTrue(_viewer.bind(sampleFolio().getString("IPC_ID"), recorder(changes)).getBoolean("SUCCESS"));

        // Only creating the download, without starting it, is expected to notify the folio's
        // listener; get(0) relies on that being the first recorded update.
        FolioDownload download = _operationFactory.createFolioDownload(_libraryModel.getFolios().get("sample-weekly-01"));

        assertEquals("currentStateChangingOperation", changes.get(0).getString("PROPERTY_NAME"));
        Bundle operation = changes.get(0).getBundle("NEW_VALUE");
        assertEquals("FolioDownload", operation.getString("TYPE"));
        List<Bundle> states = new ArrayList<Bundle>();
        assertTrue(_viewer.bind(operation.getString("IPC_ID"), recorder(states)).getBoolean("SUCCESS"));
        download.start(MoreExecutors.directExecutor());
        // Only the last recorded state is checked, after the synchronous run.
        assertEquals("COMPLETED", states.get(states.size() - 1).getString("NEW_VALUE"));
    }

    @Test
    public void aCallingAppDownloadsAFolioAndBindsToTheDownload() throws Exception {
        String folioIpcId = sampleFolio().getString("IPC_ID");

        // This download is started by the service itself, not on the direct executor, so
        // completion is polled for below.
        Bundle reply = _viewer.action(folioIpcId, "download", null);

        assertTrue(reply.getBoolean("SUCCESS"));
        Bundle download = reply.getBundle("RESULT");
        assertEquals("FolioDownload", download.getString("TYPE"));
        assertTrue(_viewer.bind(download.getString("IPC_ID"), recorder(new ArrayList<Bundle>())).getBoolean("SUCCESS"));
        // Running (or done), the folio can't be downloaded again.
        assertFalse(_viewer.action(folioIpcId, "download", null).getBoolean("SUCCESS"));
        Folio folio = _libraryModel.getFolios().get("sample-weekly-01");
        for (int i = 0; i < 200 && folio.getCurrentStateChangingOperation() != null; i++) {
            Thread.sleep(50);
        }
        // Once the folio's operation has cleared, or ten seconds have passed, the folio must be
        // installed.
        assertTrue(folio.isInstalled());
    }

    /** The free sample folio as a calling app finds it, once the library is filled. */
    private Bundle sampleFolio() throws Exception {
        // The update runs synchronously on every call, so the library is filled before the query.
        _operationFactory.createUpdate(_libraryModel).start(MoreExecutors.directExecutor());
        for (Bundle folio : _viewer.query("Folio", new Bundle()).<Bundle>getParcelableArrayList("RESULTS")) {
            // Matches on the id field of each result Bundle.
            if (folio.getString("id").equals("sample-weekly-01")) {
                return folio;
            }
        }
        // Fails the calling test when the stub library has no such folio.
        throw new AssertionError("no sample folio");
    }

    /**
     * A listener that appends every update Bundle to the given list; both uses report the same
     * fixed id.
     */
    private static IBindingListener recorder(final List<Bundle> updates) {
        return new IBindingListener.Stub() {
            public String getId() {
                return "recorder";
            }

            public void onUpdate(Bundle update) {
                updates.add(update);
            }
        };
    }
}
