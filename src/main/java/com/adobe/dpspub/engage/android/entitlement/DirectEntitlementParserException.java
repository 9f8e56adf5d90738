/*
 * Checked exception that wraps IO, XML or number failures raised while parsing the sign-in reply.
 */
package com.adobe.dpspub.engage.android.entitlement;

public class DirectEntitlementParserException extends Exception {

    private static final long serialVersionUID = 1L;
    
    public DirectEntitlementParserException(Throwable t) {
        super(t);
    }
}
