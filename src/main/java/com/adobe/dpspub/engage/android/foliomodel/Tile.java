package com.adobe.dpspub.engage.android.foliomodel;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * A tile, or rectangular region in content.
 */
public class Tile {
    /** A 0-based index, used for sorting */
    public final int index;

    /** Contents of tile */
    public final Asset content;

    /** Bounds within overall region */
    public final Rect bounds;

    /** Optional thumbnail image asset URL */
    public final Asset browseThumbnail;

    /** Optional scrubber thumbnail image asset URL */
    public final Asset scrubberThumbnail;

    /** Overlays associated with the tile */
    public final List<Overlay> overlays = new ArrayList<Overlay>();

    /**
     * Arguments are stored as given with no null checks. The Rect is kept by reference, so later
     * changes to it show through. overlays starts empty and stays mutable.
     */
    public Tile(int index, Asset content, Rect bounds, Asset browseThumb, Asset scrubberThumb) {
        this.index = index;
        this.content = content;
        this.bounds = bounds;
        this.browseThumbnail = browseThumb;
        this.scrubberThumbnail = scrubberThumb;
    }
}
