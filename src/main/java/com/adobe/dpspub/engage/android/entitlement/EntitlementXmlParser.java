/*
 * Turns entitlement server XML bodies into TicketResponse, EntitlementsResponse and error values,
 * reading each one with a pull parser that starts on a required root element. Each parse method
 * wraps XML errors in EntitlementParserException and closes the stream whatever the outcome. Each
 * throw method reads an error body, filling defaults where the body or an attribute is absent, and
 * ends by throwing the matching exception. readTicketResponse is shared by the ticket parse and by
 * the nested ticket in the entitlements answer. The class keeps no fields, so the single injected
 * instance carries no state between calls.
 */
package com.adobe.dpspub.engage.android.entitlement;

import com.adobe.dpspub.engage.android.ViewerExceptionCode;
import com.adobe.dpspub.engage.android.entitlement.exceptions.EntitlementException;
import com.adobe.dpspub.engage.android.entitlement.exceptions.EntitlementsRetrievalException;
import com.adobe.dpspub.engage.android.entitlement.exceptions.ReceiptRegistrationException;
import com.adobe.dpspub.engage.android.utils.BaseXmlParser;

import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the answers of the entitlement server. The local stand-in server in stubs/server writes the
 * same format; attribute names are the field names of the classes they fill.
 *
 *  ticket (/ticket, /user/logout, receipts, integrator tickets):
 *      <ticketResponse ticket="..." isLoggedIn="true|false"/>
 *  entitlements (/accounts/<accountId>); ticketResponse is required:
 *      <entitlementsResponse>
 *          <ticketResponse ticket="..." isLoggedIn="true|false"/>
 *          <integrators> <integratorDetails authToken="..."/>* </integrators>
 *          <entitlements> <entitlement productId="..." type="..." subscriberId="..." subscriberType="..."/>* </entitlements>
 *      </entitlementsResponse>
 *  error (the body of any unsuccessful answer):
 *      <error code="<ViewerExceptionCode name>" message="..." temporary="true|false"/>
 *  An unknown or missing code reads as UNKNOWN_ERROR. A missing error body means the server gave
 *  no reason, and is taken as a temporary UNKNOWN_ERROR.
 */
@Singleton
public class EntitlementXmlParser extends BaseXmlParser {

    @Inject
    public EntitlementXmlParser() {
    }

    public TicketResponse parseTicketResponse(InputStream stream) throws EntitlementParserException, IOException {
        try {
            // If the first tag is not ticketResponse, startDocument fails with an
            // XmlPullParserException, which comes out as an EntitlementParserException.
            XmlPullParser parser = startDocument(stream, "ticketResponse");
            return readTicketResponse(parser);
        } catch (XmlPullParserException e) {
            throw new EntitlementParserException(e);
        } finally {
            // The finally block closes the stream on success and on every exception.
            close(stream);
        }
    }

