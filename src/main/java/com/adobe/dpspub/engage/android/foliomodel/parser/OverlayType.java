/*
 * Converts between overlay type words and constants. Most words are the lowercase type name, but
 * IMAGE_SEQUENCE uses "360" and SCROLLABLE_FRAME's word contains a space.
 */
package com.adobe.dpspub.engage.android.foliomodel.parser;

public enum OverlayType {
    AD("ad"),
    APPLICATION("application"),
    AUDIO("audio"),
    BUTTON("button"),
    CONTAINER("container"),
    HYPERLINK("hyperlink"),
    IMAGE("image"),
    IMAGE_PAN("imagepan"),
    IMAGE_SEQUENCE("360"),
    PANORAMA("panorama"),	
    SCROLLABLE_FRAME("scrollable frame"),
    SLIDESHOW("slideshow"),
    VIDEO("video"),
    WEBVIEW("webview"),
    ;

    private String _name;

    private OverlayType(String name) {
        _name = name;
    }

    @Override
    public String toString() {
        return _name;
    }

    public static OverlayType fromString(String name) {
        if (name != null) {
            for (OverlayType t : values()) {
                // Matching uses equals, so it is exact and case-sensitive; null or unknown names
                // throw IllegalArgumentException.
                if (name.equals(t.toString())) {
                    return t;
                }
            }    
        }
	    
    	throw new IllegalArgumentException("Unknown overlay type");
    	
    }
}
