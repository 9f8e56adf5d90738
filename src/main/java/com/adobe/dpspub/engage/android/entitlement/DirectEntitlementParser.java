/*
 * Builds the XML credentials body for sign-in and reads the sign-in reply into a
 * DirectEntitlementResponse. It is a singleton that keeps no state of its own, so one instance
 * serves every request. Stream reading relies on createParser, skipTag and readXmlTextNoFail from
 * BaseXmlParser.
 */
package com.adobe.dpspub.engage.android.entitlement;

import com.adobe.dpspub.engage.android.utils.BaseXmlParser;
import com.google.common.escape.Escaper;
import com.google.common.xml.XmlEscapers;

import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@Singleton
public class DirectEntitlementParser extends BaseXmlParser {
    
    @Inject
    DirectEntitlementParser() {
    }
    
    public String createCredentialsPayload(String emailAddress, String password) throws DirectEntitlementParserException {
        StringBuilder sb = new StringBuilder();
        sb.append("<credentials>");

        // The content escaper escapes "&", "<" and ">". For example, the password "a&b" is written
        // as "a&amp;b", so user input cannot break the element structure.
        final Escaper xmlEscaper = XmlEscapers.xmlContentEscaper();
        // A null email or password becomes an empty element, for example
        // "<emailAddress></emailAddress>", rather than the text "null".
        final String encodedEmailAddress = xmlEscaper.escape(emailAddress == null ? "" : emailAddress);
        final String encodedPassword = xmlEscaper.escape(password == null ? "" : password);
        
        sb.append(String.format("<emailAddress>%s</emailAddress>", encodedEmailAddress));
        sb.append(String.format("<password>%s</password>", encodedPassword));
        sb.append("</credentials>");
        return sb.toString();
    }
    
    /**
     * A null stream returns the default response (code -1, token and errorCode null) and nothing
     * is parsed.
     */
    public DirectEntitlementResponse parseSignInResponse(InputStream stream) throws DirectEntitlementParserException {
        DirectEntitlementResponse result = new DirectEntitlementResponse();
        
        if (stream != null) {
            try {
                XmlPullParser parser = createParser(stream);
                
                // The loop ends at the first END_TAG event it meets at this level. For that to
                // work, any element it reads must be consumed completely by readXmlTextNoFail or
                // skipTag.
                for (int tag = parser.next(); tag != XmlPullParser.END_TAG; tag = parser.next()) {
                    if (parser.getEventType() == XmlPullParser.START_TAG) {
                        String name = parser.getName();
                        
                        if (name.equals("result")) {
                            final String httpResponseCode = parser.getAttributeValue(null, "httpResponseCode");
                            // An attribute of "200" gives 200. A missing or non-numeric attribute
                            // makes parseInt throw NumberFormatException, which is rethrown below
                            // as a parser exception.
                            final int responseCode = Integer.parseInt(httpResponseCode);
                            result.httpResponseCode = responseCode;
                            result.errorCode = parser.getAttributeValue(null, "errorCode");
                        } 
                        else if (name.equals("authToken")) {
                            result.token = readXmlTextNoFail(parser);
                        }
                        else {
                            skipTag(parser);
                        }
                    }
                }
            } catch (IOException e) {
                // The IO, pull-parser and number-format failures are each wrapped in the same
                // checked exception, so callers handle only one type.
                throw new DirectEntitlementParserException(e);
            } catch (XmlPullParserException e) {
                throw new DirectEntitlementParserException(e);
            } catch (NumberFormatException e) {
                throw new DirectEntitlementParserException(e);
            }
            finally {
                // always close the stream.
                if (stream != null) {
                    try {
                        // Close failures are swallowed so they cannot replace the parse result or
                        // the exception already in flight.
                        stream.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        
        return result;
    }
    
}
