/*
 * Defines the exception for failures while getting a user's entitlements, adding a user-facing
 * message lookup on top of ViewerException. The four constructors only forward an error code, a
 * message, an optional cause and an optional fatal flag to the base class.
 * getUserFacingErrorMessage maps just INVALID_CREDENTIALS to a localized string, and
 * ReceiptRegistrationException falls back to it for codes it does not handle itself.
 */
package com.adobe.dpspub.engage.android.entitlement.exceptions;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.R;
import com.adobe.dpspub.engage.android.ViewerException;
import com.adobe.dpspub.engage.android.ViewerExceptionCode;

/**
 * EntitlementException defines the set of errors that may be thrown when retrieving
 * a user's entitlements
 *
 */
public class EntitlementException extends ViewerException {

    /** Auto generated serialVersionUID **/
    private static final long serialVersionUID = 1L;

    public EntitlementException(ViewerExceptionCode errorCode, String message, Throwable originalException) {
        super(errorCode, message, originalException);
    }

    public EntitlementException(ViewerExceptionCode errorCode, String message, Throwable originalException, boolean isFatal) {
        super(errorCode, message, originalException, isFatal);
    }

    public EntitlementException(ViewerExceptionCode errorCode, String message) {
        super(errorCode, message);
    }

    public EntitlementException(ViewerExceptionCode errorCode, String message, boolean isFatal) {
        super(errorCode, message, isFatal);
    }

    /**
     * Returns null for every other error code, so callers must cope with having no message; the
     * string is resolved through MainApplication each time this is called.
     */
    @Override
    public String getUserFacingErrorMessage() {
        String message = null;
        if (getErrorCode() == ViewerExceptionCode.INVALID_CREDENTIALS) {
            message = MainApplication.getResourceString(R.string.alert_invalid_credentials_message);
        }
        return message;
    }
}
