/*
 * Reports a failed distribution request with its URL and response code. The URL and code are added
 * to the exception message and stored on the exception. The user-facing text depends only on the
 * error code: INVALID_TICKET gets the expired-ticket message, and every other code gets the
 * deny-purchase message.
 */
package com.adobe.dpspub.engage.android.library.operation.exceptions;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.R;
import com.adobe.dpspub.engage.android.ViewerException;
import com.adobe.dpspub.engage.android.ViewerExceptionCode;

import java.net.URL;

public class DistributionException extends ViewerException {
	
	private static final long serialVersionUID = 1L;
	
	private final URL _url;

	private final int _responseCode;

	public DistributionException(ViewerExceptionCode code, String message, Throwable cause, URL url, int responseCode) {
		// Nothing separates the message from the suffix, so "Failed", a null URL and 404 give
		// "FailedURL: Unknown, ResponseCode: 404".
		super(code, message + "URL: " + (url != null ? url.toString() : "Unknown") + ", ResponseCode: " + responseCode, cause);
		_url = url;
		_responseCode = responseCode;
	}

	public int getResponseCode() {
		return _responseCode;
	}

	@Override
	public String getUserFacingErrorMessage() {
		String message = null;

		switch(getErrorCode()) {
		case INVALID_TICKET:
			message = MainApplication.getResourceString(R.string.alert_ticket_invalid_or_expired_message);
			break;
	
		default:
			message = MainApplication.getResourceString(R.string.alert_deny_get_purchase_message);
		}

		return message;
	}
	
}
