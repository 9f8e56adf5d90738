package com.adobe.dpspub.engage.android.analytics.overlays;

import com.adobe.dpspub.engage.android.foliomodel.Overlay;
import com.adobe.dpspub.engage.android.foliomodel.parser.OverlayType;
import com.adobe.dpspub.engage.android.model.Article;

public class VideoOverlayTracker extends OverlayTracker {
    /**
     * Video start is sent once per play session; only trackVideoStop re-arms it, while pause and
     * resume leave it alone.
     */
    private boolean _shouldSendVideoStart;

    public VideoOverlayTracker(Overlay overlayModel, Article currentArticle) {
        super(overlayModel, currentArticle, OverlayType.VIDEO);
        _shouldSendVideoStart = true;
    }

    /**
     * Unlike trackStart and trackStop, the video events here ignore setOwnTrackingEnabled.
     */
    public void trackVideoStart(int time, int duration) {
        if (_shouldSendVideoStart) {
            _shouldSendVideoStart = false;
            _trackerService.trackFolioVideoOverlayStarted(_overlayName, _stackIndex, _screenIndex, time, duration);
        }
    }

    /**
     * Always sends, even with no start before it, and re-arms the next start.
     */
    public void trackVideoStop(int time) {
        _shouldSendVideoStart = true;
        _trackerService.trackFolioVideoOverlayStopped(_overlayName, _stackIndex, _screenIndex, time);
    }

    public void trackVideoPause(int time) {
        _trackerService.trackFolioVideoOverlayPaused (_overlayName, _stackIndex, _screenIndex, time);
    }

    public void trackVideoResume(int time) {
        _trackerService.trackFolioVideoOverlayResumed (_overlayName, _stackIndex, _screenIndex, time);
    }
}
