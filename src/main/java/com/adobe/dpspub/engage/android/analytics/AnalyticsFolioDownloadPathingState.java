package com.adobe.dpspub.engage.android.analytics;

/**
 * Download pathing states, each carrying a readable label that toString returns in place of the
 * constant name. fromString maps a label back to its state. The last four labels are the same as
 * those of the download error kinds.
 */
public enum AnalyticsFolioDownloadPathingState
{
    USER_STARTED("user started"),
    PAUSED_BY_ERROR("paused by error"),
    PAUSED_BY_USER("user paused"),
    PAUSED_BY_DOWNLOAD("paused by another download"),
    FAILED("terminated"),
    CANCELLED("cancelled"),
    COMPLETED("completed"),
    NETWORK_ERROR("Network Error"),
    DISK_ERROR("Disk Space Error"),
    VIEWER_ERROR("Viewer Error"),
    FULFILLMENT_ERROR("Fulfillment Service Error");

    String _downloadStatus;

    AnalyticsFolioDownloadPathingState(String downloadStatus)
    {
        _downloadStatus = downloadStatus;
    }

    @Override
    public String toString()
    {
        return _downloadStatus;
    }

    /**
     * Matching is case-insensitive and against labels, not constant names: "USER PAUSED" gives
     * PAUSED_BY_USER, but "PAUSED_BY_USER" throws. Null or unknown text throws
     * IllegalArgumentException.
     */
    public static AnalyticsFolioDownloadPathingState fromString(String text) {
        if (text != null) {
            for (AnalyticsFolioDownloadPathingState status : AnalyticsFolioDownloadPathingState.values()) {
                if (text.equalsIgnoreCase(status.toString())) {
                    return status;
                }
            }
        }
        throw new IllegalArgumentException("Unknown Pathing State");
    }
}
