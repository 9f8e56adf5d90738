/*
 * Carries a part download failure code and message to ViewerException, with or without an
 * underlying cause; a section download error can be chosen from its code.
 */
package com.adobe.dpspub.engage.android.library.operation.exceptions;

import com.adobe.dpspub.engage.android.ViewerException;
import com.adobe.dpspub.engage.android.ViewerExceptionCode;

public class PartDownloadException extends ViewerException {
	private static final long serialVersionUID = 1L;

	public PartDownloadException(ViewerExceptionCode exceptionCode, String message, Throwable cause) {
		super(exceptionCode, message, cause);
	}

	public PartDownloadException(ViewerExceptionCode exceptionCode, String message) {
		super(exceptionCode, message);
	}
}
