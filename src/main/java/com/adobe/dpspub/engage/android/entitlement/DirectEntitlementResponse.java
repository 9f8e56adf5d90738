/*
 * Mutable sign-in result. The values -1 and null mean nothing was received.
 */
package com.adobe.dpspub.engage.android.entitlement;

public class DirectEntitlementResponse {

    public int httpResponseCode = -1;
    public String token = null;
    public String errorCode = null;

}
