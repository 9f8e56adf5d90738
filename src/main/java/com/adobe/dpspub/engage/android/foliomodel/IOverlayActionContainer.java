package com.adobe.dpspub.engage.android.foliomodel;

/**
 * An interface for elements that can hold overlay action definition data. This is either a single
 * OverlayAction or an OverlayActionGroup. This interface is necessary to support the common
 * use case where the <action> definition is actually a group containing just one <actionRef>
 * to allow looping only the single action definition.
 */
public interface IOverlayActionContainer {
}
