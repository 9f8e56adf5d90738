/*
 * Maps three distribution states to lowercase text: toString gives the text, and fromString parses
 * it ignoring case, throwing IllegalArgumentException for null or unknown input.
 */
package com.adobe.dpspub.engage.android.model;

public enum DistributionState {
    DISABLED("disabled"),
    TEST("test"),
    PRODUCTION("production");

    private DistributionState(String name) {
        _name = name;
    }

    public String toString() {
        return _name;
    }

    private String _name;

    public static DistributionState fromString(String text) {
        if (text != null) {
            for (DistributionState ds : DistributionState.values()) {
                if (text.equalsIgnoreCase(ds.toString())) {
                    return ds;
                }
            }
        }
        throw new IllegalArgumentException("Unknown state");
    }

}