    public EntitlementsResponse parseEntitlementsResponse(InputStream stream) throws EntitlementParserException, IOException {
        EntitlementsResponse response = new EntitlementsResponse();
        // A separate flag records whether the element appeared at all. A repeated ticketResponse
        // overwrites the earlier one.
        boolean hasTicketResponse = false;
        try {
            XmlPullParser parser = startDocument(stream, "entitlementsResponse");
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                // Children of the root are matched by name in any order, and unknown ones are
                // skipped along with everything nested in them.
                if (name.equals("ticketResponse")) {
                    response.ticketResponse = readTicketResponse(parser);
                    hasTicketResponse = true;
                } else if (name.equals("integrators")) {
                    while (parser.nextTag() == XmlPullParser.START_TAG) {
                        // Any element other than integratorDetails inside integrators makes
                        // require throw and fails the whole parse.
                        parser.require(XmlPullParser.START_TAG, null, "integratorDetails");
                        IntegratorDetails integrator = new IntegratorDetails();
                        integrator.authToken = parser.getAttributeValue(null, "authToken");
                        response.integrators.add(integrator);
                        // Moves to the end tag of this integratorDetails, so the next nextTag
                        // lands on a sibling or on the end of integrators.
                        skipTag(parser);
                    }
                } else if (name.equals("entitlements")) {
                    while (parser.nextTag() == XmlPullParser.START_TAG) {
                        parser.require(XmlPullParser.START_TAG, null, "entitlement");
                        Entitlement entitlement = new Entitlement();
                        entitlement.productId = parser.getAttributeValue(null, "productId");
                        entitlement.type = parser.getAttributeValue(null, "type");
                        entitlement.subscriberId = parser.getAttributeValue(null, "subscriberId");
                        entitlement.subscriberType = parser.getAttributeValue(null, "subscriberType");
                        response.entitlements.add(entitlement);
                        skipTag(parser);
                    }
                } else {
                    skipTag(parser);
                }
            }
        } catch (XmlPullParserException e) {
            throw new EntitlementParserException(e);
        } finally {
            close(stream);
        }
        // A default ticket state would sign the user out, so an answer without one is refused.
        if (!hasTicketResponse) {
            throw new EntitlementParserException(new XmlPullParserException("entitlements response without ticketResponse"));
        }
        return response;
    }

    public void throwReceiptRegistrationError(InputStream errorStream) throws ReceiptRegistrationException, EntitlementParserException, IOException {
        ErrorBody error = readError(errorStream);
        // Always throws. The code, message and temporary flag come from the body, or from
        // ErrorBody's defaults where the body lacks them.
        throw new ReceiptRegistrationException(error.code, error.message, error.temporary);
    }

    public void throwEntitlementsRetrievalError(InputStream errorStream) throws EntitlementsRetrievalException, EntitlementParserException, IOException {
        ErrorBody error = readError(errorStream);
        throw new EntitlementsRetrievalException(error.code, error.message, error.temporary);
    }

    public void throwTicketParseError(InputStream errorStream) throws EntitlementException, EntitlementParserException, IOException {
        ErrorBody error = readError(errorStream);
        throw new EntitlementException(error.code, error.message, error.temporary);
    }

    /**
     * The defaults describe an answer with no body: a temporary UNKNOWN_ERROR with a generic
     * message.
     */
    private static class ErrorBody {
        ViewerExceptionCode code = ViewerExceptionCode.UNKNOWN_ERROR;
        String message = "unsuccessful response from the entitlement server";
        boolean temporary = true;
    }

    /**
     * A null stream returns the defaults untouched. A body whose root is not error throws an
     * EntitlementParserException instead.
     */
    private ErrorBody readError(InputStream stream) throws EntitlementParserException, IOException {
        ErrorBody error = new ErrorBody();
        if (stream != null) {
            try {
                XmlPullParser parser = startDocument(stream, "error");
                String code = parser.getAttributeValue(null, "code");
                String message = parser.getAttributeValue(null, "message");
                // Only a case-insensitive "true" sets the flag. Once a body is read, a missing
                // attribute makes the error permanent, unlike the default for no body.
                error.temporary = "true".equalsIgnoreCase(parser.getAttributeValue(null, "temporary"));
                if (message != null) {
                    error.message = message;
                }
                // Codes must match an enum name exactly, case included. An unknown or missing code
                // finds no match and keeps UNKNOWN_ERROR.
                for (ViewerExceptionCode value : ViewerExceptionCode.values()) {
                    if (value.name().equals(code)) {
                        error.code = value;
                    }
                }
            } catch (XmlPullParserException e) {
                throw new EntitlementParserException(e);
            } finally {
                close(stream);
            }
        }
        return error;
    }

    /**
     * Reads the ticketResponse element the parser is on and leaves the parser on its end tag.
     */
    private static TicketResponse readTicketResponse(XmlPullParser parser) throws XmlPullParserException, IOException {
        TicketResponse response = new TicketResponse();
        response.ticket = parser.getAttributeValue(null, "ticket");
        // Any isLoggedIn value other than "true" in some case, including a missing one, reads as
        // false. The ticket stays null when the attribute is absent.
        response.isLoggedIn = "true".equalsIgnoreCase(parser.getAttributeValue(null, "isLoggedIn"));
        skipTag(parser);
        return response;
    }

    /**
     * Leaves the parser on the root start tag; require throws when that tag is not named rootName.
     */
    private static XmlPullParser startDocument(InputStream stream, String rootName) throws XmlPullParserException, IOException {
        XmlPullParser parser = createParser(stream);
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, null, rootName);
        return parser;
    }

    /**
     * Accepts null and drops an IOException from close, so the finally blocks never replace the
     * parse result or the exception already on its way out.
     */
    private static void close(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }
}
