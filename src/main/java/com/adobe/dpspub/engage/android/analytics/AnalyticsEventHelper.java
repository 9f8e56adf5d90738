/*
 * Stateless helpers that turn TrackEvent data into analytics strings and values. They build the
 * purchase product payload, convert store price strings and micros into plain decimals and
 * currency codes, and build page names and byte-limited event context strings. They also lock a
 * device orientation to a folio's supported orientation. Only the price-locale lookup reads
 * outside state, namely the app's current locale through MainApplication.
 */
package com.adobe.dpspub.engage.android.analytics;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.foliomodel.SupportedOrientations;
import com.google.common.base.Strings;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class AnalyticsEventHelper {

    /**
     * Returns null unless the event types include purchase start or complete. For a completed
     * purchase of type P, product X, marketplace label "androidStore", 1 unit and price "4.99",
     * the result is "P;X.androidStore;1;4.99". A null price becomes an empty last part.
     */
    public static String getProductsString(TrackEvent event) {
        String productPayload = null;

        if (event.eventTypes.contains(TrackEventType.FOLIO_PURCHASE_START) || event.eventTypes.contains(TrackEventType.FOLIO_PURCHASE_COMPLETE)) {
            productPayload = String.format(Locale.US, "%s;%s", event.purchaseType, event.productId);

            if (event.marketplace != null && !Strings.isNullOrEmpty(event.marketplace.toString()))
                productPayload = String.format(Locale.US, "%s.%s", productPayload, event.marketplace.toString());

            if (event.eventTypes.contains(TrackEventType.FOLIO_PURCHASE_COMPLETE))
                productPayload = String.format(Locale.US, "%s;%d;%s", productPayload, event.units, Strings.nullToEmpty(event.price));
        }
        return productPayload;
    }

    public static String getPriceFromPriceAmountMicros(String priceAmountMicros)
    {
        // Divides by one million and formats with at most six decimals and a US point, dropping
        // trailing zeros: "4990000" gives "4.99". Non-numeric input throws NumberFormatException.
        double price = Double.parseDouble(priceAmountMicros) / 1000000;
        return new DecimalFormat("#.######", DecimalFormatSymbols.getInstance(Locale.US)).format(price);
    }

    private static Locale getLocaleOfFormattedPrice(String formattedPrice) {
        Locale currentLocale = MainApplication.getAppContext().getResources().getConfiguration().locale;
        if (formattedPrice != null) {
            // The class removes digits, points, commas, whitespace and plus signs, leaving only
            // the currency symbol text.
            String currencySymbol = formattedPrice.replaceAll("[0-9.,\\s+]", "");
            // The first available locale whose symbol matches, either in that locale or in the
            // default locale, wins. A symbol used by several currencies therefore resolves
            // according to the order of the locale list.
            for (Locale locale : NumberFormat.getAvailableLocales()) {
                String code = NumberFormat.getCurrencyInstance(locale).getCurrency().getSymbol(locale);
                if (code.equals(currencySymbol) || NumberFormat.getCurrencyInstance(locale).getCurrency().getSymbol().equals(currencySymbol)) {
                    return locale;
                }
            }
            // Unmatched symbols fall back to the current app locale with an error log; null input
            // returns that locale without logging.
            DpsLog.e(DpsLogCategory.ANALYTICS, "Could not detect locale of formatted price: %s; The following fallback locale will be used: %s.", formattedPrice, currentLocale.toString());
        }
        return currentLocale;
    }

    public static String getCurrencyCodeFromFormattedPrice(String formattedPrice) {
        // The currency code comes from the locale picked above, so an unrecognised symbol yields
        // the code of the app's current locale.
        return NumberFormat.getCurrencyInstance(AnalyticsEventHelper.getLocaleOfFormattedPrice(formattedPrice)).getCurrency().getCurrencyCode();
    }

    /**
     * For example, "€4,99" and "4,99 €" both give "4.99", and "$1,200.00" gives "1200.00". Returns
     * null for null input.
     */
    public static String getPriceFromFormattedPrice(String formattedPrice) {
        String priceString = null;

        if (formattedPrice != null) {
            String formattedPriceRemoveWhitespace = formattedPrice.trim();
            String currencySymbol = formattedPriceRemoveWhitespace.replaceAll("[0-9.,\\s+]", "");
            // With no symbol, currencySymbol is empty and indexOf returns 0, so the whole trimmed
            // string is kept.
            int currencySymbolPosition = formattedPriceRemoveWhitespace.indexOf(currencySymbol);
            // For "12,50 kr" the symbol "kr" is at 6, so the text before it, "12,50", is kept; the
            // next step turns it into "12.50".
            priceString = (currencySymbolPosition == 0) ?
                    formattedPriceRemoveWhitespace.substring(currencySymbol.length()).trim() :
                    formattedPriceRemoveWhitespace.substring(0, currencySymbolPosition).trim();

            // A comma or period before exactly three digits groups thousands and is dropped. Some
            // locales use a comma (,) instead of a period (.) as decimal separator
            priceString = priceString.replaceAll("[.,](?=\\d{3}(?!\\d))", "").replaceAll(",",".");
        }
        return priceString;
    }

    /**
     * Only the portrait or landscape axis is forced, and the device's flip is kept. PORTRAIT_ONLY
     * with device LANDSCAPE_FLIPPED gives PORTRAIT_FLIPPED. The locked cases throw on a null
     * device orientation.
     */
    public static AnalyticsOrientation getOrientationForFolio(SupportedOrientations folioOrientation, AnalyticsOrientation deviceOrientation)
    {
        // If folio orientation is set, it will override device orientation
        if (folioOrientation == SupportedOrientations.LANDSCAPE_ONLY) {
            if (deviceOrientation.isFlipped())
                return AnalyticsOrientation.LANDSCAPE_FLIPPED;
            else
                return AnalyticsOrientation.LANDSCAPE;
        } else if (folioOrientation == SupportedOrientations.PORTRAIT_ONLY){
            if (deviceOrientation.isFlipped())
                return AnalyticsOrientation.PORTRAIT_FLIPPED;
            else
                return AnalyticsOrientation.PORTRAIT;
        }
        return deviceOrientation;
    }

    public static void updateNetworkAndOrientationForCachedEvent(TrackEvent heldEvent, TrackEvent networkChangedEvent)
    {
        heldEvent.networkStatus = networkChangedEvent.networkStatus;

        // Only the first event type decides whether folio orientation rules apply; an empty type
        // list throws IndexOutOfBoundsException.
        TrackEventType eventType = heldEvent.eventTypes.get(0);
        if (TrackEventType.isFolioRelatedEvent(eventType)) {
            heldEvent.orientation = getOrientationForFolio(heldEvent.folioSupportedOrientations, networkChangedEvent.orientation);
        } else {
            heldEvent.orientation = networkChangedEvent.orientation;
        }
    }

    /**
     * Stack title is preferred over stack id, and neither is added without a folio name. For
     * example, name "Article View", folio "Issue 1" and stack id "s5" give "Article View | Issue 1
     * | s5".
     */
    public static String getOmniturePageName(TrackEvent event)
    {
        String pageName = event.getName();

        if (!Strings.isNullOrEmpty(event.folioName)) {
            pageName += " | " + event.folioName;

            if (!Strings.isNullOrEmpty(event.stackTitle)) {
                pageName += " | " + event.stackTitle;
            } else if (!Strings.isNullOrEmpty(event.stackId)) {
                pageName += " | " + event.stackId;
            }
        }
        return pageName;
    }

    public static String getEventContext(TrackEvent event)
    {
        String eventContext = null;

        // use the original event to create event context
        TrackEventType eventType = event.eventTypes.get(0);

        String eventName = eventType.getShortEventName();
        if (eventName != null && eventName.length() > 0) {
            // Each part is cut to its own UTF-8 byte budget of 10, 27, 25, 3 and 25 bytes. The
            // whole context therefore stays bounded apart from the separators.
            eventContext = trim(eventName, 10);

            if (!Strings.isNullOrEmpty(event.folioName)) {
                eventContext += " | " + trim(event.folioName, 27);

                boolean hasStack = false;
                if (!Strings.isNullOrEmpty(event.stackTitle)) {
                    eventContext += " | " + trim(event.stackTitle, 25);
                    hasStack = true;

                } else if (!Strings.isNullOrEmpty(event.stackId)) {
                    eventContext += " | " + trim(event.stackId, 25);
                    hasStack = true;
                }

                // Screen and overlay parts are only added after a stack part, so they never follow
                // a bare folio name.
                if (hasStack) {
                    if (!Strings.isNullOrEmpty(event.screenId))
                        eventContext += " | " + trim(event.screenId, 3);

                    if (!Strings.isNullOrEmpty(event.overlayName))
                        eventContext += " | " + trim(event.overlayName, 25);
                }
            }
        }
        // Null when the first event type has no short name.
        return eventContext;
    }

    // Shortens text so that its UTF-8 encoding fits within the given number of bytes
    private static String trim(String text, int byteLimit)
    {
        try {
            byte[] textArray = text.getBytes("UTF-8");

            if (textArray.length > byteLimit) {
                // Ensure we don't chop multi-byte characters
                int nextUtf8CharSize;
                // index counts UTF-8 bytes consumed, while lastValidIndex counts Java chars kept.
                // The two differ for multi-byte characters.
                int index = 0;
                int lastValidIndex = 0;
                do {
                    // The lead byte's high bits give the character's byte length: 0xxxxxxx is 1,
                    // 110xxxxx is 2, 1110xxxx is 3, and anything else is taken as 4.
                    if ((textArray[index] & 0x80) == 0) {
                        nextUtf8CharSize = 1;
                        index = index + nextUtf8CharSize;
                    } else if ((textArray[index] & 0xE0) == 0xC0) {
                        nextUtf8CharSize = 2;
                        index = index + nextUtf8CharSize;
                    } else if ((textArray[index] & 0xF0) == 0xE0) {
                        nextUtf8CharSize = 3;
                        index = index + nextUtf8CharSize;
                    } else {
                        nextUtf8CharSize = 4;
                        index = index + nextUtf8CharSize;
                    }

                    // The loop stops as soon as a whole character would pass the limit. Because
                    // the text is known to be longer than the limit, this always happens before
                    // index runs off the array. For "Café" with limit 4, "é" would reach byte 5,
                    // so the result is "Caf".
                    if (index > byteLimit)
                        break;
                    else // a 4-byte character is two Java chars
                        lastValidIndex += (nextUtf8CharSize == 4) ? 2 : 1;
                } while (true);

                return text.substring(0, lastValidIndex);
            }

            return text;
        } catch (UnsupportedEncodingException ex) {
            // Every Java platform must support UTF-8, so this branch only guards the checked
            // exception.
            return "";
        }
    }

    public static boolean isPersistedData(int data)
    {
        // True only for the seven listed values; any other int, including 0 or a negative, gives
        // false.
        return data == 2 ||
                data == 30 ||
                data == 18 ||
                data == 3 ||
                data == 33 ||
                data == 42 ||
                data == 25;
    }

}
