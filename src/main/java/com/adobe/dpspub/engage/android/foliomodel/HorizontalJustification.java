/*
 * Horizontal alignment values, each tied to the lowercase string used in parsed data and returned
 * by toString.
 */
package com.adobe.dpspub.engage.android.foliomodel;

public enum HorizontalJustification {
    LEFT("left"), RIGHT("right"), CENTER("center");
    
    private String _name;
    private HorizontalJustification(String name) { _name = name; }
    public String toString() { return _name; }
    
    /**
     * Matches case-sensitively with contentEquals, so any CharSequence works; "Left", unknown text
     * or null all throw IllegalArgumentException instead of returning null.
     */
    public static HorizontalJustification fromString(CharSequence name) {
        HorizontalJustification h = null;
        if (name != null) {
            for (HorizontalJustification current : HorizontalJustification.values()) {
                if (current.toString().contentEquals(name)) {
                    h = current;
                    break;
                }
            }
        }
        if (h == null)
            throw new IllegalArgumentException("Unknown justification value");
        return h;
    }
}
