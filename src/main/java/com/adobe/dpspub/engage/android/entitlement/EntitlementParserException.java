/*
 * Checked exception whose only data is the wrapped cause.
 */
package com.adobe.dpspub.engage.android.entitlement;

public class EntitlementParserException extends Exception {

    private static final long serialVersionUID = 1L;
    
    public EntitlementParserException(Throwable t) {
        super(t);
    }
}
