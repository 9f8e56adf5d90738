/*
 * Abstract base exception that carries a ViewerExceptionCode and a temporary flag, and appends the
 * code to every message.
 */
package com.adobe.dpspub.engage.android;

/**
 * Exception for MagazineReader specific events
 */
public abstract class ViewerException extends Exception {

	private static final long serialVersionUID = 1L;
	/**
	 * Public and mutable; the two constructors without a temporary argument leave it false.
	 */
	public boolean temporary = false;
	private final ViewerExceptionCode _errorCode; 

	public ViewerException(ViewerExceptionCode errorCode, String description) {
		// Concatenating an enum uses its name, so NOT_FOUND gives a message like "description
		// (Code NOT_FOUND)" rather than the number.
		super(description + " (Code " + errorCode + ")");
		_errorCode = errorCode;
	}
	
	public ViewerException(ViewerExceptionCode errorCode, String description, Throwable cause) {
		super(description + " (Code " + errorCode + ")", cause);
		_errorCode = errorCode;
	}

    public ViewerException(ViewerExceptionCode errorCode, String description, Throwable cause, boolean temporary) {
        super(description + " (Code " + errorCode + ")", cause);
        _errorCode = errorCode;
        this.temporary = temporary;
    }

    public ViewerException(ViewerExceptionCode errorCode, String description, boolean temporary) {
        super(description + " (Code " + errorCode + ")");
        _errorCode = errorCode;
        this.temporary = temporary;
    }

	public ViewerExceptionCode getErrorCode()
	{
		return _errorCode;
	}
	
	/**
	 * Returns null here, so callers need a null check unless a subclass overrides it.
	 */
	public String getUserFacingErrorMessage() {
		return null;
	}

}
