/*
 * Extends OverlayStopMonitor so audio overlays also emit AUDIO_STARTED and AUDIO_STOPPED events
 * alongside the generic overlay stop. Each override checks the cached start before calling the
 * superclass, because the superclass changes the map: it adds the start on the way in and removes
 * it on stop.
 */
package com.adobe.dpspub.engage.android.analytics.overlays.monitors;

import com.adobe.dpspub.engage.android.analytics.TrackEvent;
import com.adobe.dpspub.engage.android.analytics.TrackEventType;
import com.adobe.dpspub.engage.android.signal.Signal;

public class AudioOverlayMonitor extends OverlayStopMonitor {
    public AudioOverlayMonitor(Signal.Handler<TrackEvent> handler) {
        super(handler);
    }

    @Override
    public void monitorOverlayStarted(TrackEvent triggerEvent) {
        boolean isOverlayMonitored = isOverlayMonitored(triggerEvent.overlayName);

        super.monitorOverlayStarted(triggerEvent);

        // we need to dispatch event when overlay start if it is not started yet
        if (!isOverlayMonitored) {
            // Sent only for an overlay's first start; a repeated start while it is still monitored
            // sends nothing extra.
            TrackEvent newEvent = TrackEvent.duplicateEventWithAllProperties(triggerEvent, TrackEventType.AUDIO_STARTED);
            _handler.onDispatch(newEvent);
        }
    }

    @Override
    public void dispatchOverlayStoppedEvent(String overlayId, TrackEvent trigger) {
        TrackEvent cachedStartEvent = _overlayStartEvents.get(overlayId);
        boolean isStarted = cachedStartEvent != null;

        super.dispatchOverlayStoppedEvent(overlayId, trigger);

        // we need to dispatch event when overlay stop if it is started
        if (isStarted) {
            // Built from the cached start event, so the audio stop keeps the start's properties.
            TrackEvent newEvent = TrackEvent.duplicateEventWithAllProperties(cachedStartEvent, TrackEventType.AUDIO_STOPPED);
            _handler.onDispatch(newEvent);
        }
    }
}
