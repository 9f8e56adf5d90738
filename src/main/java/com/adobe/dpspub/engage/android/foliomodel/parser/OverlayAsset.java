package com.adobe.dpspub.engage.android.foliomodel.parser;

import com.adobe.dpspub.engage.android.foliomodel.Dimension;

/**
 * type defaults to RASTER, so non-ModalCarousel assets need not set it. id, source, size and tag
 * start null, and isLandscape starts false.
 */
class OverlayAsset {
    /**
     * Unique asset ID. Required for ModalCarousel overlays, null for non-ModalCarousel overlays
     */
    public String id;

    /** Asset source. Always relative to article folder */
    public String source;

    /** Specified size of asset. Can be null if nothing is specified in the XML */
    public Dimension size;

    /** If it's an orientation-specific asset, whether it's the portrait or landscape rendition */
    public boolean isLandscape;

    /** Type of asset. Only used for ModalCarousel overlays */
    public AssetType type = AssetType.RASTER;

    /**
     * ModalCarousel assets may include a tag. This is a value that can be specified by a ComponentControl.
     * Null if no tag is defined
     */
    public String tag;

}
