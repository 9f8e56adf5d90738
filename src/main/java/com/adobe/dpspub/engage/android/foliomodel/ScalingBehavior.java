/*
 * Scaling modes, each tied to the lowercase string returned by toString.
 */
package com.adobe.dpspub.engage.android.foliomodel;

public enum ScalingBehavior {
    ISOMORPHIC("isomorphic"), ANISOMORPHIC("anisomorphic"), NONE("none");

    private String _name;
    private ScalingBehavior(String name) { _name = name; }
    public String toString() { return _name; }

    /**
     * Case-sensitive contentEquals match accepting any CharSequence; "none" gives NONE, while
     * "None", other text or null throws IllegalArgumentException instead of falling back to a
     * default.
     */
    public static ScalingBehavior fromString(CharSequence name) {
        ScalingBehavior s = null;
        if (name != null) {
            for (ScalingBehavior current : ScalingBehavior.values()) {
                if (current.toString().contentEquals(name)) {
                    s = current;
                    break;
                }
            }
        }
        if (s == null)
            throw new IllegalArgumentException("Unknown scaling behavior");
        return s;
    }
}
