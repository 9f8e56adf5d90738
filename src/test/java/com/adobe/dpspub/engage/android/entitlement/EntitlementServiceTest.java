/*
 * Drives the injected EntitlementService against the shared stub server. A data-file account signs
 * in and its entitlements are read back as "productId type" strings, and a wrong password must
 * throw with INVALID_CREDENTIALS and leave the service signed out. A refused device reregistration
 * must leave the ticket as it was. The stub starts once for the class, while the service is
 * injected again before each test through the application graph extended with TestModule.
 */
package com.adobe.dpspub.engage.android.entitlement;

import android.provider.Settings;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.TestModule;
import com.adobe.dpspub.engage.android.ViewerExceptionCode;
import com.adobe.dpspub.engage.android.entitlement.exceptions.EntitlementException;

import stubserver.StubServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/**
 * Sign-in through the stub's direct entitlement and entitlement servers, with its data files'
 * accounts (stubs/server/data).
 */
@RunWith(RobolectricTestRunner.class)
public class EntitlementServiceTest {

    @Inject EntitlementService _service;

    @BeforeClass
    public static void startStub() throws Exception {
        // Runs once before any test of the class, serving the content folder the stub reads.
        StubServer.startShared(new File("stubs/server/content"));
    }

    @Before
    public void setUp() {
        // Injection must happen before a test touches _service, which is null until then.
        MainApplication.getApplication().getApplicationGraph().plus(new TestModule()).inject(this);
    }

    @Test
    public void aDataFileAccountSignsInAndGetsItsEntitlements() throws Exception {
        assertTrue(_service.authenticate("reader@example.com", "reader-pass", null));
        List<String> products = new ArrayList<String>();
        for (Entitlement entitlement : _service.getEntitlements()) {
            products.add(entitlement.productId + " " + entitlement.type);
        }
        // The list comparison is exact, so the account must have exactly this one entitlement,
        // with its product id and type joined by a space.
        assertEquals(Arrays.asList("com.example.sampleweekly.issue02 integrator"), products);
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        try {
            _service.authenticate("reader@example.com", "wrong-pass", null);
            // Reached only if authenticate returns normally, whatever it returns, and that counts
            // as a failure.
            fail();
        } catch (EntitlementException e) {
            assertEquals(ViewerExceptionCode.INVALID_CREDENTIALS, e.getErrorCode());
        }
        // Checked after the exception, so a refused attempt must leave no signed-in state behind.
        assertFalse(_service.isAuthenticated());
    }

    /**
     * When the server refuses to reregister the device, the stored ticket is kept.
     */
    @Test
    public void aRefusedReregistrationKeepsTheStoredTicket() {
        // This test never signs in, so a ticket must already be stored before reregistration is
        // queued.
        String ticket = _service.getTicket();
        assertNotNull(ticket);
        _service.queueReregisterDevice();
        // The server refuses to register a device without an id.
        Settings.Secure.putString(MainApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID, "");

        // The ticket read before the queued reregistration and the device id change must still be
        // the one returned afterwards.
        assertEquals(ticket, _service.getTicket());
    }
}
