/*
 * Opens one folio as an operation: the folio is owned by the operation, and doWork passes it to
 * the injected open controller.
 */
package com.adobe.dpspub.engage.android.library.operation;

import com.adobe.dpspub.engage.android.library.FolioOpenController;
import com.adobe.dpspub.engage.android.model.Folio;

import javax.inject.Inject;

public class ViewFolio extends Operation<Void> {

	Folio _folio;
	
	@Inject
	FolioOpenController _folioOpenController;
	
	protected ViewFolio(Folio folio) {
		// The flag passed here is false, while Subscribe passes true.
		super(false);
		_folio = folio;
	}

	@Override
	public void postConstruct() 
	{
		super.postConstruct();
		setOwner(_folio);
	}
	
	@Override
	protected void doWork() throws Throwable 
	{
		_folioOpenController.openFolio(_folio);
	}
}
