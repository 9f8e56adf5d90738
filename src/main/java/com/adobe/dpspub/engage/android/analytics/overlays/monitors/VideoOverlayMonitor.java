/*
 * Builds video overlay events from the start events cached by OverlayStopMonitor.
 * updateEventFromStart copies the engagement type of the overlay's cached start onto another
 * event. getMilestoneVideoEvent turns the cached start itself into a milestone event of the given
 * type. Both need the start to have been recorded first; otherwise the event comes back unchanged,
 * or null is returned and an error logged.
 */
package com.adobe.dpspub.engage.android.analytics.overlays.monitors;

import com.adobe.dpspub.engage.android.analytics.AnalyticsEventHelper;
import com.adobe.dpspub.engage.android.analytics.TrackEvent;
import com.adobe.dpspub.engage.android.analytics.TrackEventType;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.foliomodel.parser.OverlayType;
import com.adobe.dpspub.engage.android.signal.Signal;

public class VideoOverlayMonitor extends OverlayStopMonitor {
    public VideoOverlayMonitor(Signal.Handler<TrackEvent> handler) {
        super(handler);
    }

    public TrackEvent updateEventFromStart(TrackEvent event) {
        if (event.overlayType == OverlayType.VIDEO) {
            if (_overlayStartEvents.containsKey(event.overlayName)) {
                TrackEvent startEvent = _overlayStartEvents.get(event.overlayName);
                event.engagementType = startEvent.engagementType;
            }
        }
        return event;
    }

    public TrackEvent getMilestoneVideoEvent(String overlayId, TrackEventType type) {
        TrackEvent result;
        if (!_overlayStartEvents.containsKey(overlayId)) {
            DpsLog.e(DpsLogCategory.ANALYTICS, "Video-Milestone id: %s not tracked (no start event found)", overlayId);
            result = null;
        } else {
            // The returned object is the cached start itself, so its event types stay the
            // milestone type until a later stop or milestone replaces them.
            result = _overlayStartEvents.get(overlayId);

            // we reuse the start event to send the milestone
            result.eventTypes.clear();
            result.eventTypes.add(type);

            AnalyticsEventHelper.updateNetworkAndOrientationForCachedEvent(result, result);
        }

        return result;
    }
}
