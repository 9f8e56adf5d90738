/*
 * Builds track events by hand, dispatches them to the tracker and reads back what reached the
 * analytics collector. Reads are always relative to the hit count taken in setUp, because the
 * collector's list outlives each test. Other checks cover the price helpers and the pairing of
 * overlay stops with starts.
 */
package com.adobe.dpspub.engage.android.analytics;

import android.app.Application;

import com.adobe.dpspub.engage.android.foliomodel.parser.OverlayType;
import com.example.analytics.AnalyticsCollector;

import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.*;

/**
 * The hits OmnitureTracker hands to the collection-service stand-in (stubs/analytics). The tracker
 * needs no application graph, so a plain Application hosts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OmnitureTrackerTest {

    private OmnitureTracker _tracker;
    private int _hitsBefore;

    @Before
    public void setUp() {
        // A new tracker for each test, so overlay start state from one test never carries into the
        // next.
        _tracker = new OmnitureTracker(new AnalyticsAppStartCloseMonitor());
        _hitsBefore = AnalyticsCollector.getHits().size();
    }

    @Test
    public void aPurchaseBecomesOneHitWithPageNameEventsAndProducts() {
        // The event helper fills in the tracking server, report suite and visitor id; the fields
        // below add the purchase.
        TrackEvent event = event(TrackEventType.FOLIO_PURCHASE_COMPLETE);
        event.purchaseType = PurchaseType.SINGLE;
        event.productId = "com.example.sampleweekly.issue02";
        event.marketplace = AnalyticsMarketPlace.ANDROID_STORE;
        event.price = "1.99";
        event.folioName = "Sample Weekly";

        _tracker.onDispatch(event);

        List<AnalyticsCollector.Hit> hits = newHits();
        assertEquals(1, hits.size());
        AnalyticsCollector.Hit hit = hits.get(0);
        assertEquals("dps.sc.omtrdc.net", hit.trackingServer);
        assertEquals("adp.sj.sec,test", hit.reportSuiteId);
        assertEquals("Issue Purchase Completed | Sample Weekly", hit.variables.get("pageName"));
        // A completed purchase becomes event7 together with purchase.
        assertEquals("event7,purchase", hit.variables.get("events"));
        // Purchase type, product id with the marketplace suffix, quantity 1 and price, joined by
        // semicolons.
        assertEquals("single;com.example.sampleweekly.issue02.androidStore;1;1.99", hit.variables.get("products"));
        // An abbreviated event type leads the context, joined to the folio name by " | ".
        assertEquals("PurComplet | Sample Weekly", hit.variables.get("eventContext"));
    }

    @Test
    public void theEventContextCutsNamesAtWholeCharactersWithinTheirByteBudgets() {
        TrackEvent event = event(TrackEventType.FOLIO_PURCHASE_COMPLETE);
        event.folioName = "Numéro spécial : Été à Zürich";
        event.stackTitle = "Les plages \uD83C\uDF1E et les îles du Sud";

        _tracker.onDispatch(event);

        // Each name is cut within its byte budget without splitting a character. The folio name
        // stops after "Été à", and the stack title keeps the two-unit sun emoji whole and ends at
        // "î".
        assertEquals("PurComplet | Numéro spécial : Été à | Les plages \uD83C\uDF1E et les î",
                newHits().get(0).variables.get("eventContext"));
    }

    @Test
    public void pricesAreSentWithAPeriodAndWithoutGroupingWhateverTheLocale() {
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma, so this shows the micros conversion
        // ignores the default locale; finally restores it for other tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            // 1990000 micros divided by one million gives 1.99.
            assertEquals("1.99", AnalyticsEventHelper.getPriceFromPriceAmountMicros("1990000"));
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("1200.00", AnalyticsEventHelper.getPriceFromFormattedPrice("$1,200.00"));
        // Here the period is read as grouping and the comma as the decimal mark, giving 1234.56;
        // "€4,99" likewise gives 4.99.
        assertEquals("1234.56", AnalyticsEventHelper.getPriceFromFormattedPrice("1.234,56 €"));
        assertEquals("4.99", AnalyticsEventHelper.getPriceFromFormattedPrice("€4,99"));
    }

    @Test
    public void helperEventsAreNotSent() {
        // A download pause is a helper event and produces no hit.
        _tracker.onDispatch(event(TrackEventType.FOLIO_DOWNLOAD_PAUSE));
        assertTrue(newHits().isEmpty());
    }

    @Test
    public void anOverlayStopIsSentOncePerStart() {
        _tracker.onDispatch(overlayEvent(TrackEventType.FOLIO_OVERLAY_START));
        _tracker.onDispatch(overlayEvent(TrackEventType.FOLIO_OVERLAY_STOP));
        // The second stop has no start to match and is dropped. That leaves two hits: the start as
        // event15 and the stop as event16, carrying the overlay name.
        _tracker.onDispatch(overlayEvent(TrackEventType.FOLIO_OVERLAY_STOP));

        List<AnalyticsCollector.Hit> hits = newHits();
        assertEquals(2, hits.size());
        assertEquals("event15", hits.get(0).variables.get("events"));
        assertEquals("event16", hits.get(1).variables.get("events"));
        assertEquals("button1", hits.get(1).variables.get("overlayName"));
    }

    private static TrackEvent event(TrackEventType type) {
        TrackEvent event = new TrackEvent(type);
        event.trackerServer = "dps.sc.omtrdc.net";
        event.reportSuiteId = "adp.sj.sec,test";
        event.visitorId = "visitor";
        return event;
    }

    private static TrackEvent overlayEvent(TrackEventType type) {
        TrackEvent event = event(type);
        event.overlayName = "button1";
        event.overlayType = OverlayType.BUTTON;
        return event;
    }

    private List<AnalyticsCollector.Hit> newHits() {
        List<AnalyticsCollector.Hit> hits = AnalyticsCollector.getHits();
        return hits.subList(_hitsBefore, hits.size());
    }
}
