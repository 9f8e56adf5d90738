package com.adobe.dpspub.engage.android.library.preview;

import com.adobe.dpspub.engage.android.foliomodel.Dimension;
import com.adobe.dpspub.engage.android.model.Folio;
import com.adobe.dpspub.engage.android.model.Orientation;
import com.google.common.base.Objects;

/**
 * Names one preview image: a folio's library preview in one orientation, at one size. A height of
 * 0 means the height follows the image's aspect ratio at the given width. Equal descriptors (same
 * folio id, orientation and dimensions) share one load.
 */
public class PreviewDescriptor {

    public final Folio folio;
    public final Orientation orientation;
    public final Dimension dimensions;

    public PreviewDescriptor(Folio folio, Orientation orientation, Dimension dimensions) {
        this.folio = folio;
        this.orientation = orientation;
        this.dimensions = dimensions;
    }

    /**
     * The folio's current preview version for this orientation; a cached preview of another
     * version is stale.
     */
    int getPreviewVersion() {
        return orientation == Orientation.LANDSCAPE ? folio.getLandscapePreviewVersion() : folio.getPortraitPreviewVersion();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PreviewDescriptor)) {
            return false;
        }
        PreviewDescriptor other = (PreviewDescriptor) o;
        return Objects.equal(folio.getId(), other.folio.getId())
                && orientation == other.orientation
                && Objects.equal(dimensions, other.dimensions);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(folio.getId(), orientation, dimensions);
    }

    @Override
    public String toString() {
        return "PreviewDescriptor[" + folio.getId() + ", " + orientation + ", " + dimensions + "]";
    }
}
