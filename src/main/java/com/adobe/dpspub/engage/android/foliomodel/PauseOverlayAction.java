/*
 * Action that pauses its target; it adds nothing to OverlayAction.
 */
package com.adobe.dpspub.engage.android.foliomodel;

public final class PauseOverlayAction extends OverlayAction {

}
