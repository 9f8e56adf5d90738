/*
 * Action that sets a named property on its target to a string value.
 */
package com.adobe.dpspub.engage.android.foliomodel;

public final class SetPropertyOverlayAction extends OverlayAction {
    public String propertyName;
    public String propertyValue;
}
