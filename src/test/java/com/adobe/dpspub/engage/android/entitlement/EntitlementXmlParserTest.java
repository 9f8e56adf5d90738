/*
 * Checks that EntitlementXmlParser turns server error answers into exceptions that carry a
 * ViewerExceptionCode and a temporary flag. A receipt error keeps the server's code and is not
 * temporary, a missing body gives a temporary UNKNOWN_ERROR, and an entitlements answer with no
 * ticket state is refused with EntitlementParserException.
 */
package com.adobe.dpspub.engage.android.entitlement;

import android.app.Application;

import com.adobe.dpspub.engage.android.ViewerExceptionCode;
import com.adobe.dpspub.engage.android.entitlement.exceptions.EntitlementException;
import com.adobe.dpspub.engage.android.entitlement.exceptions.ReceiptRegistrationException;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.*;

/**
 * Error answers become exceptions with the code the callers branch on. Robolectric only for
 * android.util.Xml.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EntitlementXmlParserTest {

    /**
     * JUnit creates a new test instance for each test, so every test gets a fresh parser.
     */
    private final EntitlementXmlParser _parser = new EntitlementXmlParser();

    @Test
    public void aRefusedReceiptKeepsTheServersCode() throws Exception {
        try {
            // The error's code attribute must map to the ViewerExceptionCode constant with the
            // same name.
            _parser.throwReceiptRegistrationError(new ByteArrayInputStream("<error code='INVALID_PURCHASE' message='no'/>".getBytes()));
            fail();
        } catch (ReceiptRegistrationException e) {
            assertEquals(ViewerExceptionCode.INVALID_PURCHASE, e.getErrorCode());
            assertFalse(e.temporary);
        }
    }

    @Test
    public void anErrorWithoutBodyIsATemporaryUnknownError() throws Exception {
        try {
            // A null stream stands for an error answer that has no body at all.
            _parser.throwTicketParseError(null);
            fail();
        } catch (EntitlementException e) {
            assertEquals(ViewerExceptionCode.UNKNOWN_ERROR, e.getErrorCode());
            assertTrue(e.temporary);
        }
    }

    @Test(expected = EntitlementParserException.class)
    public void entitlementsWithoutTicketStateAreRefused() throws Exception {
        // The answer holds an entitlements element but nothing about the ticket, so parsing must
        // throw instead of returning a partial result.
        _parser.parseEntitlementsResponse(new ByteArrayInputStream("<entitlementsResponse><entitlements/></entitlementsResponse>".getBytes()));
    }
}
