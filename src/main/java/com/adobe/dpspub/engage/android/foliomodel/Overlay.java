/*
 * Root of the overlay types, holding an id, a description for automation, and bounds for each
 * orientation.
 */
package com.adobe.dpspub.engage.android.foliomodel;

import android.graphics.Rect;

public abstract class Overlay {
    public String id;
    public String contentDescriptionForAutomation;
    public Rect portraitBounds;
    public Rect landscapeBounds;

    protected Overlay(String id) {
        this.id = id;
    }
}
