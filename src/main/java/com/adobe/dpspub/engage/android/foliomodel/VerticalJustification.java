/*
 * Converts between the lowercase words "top", "bottom" and "center" and enum constants, with
 * toString returning the word and fromString doing the reverse lookup.
 */
package com.adobe.dpspub.engage.android.foliomodel;

public enum VerticalJustification {
    TOP("top"),
    BOTTOM("bottom"),
    CENTER("center"),
    ;

    private String _name;

    private VerticalJustification(String name) {
        _name = name;
    }

    @Override
    public String toString() {
        return _name;
    }

    public static VerticalJustification fromString(CharSequence name) {
        if (name != null) {
            for (VerticalJustification v : values()) {
                // Matching is exact and case-sensitive, so null, "Top" or any unlisted text throws
                // IllegalArgumentException.
                if (v.toString().contentEquals(name)) {
                    return v;
                }
            }
        }
        throw new IllegalArgumentException("Unknown justification value");
    }
}
