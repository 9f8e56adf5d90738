/*
 * Holds a button overlay's image assets for each orientation and state, plus a state transition
 * time of 500 milliseconds by default.
 */
package com.adobe.dpspub.engage.android.foliomodel;

public class ButtonOverlay extends BindableOverlay {
    public int stateTransitionDuration = 500; // in milliseconds
    public Asset landscapeNormalAsset;
    public Asset portraitNormalAsset;
    public Asset landscapeSelectedAsset;
    public Asset portraitDownAsset;
    public Asset landscapeDownAsset;
    public Asset portraitDisabledAsset;
    public Asset landscapeDisabledAsset;

    public ButtonOverlay(String id) {
        super(id);
    }
}
