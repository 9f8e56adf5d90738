/*
 * Adds video playback reports to OverlayTracker for a VIDEO-typed overlay, sending the playback
 * position (and, on start, the duration) with the overlay id, article index and screen index. A
 * flag lets through only the first trackVideoStart after construction or after each
 * trackVideoStop, so repeated starts with no stop between them send one start event. Pause and
 * resume are reported every time and leave the flag alone.
 */
package com.adobe.dpspub.engage.android.analytics.overlays;

import com.adobe.dpspub.engage.android.foliomodel.Overlay;
import com.adobe.dpspub.engage.android.foliomodel.parser.OverlayType;
import com.adobe.dpspub.engage.android.model.Article;

public class VideoOverlayTracker extends OverlayTracker {
    private boolean _shouldSendVideoStart;

    public VideoOverlayTracker(Overlay overlayModel, Article currentArticle) {
        super(overlayModel, currentArticle, OverlayType.VIDEO);
        _shouldSendVideoStart = true;
    }

    public void trackVideoStart(int duration, int position) {
        if (_shouldSendVideoStart) {
            _shouldSendVideoStart = false;
            _trackerService.trackFolioVideoOverlayStarted(_overlayName, _stackIndex, _screenIndex, duration, position);
        }
    }

    public void trackVideoStop(int position) {
        _shouldSendVideoStart = true;
        _trackerService.trackFolioVideoOverlayStopped(_overlayName, _stackIndex, _screenIndex, position);
    }

    public void trackVideoPause(int position) {
        _trackerService.trackFolioVideoOverlayPaused (_overlayName, _stackIndex, _screenIndex, position);
    }

    public void trackVideoResume(int position) {
        _trackerService.trackFolioVideoOverlayResumed (_overlayName, _stackIndex, _screenIndex, position);
    }
}
