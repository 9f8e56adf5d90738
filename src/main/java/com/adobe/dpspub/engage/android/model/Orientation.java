package com.adobe.dpspub.engage.android.model;

/**
 * The orientation of the device, of a preview or of an article layout.
 */
public enum Orientation {
    PORTRAIT,
    LANDSCAPE
}
