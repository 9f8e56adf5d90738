package com.adobe.dpspub.engage.android.content.overlays;

import com.adobe.dpspub.engage.android.foliomodel.Overlay;

/**
 * Interface for storing and retrieving content overlay data.
 */
public interface IOverlayDataStore 
{
	/**
	 * Stores overlay data.
	 * @param overlay the overlay data is stored for
	 * @param data the data to store for the overlay
	 */
	void storeDataForOverlay(Overlay overlay, Object data);

	/**
	 * Retrieves previously stored overlay data.
	 * @param overlay the overlay data is retrieved for
	 */
	Object retrieveDataForOverlay(Overlay overlay);
}
