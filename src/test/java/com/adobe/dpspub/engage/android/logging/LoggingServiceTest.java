package com.adobe.dpspub.engage.android.logging;

import com.adobe.dpspub.engage.android.MainApplication;

import stubserver.StubServer;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LoggingServiceTest {

    @Test
    public void aClientEventReachesTheLoggingService() throws Exception {
        StubServer.startShared(new File("stubs/server/content"));
        LoggingService service = MainApplication.getApplication().getApplicationGraph().get(LoggingService.class);

        service.sendClientEvent("sample-weekly-01", LoggingService.ClientEvent.VIEWER_CATALOG_ERROR.toString(), "errorType=failureResponse", null);

        List<Map<String, String>> events = StubServer.clientEvents();
        Map<String, String> event = events.get(events.size() - 1);
        assertEquals("sample-weekly-01", event.get("issueId"));
        assertEquals("ViewerCatalogError", event.get("code"));
        assertEquals("errorType=failureResponse", event.get("description"));
    }
}
