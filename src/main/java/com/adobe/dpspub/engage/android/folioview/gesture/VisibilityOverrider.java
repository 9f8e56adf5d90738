package com.adobe.dpspub.engage.android.folioview.gesture;

/**
 * Mixin used for overriding the visibility reported by a view
 *
 */
public interface VisibilityOverrider {
	/**
	 * Returns the visibility the implementing view reports in place of its own.
	 */
	public boolean actingVisible();
}
