package com.adobe.dpspub.engage.android.model.vo;

public enum DownloadPriority {
    LOW("low"),
    MEDIUM("medium"),
    HIGH("high");

    private final String _priority;

    DownloadPriority(String priority) {
        _priority = priority;
    }


    /**
     * Convert value of type String to enum
     *
     * @param priority
     * @return enum constant of DownloadPriority, null if no matching enum found
     */
    public static DownloadPriority fromString(final String priority) {
        // A null input returns null rather than throwing.
        if (priority != null) {
            for (DownloadPriority value : DownloadPriority.values()) {
                // Matching ignores case, so "HIGH" and "high" both give HIGH. Any unmatched text
                // falls through to null.
                if (priority.equalsIgnoreCase(value.toString())) {
                    return value;
                }
            }
        }
        return null;
    }

    /**
     * Returns the lowercase label, not the constant name, so fromString(p.toString()) always gives
     * back p.
     */
    @Override
    public String toString() {
        return _priority;
    }

}
