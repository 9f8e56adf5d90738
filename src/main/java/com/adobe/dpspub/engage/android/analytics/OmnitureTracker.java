/*
 * Routes each tracked event by its first event type. Activity and opt-in events go to the app
 * start and close monitor. Overlay starts and stops go to the monitor for the overlay's type.
 * Video events pass through the video monitor's updateEventFromStart. Monitors can hand events
 * back into onDispatch, so one incoming event may lead to a second pass through it. Events whose
 * type has no short name, or whose key is event0, stop after this routing. Every other event is
 * flattened by sendHit into an ordered map of named string variables, with empty values dropped,
 * and sent.
 */
package com.adobe.dpspub.engage.android.analytics;

import com.adobe.dpspub.engage.android.analytics.overlays.monitors.AudioOverlayMonitor;
import com.adobe.dpspub.engage.android.analytics.overlays.monitors.OverlayStopMonitor;
import com.adobe.dpspub.engage.android.analytics.overlays.monitors.VideoOverlayMonitor;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.foliomodel.parser.OverlayType;
import com.adobe.dpspub.engage.android.signal.Signal;
import com.example.analytics.AnalyticsCollector;
import com.google.common.base.Strings;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reports the TrackerService's events to the analytics collection service: each event that is not
 * a helper event becomes one hit to event.trackerServer under event.reportSuiteId. It runs on the
 * tracker thread. It also turns the activity helper events into app start, install and close
 * events (AnalyticsAppStartCloseMonitor), and sends one stop per started overlay, with the
 * properties of its start (the overlay monitors).
 */
@Singleton
public class OmnitureTracker implements Signal.Handler<TrackEvent> {

    /**
     * Injected, and given this tracker as its handler in the constructor.
     */
    private final AnalyticsAppStartCloseMonitor _appStartCloseMonitor;
    /**
     * Serves every overlay type other than audio and video, including a null type.
     */
    private final OverlayStopMonitor _overlayMonitor;
    private final AudioOverlayMonitor _audioOverlayMonitor;
    private final VideoOverlayMonitor _videoOverlayMonitor;

    @Inject
    public OmnitureTracker(AnalyticsAppStartCloseMonitor appStartCloseMonitor) {
        _appStartCloseMonitor = appStartCloseMonitor;
        // The monitors hand the events they make back to onDispatch.
        _appStartCloseMonitor.initWithHandler(this);
        _overlayMonitor = new OverlayStopMonitor(this);
        _audioOverlayMonitor = new AudioOverlayMonitor(this);
        _videoOverlayMonitor = new VideoOverlayMonitor(this);
    }

    @Override
    public void onDispatch(TrackEvent event) {
        // Only the first type decides the routing and whether a hit goes out, so eventTypes must
        // hold at least one entry; get(0) on an empty list throws.
        TrackEventType eventType = event.eventTypes.get(0);

        switch (eventType) {
            case ANALYTICS_ENABLED:
                // Carries the activity on screen, whose own start was not tracked before the
                // opt-in.
            case ACTIVITY_START:
                _appStartCloseMonitor.monitorActivityStarted(event);
                break;
            case ACTIVITY_STOP:
                _appStartCloseMonitor.monitorActivityStopped(event);
                break;
            case FOLIO_OVERLAY_START:
                // The start goes to the same monitor that getOverlayMonitor later picks for the
                // matching stop, so that monitor can pair them by overlay name.
                getOverlayMonitor(event.overlayType).monitorOverlayStarted(event);
                break;
            case FOLIO_OVERLAY_STOP:
                OverlayStopMonitor overlayMonitor = getOverlayMonitor(event.overlayType);
                // When the monitor says the stop may be sent, this falls through to the helper
                // check and the stop is reported as it came in; otherwise the return skips the
                // hit.
                if (!overlayMonitor.shouldSendOverlayStop(event.overlayName)) {
                    // The monitor dispatches the stop again, built from the overlay's start, and
                    // drops stops of overlays that were not started.
                    overlayMonitor.monitorOverlayStopped(event);
                    return;
                }
                break;
            // Video events get no start or stop pairing here; they only pass through
            // updateEventFromStart and are then reported like any other event.
            case FOLIO_VIDEO_START:
            case FOLIO_VIDEO_PAUSE:
            case FOLIO_VIDEO_RESUME:
            case FOLIO_VIDEO_STOP:
                _videoOverlayMonitor.updateEventFromStart(event);
                break;
            default:
                break;
        }

        // Helper events only feed the monitors above; they have no event of their own to report.
        if (eventType.getShortEventName() == null || eventType.getKey().equals("event0")) {
            return;
        }
        // Reached only by reportable events, including a stop that a monitor dispatched back into
        // onDispatch.
        sendHit(event);
    }

