package com.adobe.dpspub.engage.android.analytics;

/**
 * The network state that an analytics event was recorded in.
 */
public enum NetworkStatus {
    ONLINE,
    OFFLINE
}
