/*
 * Sends one client event through the injected logging service and checks that the stub server
 * recorded it. The enum value VIEWER_CATALOG_ERROR reaches the server as the code
 * ViewerCatalogError. The issue id and the description arrive unchanged.
 */
package com.adobe.dpspub.engage.android.logging;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.TestModule;

import stubserver.StubServer;

import java.io.File;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LoggingServiceTest {

    @Inject LoggingService _service;

    @Test
    public void aClientEventReachesTheLoggingService() throws Exception {
        StubServer.startShared(new File("stubs/server/content"));
        MainApplication.getApplication().getApplicationGraph().plus(new TestModule()).inject(this);

        _service.sendClientEvent("sample-weekly-01", LoggingService.ClientEvent.VIEWER_CATALOG_ERROR.toString(), "errorType=failureResponse", null);

        List<Map<String, String>> events = StubServer.clientEvents();
        // Reads the newest event the stub server holds.
        Map<String, String> event = events.get(events.size() - 1);
        assertEquals("sample-weekly-01", event.get("issueId"));
        assertEquals("ViewerCatalogError", event.get("code"));
        assertEquals("errorType=failureResponse", event.get("description"));
    }
}
