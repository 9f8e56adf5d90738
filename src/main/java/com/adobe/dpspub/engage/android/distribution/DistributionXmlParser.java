package com.adobe.dpspub.engage.android.distribution;

import com.adobe.dpspub.engage.android.foliomodel.LayoutType;
import com.adobe.dpspub.engage.android.foliomodel.SupportedOrientations;
import com.adobe.dpspub.engage.android.foliomodel.TargetDimension;
import com.adobe.dpspub.engage.android.model.DistributionState;
import com.adobe.dpspub.engage.android.model.vo.ArticleDescriptor;
import com.adobe.dpspub.engage.android.model.vo.DownloadPriority;
import com.adobe.dpspub.engage.android.model.vo.FolioDescriptor;
import com.adobe.dpspub.engage.android.model.vo.SectionDescriptor;
import com.adobe.dpspub.engage.android.utils.BaseXmlParser;
import com.adobe.dpspub.engage.android.utils.Version;
import com.google.common.base.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the answers of the distribution (fulfillment) server. The local stand-in server in
 * stubs/server writes the same format.
 *
 * Documents, by request:
 *  folio collection (Edge /issues and /folios):
 *      <folioDescriptors> <folioDescriptor .../>* </folioDescriptors>
 *  manifest (Edge .../manifest/<version>) and metadata (Edge .../<version>/articles/metadata):
 *      <folioDescriptor ...> ... </folioDescriptor>
 *  entitlement verification (Origin .../catalog/v2/<version>); both the nonce and the folio are required:
 *      <entitlementVerificationResponse downloadCompleteNonce="..."> <folioDescriptor .../> </entitlementVerificationResponse>
 *  status (Origin /verifyPurchaseAllowed and .../issueDownloadComplete):
 *      <status success="true|false"/>
 *  ticket (Origin /renewTicket and /signInWithCredentials); a missing or empty ticket means none was issued:
 *      <ticketResponse ticket="..."/>
 *
 * A descriptor element carries the scalar fields of its class as attributes named like the fields,
 * and its lists as child elements named like the list fields:
 *  <folioDescriptor id="..." productId="..." serverVersion="1" isFree="true" targetDimensions="1024x768" ...>
 *      <articleDescriptors>
 *          <articleDescriptor id="..." serverId="..." serverVersion="1" downloadSize="..." md5="..." ...>
 *              <tags><item>...</item></tags>
 *          </articleDescriptor>
 *      </articleDescriptors>
 *      <sectionDescriptors> <sectionDescriptor name="..." serverVersion="1"/> </sectionDescriptors>
 *  </folioDescriptor>
 * Values: numbers and booleans as Java writes them; Version "major.minor[.revision]"; TargetDimension
 * "WxN"; dates "yyyy-MM-dd'T'HH:mm:ss'Z'" (UTC); SupportedOrientations, LayoutType, DownloadPriority
 * and DistributionState by the names their fromString reads. The part md5 is lowercase hex.
 * Unknown attributes and elements are skipped.
 */
