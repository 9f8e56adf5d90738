/*
 * Action that steps its target to the next or previous state, by the direction given at
 * construction; stopAtEnd defaults to false.
 */
package com.adobe.dpspub.engage.android.foliomodel;

public final class NextStateOverlayAction extends OverlayAction {
    public boolean stopAtEnd = false;
    public boolean isForwardDirection;

    public NextStateOverlayAction(boolean isForwardDirection) {
        this.isForwardDirection = isForwardDirection;
    }
}
