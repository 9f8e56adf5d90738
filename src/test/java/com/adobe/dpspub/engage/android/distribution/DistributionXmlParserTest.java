/*
 * Feeds small XML answers to the static DistributionXmlParser methods and expects each to throw
 * DistributionParserException. The first answer is a verification with no nonce, and the second is
 * a folio descriptor whose isFree value is not a boolean; the xml helper wraps the text in an
 * in-memory stream.
 */
package com.adobe.dpspub.engage.android.distribution;

import android.app.Application;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Answers the download must not go on with. Robolectric only for android.util.Xml.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DistributionXmlParserTest {

    @Test(expected = DistributionParserException.class)
    public void aVerificationWithoutNonceIsRefused() throws Exception {
        DistributionXmlParser.parseEntitlementVerificationResponse(xml(
                "<entitlementVerificationResponse><folioDescriptor id='f' serverVersion='1' isFree='true'/></entitlementVerificationResponse>"));
    }

    @Test(expected = DistributionParserException.class)
    public void anUnreadableFieldIsRefusedNotLeftUnset() throws Exception {
        DistributionXmlParser.parseFolioCollectionXml(xml("<folioDescriptors><folioDescriptor id='f' isFree='maybe'/></folioDescriptors>"));
    }

    private static InputStream xml(String text) {
        // getBytes uses the platform's default charset, which is harmless here because every
        // sample is plain ASCII.
        return new ByteArrayInputStream(text.getBytes());
    }
}
