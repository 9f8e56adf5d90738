/*
 * Signals a failure to retrieve metadata, with an empty message. Whatever error code it carries,
 * the user always sees the failed-fulfillment string.
 */
package com.adobe.dpspub.engage.android.library.operation.exceptions;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.R;
import com.adobe.dpspub.engage.android.ViewerException;
import com.adobe.dpspub.engage.android.ViewerExceptionCode;

public class MetadataRetrievalFailedException extends ViewerException {
	private static final long serialVersionUID = 1L;

	public MetadataRetrievalFailedException(ViewerExceptionCode code) {
		super(code, "");
	}

	public MetadataRetrievalFailedException() {
		this(ViewerExceptionCode.UNKNOWN_ERROR);
	}
	
	@Override
	public String getUserFacingErrorMessage() {
		return MainApplication.getResourceString(R.string.alert_download_folio_failed_fulfillment);
	}
}
