/*
 * Fixed-code exception for missing connectivity. It always carries NETWORK_UNAVAILABLE and an
 * empty message, and it shows the offline alert string to the user.
 */
package com.adobe.dpspub.engage.android.library.operation.exceptions;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.R;
import com.adobe.dpspub.engage.android.ViewerException;
import com.adobe.dpspub.engage.android.ViewerExceptionCode;

public class NetworkUnavailableException extends ViewerException{
	private static final long serialVersionUID = 1L;

	public NetworkUnavailableException() {
		super(ViewerExceptionCode.NETWORK_UNAVAILABLE, "");
	}

	@Override
	public String getUserFacingErrorMessage() {
		return MainApplication.getResourceString(R.string.alert_offline_message);
	}
}
