/*
 * Marks entitlement failures that arise while retrieving entitlements, as a subtype callers can
 * catch on its own. It adds no behavior: constructors forward to EntitlementException, and the
 * inherited lookup gives a message only for INVALID_CREDENTIALS.
 */
package com.adobe.dpspub.engage.android.entitlement.exceptions;

import com.adobe.dpspub.engage.android.ViewerExceptionCode;

public class EntitlementsRetrievalException extends EntitlementException {

    /** Auto generated serialVersionUID **/
    private static final long serialVersionUID = 1L;

    public EntitlementsRetrievalException(ViewerExceptionCode errorCode, String message, Throwable originalException) {
        super(errorCode, message, originalException);
    }

    public EntitlementsRetrievalException(ViewerExceptionCode errorCode, String message) {
        super(errorCode, message);
    }

    public EntitlementsRetrievalException(ViewerExceptionCode errorCode, String message, boolean isFatal) {
        super(errorCode, message, isFatal);
    }

}
