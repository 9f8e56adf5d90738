package com.adobe.dpspub.engage.android.foliomodel.parser;

import android.net.Uri;

import com.adobe.dpspub.engage.android.foliomodel.Dimension;

/**
 * Package-private holder filled in field by field. type, source and size start null, while
 * includesOverlays and paginated start false.
 */
class AssetRendition {
    /** Asset rendition type */
    public AssetType type;

    /**
     * Source of rendition. This may be a URL either outside of or within the article folder
     */
    public Uri source;

    /** Specified size of asset. Can be null if nothing is specified in the XML */
    public Dimension size;

    /** If something else already rendered the overlays into the image */
    public boolean includesOverlays = false;

    /**
     * True if the source PDF has multiple pages (specified for PDF sources only).
     */
    public boolean paginated = false;
}
