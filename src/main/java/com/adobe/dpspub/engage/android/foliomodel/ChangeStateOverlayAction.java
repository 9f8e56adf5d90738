/*
 * Action that switches its target overlay to the state named by state.
 */
package com.adobe.dpspub.engage.android.foliomodel;

public final class ChangeStateOverlayAction extends OverlayAction {
    public String state;
}
