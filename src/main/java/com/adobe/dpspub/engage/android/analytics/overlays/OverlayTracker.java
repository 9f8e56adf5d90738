/*
 * Reports an overlay's view, start and stop to TrackerService, tagging each report with the
 * overlay id, its type, the article index and the screen the overlay sits on. Trackers can be
 * chained through setParent. A user-initiated start climbs the parent chain, so each ancestor also
 * reports a user-initiated start naming the inner overlay that caused it. setOwnTrackingEnabled
 * silences a tracker's own start and stop reports but still forwards starts to its parents.
 */
package com.adobe.dpspub.engage.android.analytics.overlays;

import android.graphics.Rect;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.analytics.EngagementType;
import com.adobe.dpspub.engage.android.analytics.TrackerService;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.foliomodel.Dimension;
import com.adobe.dpspub.engage.android.foliomodel.LayoutType;
import com.adobe.dpspub.engage.android.foliomodel.Overlay;
import com.adobe.dpspub.engage.android.foliomodel.parser.OverlayType;
import com.adobe.dpspub.engage.android.folioview.controller.FolioViewUtils;
import com.adobe.dpspub.engage.android.model.Article;

import javax.inject.Inject;

public class OverlayTracker {

    protected String _overlayName;
    protected OverlayType _overlayType;
    protected int _stackIndex;
    protected int _screenIndex;

    @Inject
    FolioViewUtils _folioViewUtils;
    @Inject
    protected TrackerService _trackerService;

    protected OverlayTracker _parent;

    protected boolean _ownTrackingEnabled;

    public OverlayTracker(Overlay overlayModel, Article currentArticle, OverlayType type) {
        _overlayName = overlayModel.id;
        _overlayType = type;
        _ownTrackingEnabled = true;

        _stackIndex = currentArticle.getIndex();
        // Must come before computeScreenIndex, which uses the injected _folioViewUtils.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _screenIndex = computeScreenIndex(overlayModel, currentArticle);
    }

    /**
     * Returns the screen of the article that holds the overlay's center. It is 0 when the article
     * smooth-scrolls and -1 when the bounds are unknown. Otherwise it is the center divided by one
     * screen's height for a vertical layout, or by its width. For example, centerY 2500 with a
     * height of 1024 gives screen 2.
     */
    protected int computeScreenIndex(Overlay overlayModel, Article currentArticle) {
        int result = 0;

        if (!_folioViewUtils.isCurrentArticleSmoothscrolling(currentArticle)) {
            Rect overlayBounds = _folioViewUtils.getCurrentOverlayBounds(overlayModel, currentArticle) ;
            Dimension dims = _folioViewUtils.getCurrentFolioDimensions(currentArticle.getFolio());

            if (overlayBounds == null) {
                DpsLog.w(DpsLogCategory.ANALYTICS, "overlayBounds is null");
                result = -1;
            } else if (_folioViewUtils.getCurrentArticleLayoutPolicy(currentArticle) == LayoutType.VERTICAL) {
                result = overlayBounds.centerY() / dims.height;
            } else {
                result = overlayBounds.centerX() / dims.width;
            }
        }
        return result;
    }

    public void trackView() {
        _trackerService.trackFolioOverlayView(_overlayName, _overlayType, _stackIndex, _screenIndex);
    }

    /**
     * Reports a user-initiated start credited to the inner overlay, then repeats up the chain, so
     * the same inner id and type reach the top.
     */
    protected void trackUserInitiatedStartTriggeredByInnerOverlay(String innerOverlayId, OverlayType innerOverlayType) {
        doOwnTrackStart(false, innerOverlayId, innerOverlayType);
        if (_parent != null) {
            _parent.trackUserInitiatedStartTriggeredByInnerOverlay(innerOverlayId, innerOverlayType);
        }
    }

    public void trackStart(boolean autoPlay) {
        doOwnTrackStart(autoPlay, null, null);
        // Only user-initiated starts climb the chain; an autoplaying inner overlay does not mark
        // its parents as started.
        if (_parent != null && !autoPlay) {
            _parent.trackUserInitiatedStartTriggeredByInnerOverlay(_overlayName, _overlayType);
        }
    }

    protected void doOwnTrackStart(boolean autoPlay, String inducingOverlayId, OverlayType inducingOverlayType) {
        if (_ownTrackingEnabled) {
            _trackerService.trackFolioOverlayStarted(_overlayName, _overlayType, _stackIndex, _screenIndex, autoPlay ? EngagementType.AUTO_STARTED : EngagementType.USER_INITIATED, inducingOverlayId, inducingOverlayType);
        }
    }

    public void trackStop() {
        if (_ownTrackingEnabled) {
            _trackerService.trackFolioOverlayStopped ( _overlayName, _overlayType);
        }
    }

    public void setParent(OverlayTracker parent) {
        _parent = parent;
    }

    public void setOwnTrackingEnabled(boolean value) {
        _ownTrackingEnabled = value;
    }

}