public class DistributionXmlParser extends BaseXmlParser {

    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    public static List<FolioDescriptor> parseFolioCollectionXml(InputStream stream) throws DistributionParserException, IOException {
        List<FolioDescriptor> folios = new ArrayList<FolioDescriptor>();
        try {
            XmlPullParser parser = startDocument(stream, "folioDescriptors");
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                folios.add(readDescriptor(parser, "folioDescriptor", new FolioDescriptor()));
            }
        } catch (XmlPullParserException e) {
            throw new DistributionParserException(e);
        } finally {
            close(stream);
        }
        return folios;
    }

    /**
     * Throws no DistributionParserException: its callers handle only IOException, so an unreadable
     * status comes as one.
     */
    public static boolean parseStatusResponse(InputStream stream) throws IOException {
        try {
            XmlPullParser parser = startDocument(stream, "status");
            return "true".equals(parser.getAttributeValue(null, "success"));
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        } finally {
            close(stream);
        }
    }

    public static String parseTicketResponse(InputStream stream) throws DistributionParserException, IOException {
        try {
            XmlPullParser parser = startDocument(stream, "ticketResponse");
            return parser.getAttributeValue(null, "ticket");
        } catch (XmlPullParserException e) {
            throw new DistributionParserException(e);
        } finally {
            close(stream);
        }
    }

    public static EntitlementVerificationResponse parseEntitlementVerificationResponse(InputStream stream) throws DistributionParserException, IOException {
        EntitlementVerificationResponse response = new EntitlementVerificationResponse();
        try {
            XmlPullParser parser = startDocument(stream, "entitlementVerificationResponse");
            response.downloadCompleteNonce = parser.getAttributeValue(null, "downloadCompleteNonce");
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                response.folioDescriptor = readDescriptor(parser, "folioDescriptor", new FolioDescriptor());
            }
        } catch (XmlPullParserException e) {
            throw new DistributionParserException(e);
        } finally {
            close(stream);
        }
        // Without the nonce the download could never be completed, so such an answer is refused now.
        if (Strings.isNullOrEmpty(response.downloadCompleteNonce) || (response.folioDescriptor == null)) {
            throw new DistributionParserException("entitlement verification lacks the folio or the download complete nonce");
        }
        return response;
    }

    public static FolioDescriptor parseManifestResponse(InputStream stream) throws DistributionParserException, IOException {
        return parseFolioDescriptor(stream);
    }

    public static FolioDescriptor parseMetadataResponse(InputStream stream) throws DistributionParserException, IOException {
        return parseFolioDescriptor(stream);
    }

    private static FolioDescriptor parseFolioDescriptor(InputStream stream) throws DistributionParserException, IOException {
        try {
            XmlPullParser parser = startDocument(stream, null);
            return readDescriptor(parser, "folioDescriptor", new FolioDescriptor());
        } catch (XmlPullParserException e) {
            throw new DistributionParserException(e);
        } finally {
            close(stream);
        }
    }

    /**
     * Leaves the parser on the root start tag, which must be named rootName (any name if null).
     */
    private static XmlPullParser startDocument(InputStream stream, String rootName) throws XmlPullParserException, IOException {
        XmlPullParser parser = createParser(stream);
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, null, rootName);
        return parser;
    }

    /**
     * Reads the element the parser is on, which must be named elementName, into target, and leaves
     * the parser on its end tag.
     */
    private static <T> T readDescriptor(XmlPullParser parser, String elementName, T target) throws XmlPullParserException, IOException, DistributionParserException {
        parser.require(XmlPullParser.START_TAG, null, elementName);
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            Field field = getField(target, parser.getAttributeName(i));
            Object value = null;
            try {
                value = field != null ? toValue(field.getType(), parser.getAttributeValue(i)) : null;
                if (value != null) {
                    field.set(target, value);
                }
            } catch (ParseException e) {
                throw new DistributionParserException(e);
            } catch (IllegalAccessException e) {
                throw new DistributionParserException(e);
            } catch (IllegalArgumentException e) {
                // also NumberFormatException and the enums' unknown names
                throw new DistributionParserException(e);
            }
        }

        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            Field field = getField(target, name);
            if ((target instanceof FolioDescriptor) && name.equals("articleDescriptors")) {
                while (parser.nextTag() == XmlPullParser.START_TAG) {
                    ((FolioDescriptor) target).articleDescriptors.add(readDescriptor(parser, "articleDescriptor", new ArticleDescriptor()));
                }
            } else if ((target instanceof FolioDescriptor) && name.equals("sectionDescriptors")) {
                while (parser.nextTag() == XmlPullParser.START_TAG) {
                    ((FolioDescriptor) target).sectionDescriptors.add(readDescriptor(parser, "sectionDescriptor", new SectionDescriptor()));
                }
            } else if ((field != null) && (field.getType() == ArrayList.class)) {
                // string lists: tags, intents
                ArrayList<String> items = new ArrayList<String>();
                while (parser.nextTag() == XmlPullParser.START_TAG) {
                    parser.require(XmlPullParser.START_TAG, null, "item");
                    items.add(readXmlTextNoFail(parser));
                }
                try {
                    field.set(target, items);
                } catch (IllegalAccessException e) {
                    throw new DistributionParserException(e);
                }
            } else {
                skipTag(parser);
            }
        }
        return target;
    }

    private static Field getField(Object target, String name) {
        try {
            Field field = target.getClass().getField(name);
            return Modifier.isStatic(field.getModifiers()) ? null : field;
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    /**
     * Returns null for the types the wire format does not carry as attributes.
     */
    private static Object toValue(Class<?> type, String text) throws ParseException {
        if (type == String.class) {
            return text;
        } else if ((type == Integer.class) || (type == int.class)) {
            return Integer.valueOf(text.trim());
        } else if ((type == Long.class) || (type == long.class)) {
            return Long.valueOf(text.trim());
        } else if ((type == Boolean.class) || (type == boolean.class)) {
            if (!"true".equalsIgnoreCase(text) && !"false".equalsIgnoreCase(text)) {
                throw new IllegalArgumentException("not a boolean: " + text);
            }
            return Boolean.valueOf(text);
        } else if (type == Version.class) {
            return Version.fromString(text);
        } else if (type == TargetDimension.class) {
            return TargetDimension.fromString(text);
        } else if (type == Date.class) {
            SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format.parse(text);
        } else if (type == SupportedOrientations.class) {
            return SupportedOrientations.fromString(text);
        } else if (type == LayoutType.class) {
            return LayoutType.fromString(text);
        } else if (type == DistributionState.class) {
            return DistributionState.fromString(text);
        } else if (type == DownloadPriority.class) {
            DownloadPriority priority = DownloadPriority.fromString(text);
            if (priority == null) {
                throw new IllegalArgumentException("unknown download priority: " + text);
            }
            return priority;
        }
        return null;
    }

    private static void close(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }
}
