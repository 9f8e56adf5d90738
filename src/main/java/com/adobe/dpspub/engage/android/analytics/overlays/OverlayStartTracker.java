/*
 * Wraps OverlayTracker so that start and stop reports alternate. A start is passed on only when no
 * start is outstanding, and a stop only after a start was passed on. One flag records this, and
 * callers can also read or reset it directly.
 */
package com.adobe.dpspub.engage.android.analytics.overlays;

import com.adobe.dpspub.engage.android.foliomodel.Overlay;
import com.adobe.dpspub.engage.android.foliomodel.parser.OverlayType;
import com.adobe.dpspub.engage.android.model.Article;

public class OverlayStartTracker extends OverlayTracker {
    private boolean _isStartAlreadyTracked;

    public OverlayStartTracker(Overlay overlay, Article article, OverlayType type) {
        super(overlay, article, type);
    }

    @Override
    public void trackStart(boolean autoPlay) {
        if (!_isStartAlreadyTracked) {
            _isStartAlreadyTracked = true;
            super.trackStart(autoPlay);
        }
    }

    @Override
    public void trackStop() {
        if (_isStartAlreadyTracked) {
            _isStartAlreadyTracked = false;
            super.trackStop();
        }
    }

    public boolean isStartAlreadyTracked() {
        return _isStartAlreadyTracked;
    }

    /**
     * Setting this skips the guards: setting true makes the next trackStart report nothing, and
     * setting false makes the next trackStop report nothing.
     */
    public void setStartAlreadyTracked(boolean value) {
        _isStartAlreadyTracked = value;
    }
}
