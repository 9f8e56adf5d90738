/*
 * Purchasing failure that always carries PURCHASING_EXCEPTION. It may also carry an alert string
 * resource id for the user, read back through getAlertMessageId.
 */
package com.adobe.dpspub.engage.android.library.operation.exceptions;

import com.adobe.dpspub.engage.android.ViewerException;
import com.adobe.dpspub.engage.android.ViewerExceptionCode;

public class PurchasingException extends ViewerException {
	private static final long serialVersionUID = 1L;
	/**
	 * This is 0 when built from a message alone, meaning no alert resource was given.
	 */
	private final int _alertMessageId;

	public PurchasingException(String message) {
		this(message, 0);
	}

	public PurchasingException(String message, int alertMessageId) {
		// A null message becomes "Unknown purchasing exception", so callers can pass only an alert
		// id.
		super(ViewerExceptionCode.PURCHASING_EXCEPTION, message == null ? "Unknown purchasing exception" : message);
		_alertMessageId = alertMessageId;
	}

	public int getAlertMessageId() {
		return _alertMessageId;
	}

}
