package com.adobe.dpspub.engage.android.analytics;

/**
 * How an overlay came to start: by the reader's action or by itself.
 */
public enum EngagementType {
    USER_INITIATED,
    AUTO_STARTED
}
