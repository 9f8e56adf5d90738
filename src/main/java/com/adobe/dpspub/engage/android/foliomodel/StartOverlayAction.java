/*
 * Action that starts its target, with stopAtEnd defaulting to false.
 */
package com.adobe.dpspub.engage.android.foliomodel;

public final class StartOverlayAction extends OverlayAction {
    public boolean stopAtEnd = false;
}
