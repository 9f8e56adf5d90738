/*
 * Generic operation failure that passes a caller-chosen code and message straight to
 * ViewerException, adding no behaviour of its own.
 */
package com.adobe.dpspub.engage.android.library.operation.exceptions;

import com.adobe.dpspub.engage.android.ViewerException;
import com.adobe.dpspub.engage.android.ViewerExceptionCode;

public class OperationException extends ViewerException {
	private static final long serialVersionUID = 1L;

	public OperationException(ViewerExceptionCode exceptionCode, String message) {
		super(exceptionCode, message);
	}
}
