/*
 * Page layout directions, each paired with the lowercase string returned by toString.
 */
package com.adobe.dpspub.engage.android.foliomodel;

public enum LayoutType {
    VERTICAL("vertical"), HORIZONTAL("horizontal");

    private String _name;
    private LayoutType(String name) { _name = name; }
    public String toString() { return _name; }

    /**
     * Unlike HorizontalJustification, this compare ignores case, so "Vertical" maps to VERTICAL;
     * null or any other text throws IllegalArgumentException.
     */
    public static LayoutType fromString(String name) {
        LayoutType h = null;
        if (name != null) {
            for (LayoutType current : LayoutType.values()) {
                if (name.equalsIgnoreCase(current.toString())) {
                    h = current;
                    break;
                }
            }
        }
        if (h == null)
            throw new IllegalArgumentException("Unknown layout");
        return h;
    }
}
