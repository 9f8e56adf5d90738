/*
 * Action that waits timeInMs milliseconds, zero by default.
 */
package com.adobe.dpspub.engage.android.foliomodel;

public final class SleepOverlayAction extends OverlayAction {
    public int timeInMs = 0;
}
