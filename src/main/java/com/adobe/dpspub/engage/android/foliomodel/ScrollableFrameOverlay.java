package com.adobe.dpspub.engage.android.foliomodel;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * The data model for a scrollable frame element on the page.
 * <p>
 * A ScrollableFrameOverlay frames a scrollable viewport onto an otherwise larger body of content;
 * this viewport itself contains child overlays.
 * <p>
 */
public class ScrollableFrameOverlay extends BindableOverlay {
    public boolean showScrollIndicators = true;
    /**
     * Both scroll directions are off by default, so scrolling must be enabled explicitly.
     */
    public boolean allowVerticalScroll = false;
    public boolean allowHorizontalScroll = false;
    public Rect portraitScrollableBounds = null;
    public Rect landscapeScrollableBounds = null;
    /**
     * A list of the child overlays that are available in portrait mode.
     * <p>
     * The above list of child overlays are defined w.r.t. the viewing area.
     * That is, a given child's bounds may fall outside of the parent overlay's
     * bounds (and thus be scrollable into view).
     */
    public final List<Overlay> portraitChildren;
    /**
     * Follows the same rules as portraitChildren: the list is final, starts empty, and a child's
     * bounds may fall outside the frame.
     */
    public final List<Overlay> landscapeChildren;
    /**
     * Nothing in this class builds or refreshes these grids; they stay null until assigned and do
     * not track changes to the child lists.
     */
    public Overlay[][][] portraitOverlayChunkGrid = null;
    public Overlay[][][] landscapeOverlayChunkGrid = null;

    public ScrollableFrameOverlay(String id) {
        super(id);
        this.portraitChildren = new ArrayList<Overlay>();
        this.landscapeChildren = new ArrayList<Overlay>();
    }
}
