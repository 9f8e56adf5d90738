/*
 * Orientation support levels, each tied to the string used in data, with case-insensitive parsing
 * and a rule for combining two levels.
 */
package com.adobe.dpspub.engage.android.foliomodel;

public enum SupportedOrientations {
    NONE("never"), BOTH("always"), LANDSCAPE_ONLY("landscape"), PORTRAIT_ONLY("portrait");

    private String _name;
    private SupportedOrientations(String name) { _name = name; }
    public String toString() { return _name; }

    /**
     * Case-insensitive: "Always" gives BOTH and "landscape" gives LANDSCAPE_ONLY; null or other
     * text throws IllegalArgumentException.
     */
    public static SupportedOrientations fromString(String name) {
        SupportedOrientations o = null;
        if (name != null) {
            for (SupportedOrientations current : SupportedOrientations.values()) {
                if (name.equalsIgnoreCase(current.toString())) {
                    o = current;
                    break;
                }
            }
        }
        if (o == null)
            throw new IllegalArgumentException("Unknown orientation");
        return o;
    }

    /**
     * Intersects two levels: a null or NONE side gives NONE, BOTH yields the other side, and two
     * single orientations remain only when equal. For example, BOTH with PORTRAIT_ONLY gives
     * PORTRAIT_ONLY, and LANDSCAPE_ONLY with PORTRAIT_ONLY gives NONE.
     */
    public static SupportedOrientations lowestCommonSupportedOrientation(SupportedOrientations orientationLHS,SupportedOrientations orientationRHS) {
        SupportedOrientations o;
        // Checked first so null never reaches the BOTH comparisons and NONE wins even against
        // BOTH.
        if (    orientationLHS == null ||
                orientationLHS == SupportedOrientations.NONE ||
                orientationRHS == null ||
                orientationRHS == SupportedOrientations.NONE) {
            o = SupportedOrientations.NONE;
        }
        else if (orientationLHS == SupportedOrientations.BOTH) {
            o = orientationRHS;
        }
        else if (orientationRHS == SupportedOrientations.BOTH) {
            o = orientationLHS;
        }
        else {
            o = orientationLHS == orientationRHS? orientationLHS : SupportedOrientations.NONE;
        }
        return o;
    }
}
