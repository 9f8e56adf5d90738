/*
 * Keeps the first start event of each overlay, keyed by overlay name, and later reuses that cached
 * event as the overlay's stop event, sent through the handler given at construction. Stops come
 * one at a time from monitorOverlayStopped, or for every monitored overlay at once from
 * dispatchOverlayStoppedEvents. While the handler runs for a stop, shouldSendOverlayStop returns
 * true for that overlay id only, so code reached from the handler can tell the stop comes from
 * this monitor.
 */
package com.adobe.dpspub.engage.android.analytics.overlays.monitors;

import com.adobe.dpspub.engage.android.analytics.AnalyticsEventHelper;
import com.adobe.dpspub.engage.android.analytics.EngagementType;
import com.adobe.dpspub.engage.android.analytics.TrackEvent;
import com.adobe.dpspub.engage.android.analytics.TrackEventType;
import com.adobe.dpspub.engage.android.signal.Signal;

import java.util.HashMap;
import java.util.Map;

public class OverlayStopMonitor {
    protected Signal.Handler<TrackEvent> _handler;
    private String _currentOverlayBeingStopped;
    protected Map<String, TrackEvent> _overlayStartEvents;

    public OverlayStopMonitor(Signal.Handler<TrackEvent> handler) {
        _handler = handler;
        _overlayStartEvents = new HashMap<String, TrackEvent>();
    }

    public boolean isOverlayMonitored(String id) {
        return _overlayStartEvents.containsKey(id);
    }

    public boolean shouldSendOverlayStop(String id) {
        return _currentOverlayBeingStopped != null && _currentOverlayBeingStopped.equals(id);

    }

    public void dispatchOverlayStoppedEvents(TrackEvent trigger) {
        // Copies the keys first because each dispatch removes its entry from the map, which would
        // otherwise break the loop.
        String[] overlayIdList = _overlayStartEvents.keySet().toArray(new String[0]);

        for (String id : overlayIdList) {
            dispatchOverlayStoppedEvent (id, trigger);
        }
    }

    // we monitor the overlay start so that we can avoid duplicate events
    public void monitorOverlayStarted(TrackEvent triggerEvent) {
        // A second start for the same name keeps the first event, so the engagement type and
        // properties come from the earliest start.
        if (!isOverlayMonitored(triggerEvent.overlayName)) {
            _overlayStartEvents.put(triggerEvent.overlayName, triggerEvent);
        }
    }

    // once overlay is stopped, we remove it from being monitored
    public void monitorOverlayStopped(TrackEvent triggerEvent) {
        if (isOverlayMonitored(triggerEvent.overlayName)) {
            dispatchOverlayStoppedEvent(triggerEvent.overlayName, triggerEvent);
        }
    }

    protected void dispatchOverlayStoppedEvent(String overlayId, TrackEvent trigger) {
        TrackEvent cachedStartEvent = _overlayStartEvents.get(overlayId);

        if (cachedStartEvent != null) {
            // we reuse the start event to send the stop
            cachedStartEvent.eventTypes.clear();
            cachedStartEvent.eventTypes.add(TrackEventType.FOLIO_OVERLAY_STOP);

            // update network and orientation if needed
            AnalyticsEventHelper.updateNetworkAndOrientationForCachedEvent(cachedStartEvent, trigger);

            // remove overlay from being monitored before sending stop
            _overlayStartEvents.remove(overlayId);
            // Set only around the synchronous dispatch; a nested stop for another id during the
            // handler call overwrites it and then clears it to null.
            _currentOverlayBeingStopped = overlayId;
            _handler.onDispatch(cachedStartEvent);
            _currentOverlayBeingStopped = null;
        }
    }

    /**
     * Returns null when the overlay has no cached start.
     */
    public EngagementType getEngagementTypeOfTriggeringOverlay(String id) {
        EngagementType result = null;
        TrackEvent cachedEvent = _overlayStartEvents.get(id);

        if (cachedEvent != null) {
            result = cachedEvent.engagementType;
        }

        return result;
    }
}
