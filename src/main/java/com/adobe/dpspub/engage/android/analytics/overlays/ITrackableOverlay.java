/*
 * Lets an overlay hand out the OverlayTracker that records its analytics.
 */
package com.adobe.dpspub.engage.android.analytics.overlays;

public interface ITrackableOverlay {
    OverlayTracker getTracker();
}
