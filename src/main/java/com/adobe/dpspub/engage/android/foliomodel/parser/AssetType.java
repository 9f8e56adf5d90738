/*
 * Converts between asset type words and constants; HTML's word is "web", not "html".
 */
package com.adobe.dpspub.engage.android.foliomodel.parser;

enum AssetType {
    RASTER("raster"),
    PDF("pdf"),
    HTML("web");

    private String _name;

    private AssetType(String name) {
        _name = name;
    }

    @Override
    public String toString() {
        return _name;
    }

    static AssetType fromString(String name) {
        for (AssetType t : values()) {
            // Matching ignores case, so "PDF" finds PDF, but a null name fails here with
            // NullPointerException.
            if (name.equalsIgnoreCase(t.toString())) {
                return t;
            }
        }
        throw new IllegalArgumentException("Unknown asset type");
    }
}