    /**
     * The choice must be the same for a start and its stop, because each monitor only knows the
     * overlays it was given.
     */
    private OverlayStopMonitor getOverlayMonitor(OverlayType overlayType) {
        if (overlayType == OverlayType.AUDIO) {
            return _audioOverlayMonitor;
        } else if (overlayType == OverlayType.VIDEO) {
            return _videoOverlayMonitor;
        }
        return _overlayMonitor;
    }

    private void sendHit(TrackEvent event) {
        // A LinkedHashMap iterates in insertion order, so the variables come out in the order they
        // are put below.
        Map<String, String> variables = new LinkedHashMap<String, String>();
        put(variables, "pageName", AnalyticsEventHelper.getOmniturePageName(event));
        put(variables, "events", event.getEventsString());
        put(variables, "products", AnalyticsEventHelper.getProductsString(event));
        put(variables, "eventContext", AnalyticsEventHelper.getEventContext(event));
        put(variables, "visitorId", event.visitorId);
        put(variables, "charSet", event.charSet);
        put(variables, "currencyCode", event.currencyCode);

        put(variables, "publicationId", event.publicationId);
        put(variables, "segmentId", event.segmentId);
        put(variables, "viewerVersion", event.viewerVersion);
        put(variables, "applicationVersion", event.applicationVersion);
        put(variables, "osVersion", event.osVersion);
        put(variables, "orientation", event.orientation);
        put(variables, "networkStatus", event.networkStatus);
        put(variables, "marketplace", event.marketplace);
        put(variables, "distributionChannel", event.distributionChannel);
        put(variables, "viewerType", event.viewerType);

        put(variables, "folioFulfillmentId", event.folioFulfillmentId);
        put(variables, "folioName", event.folioName);
        put(variables, "stackId", event.stackId);
        put(variables, "stackTitle", event.stackTitle);
        put(variables, "adTitle", event.adTitle);
        put(variables, "screenId", event.screenId);
        put(variables, "contentType", event.contentType);
        put(variables, "overlayName", event.overlayName);
        put(variables, "overlayType", event.overlayType);
        put(variables, "triggeringOverlayId", event.triggeringOverlayId);
        put(variables, "triggeringOverlayType", event.triggeringOverlayType);
        put(variables, "engagementType", event.engagementType);

        put(variables, "purchaseType", event.purchaseType);
        put(variables, "subscriberId", event.subscriberId);
        put(variables, "subscriberType", event.subscriberType);
        put(variables, "broker", event.broker);
        put(variables, "errorType", event.errorType);
        put(variables, "downloadState", event.downloadState);
        put(variables, "downloadSource", event.downloadSource);
        put(variables, "sharingMode", event.sharingMode);
        put(variables, "url", event.url);
        put(variables, "urlDestination", event.urlDestination);
        put(variables, "startupSource", event.startupSource);
        put(variables, "pushNotificationId", event.pushNotificationId);
        put(variables, "pushNotificationType", event.pushNotificationType);

        // A negative videoTimePlayed is left out, while 0 is sent as "0".
        if (event.videoName != null) {
            put(variables, "videoName", event.videoName);
            put(variables, "videoLength", event.videoLength);
            put(variables, "videoOffset", event.videoOffset);
            if (event.videoTimePlayed >= 0) {
                put(variables, "videoTimePlayed", event.videoTimePlayed);
            }
        }

        // The custom variables are eVar24 to eVar33 (TrackerService.trackFolioPurchaseExtra).
        String[] customs = {event.custom1, event.custom2, event.custom3, event.custom4, event.custom5,
                event.custom6, event.custom7, event.custom8, event.custom9, event.custom10};
        // For example i = 2 takes custom3 and names it eVar26.
        for (int i = 0; i < customs.length; i++) {
            put(variables, "eVar" + (24 + i), customs[i]);
        }

        DpsLog.d(DpsLogCategory.ANALYTICS, "Sending %s to %s [%s]", event.getName(), event.trackerServer, event.reportSuiteId);
        // Server and report suite come from the event itself, so different events may go to
        // different destinations.
        AnalyticsCollector.send(event.trackerServer, event.reportSuiteId, variables);
    }

    /**
     * Leaves out values that are null or whose text is empty.
     */
    private static void put(Map<String, String> variables, String name, Object value) {
        // Any object is sent as its toString text, so an enum value becomes its constant name and
        // a number its decimal text.
        String text = (value != null) ? value.toString() : null;
        // Only null and "" are skipped; text made only of spaces is still sent.
        if (!Strings.isNullOrEmpty(text)) {
            variables.put(name, text);
        }
    }
}
