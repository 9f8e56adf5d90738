package com.adobe.dpspub.engage.android.content.overlays;

import com.adobe.dpspub.engage.android.content.IContent;
import com.adobe.dpspub.engage.android.foliomodel.Overlay;
import com.adobe.dpspub.engage.android.model.Article;

/**
 * A content overlay.
 */
public interface IOverlayView extends IContent 
{
	/**
	 * Gets the overlay data.
	 */
	Overlay getData();
	
	/**
	 * Gets the article that the overlay belongs to.
	 */
	Article getArticle();
}
