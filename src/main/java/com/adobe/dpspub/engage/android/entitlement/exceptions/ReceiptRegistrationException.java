/*
 * Signals failures when registering a purchase receipt, with its own user-facing messages for
 * receipt-specific error codes and the parent's lookup for the rest.
 */
package com.adobe.dpspub.engage.android.entitlement.exceptions;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.R;
import com.adobe.dpspub.engage.android.ViewerExceptionCode;

public class ReceiptRegistrationException extends EntitlementException {
    /** Auto generated serial version uid **/
    private static final long serialVersionUID = 1L;

    public ReceiptRegistrationException(ViewerExceptionCode errorCode, String message) {
        super(errorCode, message);
    }

    public ReceiptRegistrationException(ViewerExceptionCode errorCode, String message, boolean isFatal) {
        super(errorCode, message, isFatal);
    }

    /**
     * INVALID_PURCHASE and PUBLICATION_CONFIGURATION get receipt-specific localized strings; any
     * other code goes to EntitlementException, which returns null unless the code is
     * INVALID_CREDENTIALS.
     */
    @Override
    public String getUserFacingErrorMessage() {
        String message = null;
        // The error code must not be null here, since switching on a null enum throws
        // NullPointerException.
        switch (getErrorCode()) {
        case INVALID_PURCHASE:
            message = MainApplication.getResourceString(R.string.alert_receipt_invalid_purchase_message);
            break;
        case PUBLICATION_CONFIGURATION:
            message = MainApplication.getResourceString(R.string.alert_receipt_publication_configuration_message);
            break;
        default:
            message = super.getUserFacingErrorMessage();
            break;
        }
        return message;
    }
}
