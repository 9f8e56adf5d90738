package com.adobe.dpspub.engage.android.foliomodel.parser;

/**
 * No field is initialized, so all three start null. Nothing here enforces that content is present.
 */
class ContentStackAsset {
    /** Required asset specifying the content (i.e. viewed when zoomed in) */
    public AssetRendition content;

    /** Optional asset specifying a thumbnail, for use in TOC views */
    public AssetRendition thumbnail;

    /** Optional asset specifying a scrubber thumbnail, for use in page scrubber.
     * If not provided, thumbnail will be used. */
    public AssetRendition scrubber;
}
