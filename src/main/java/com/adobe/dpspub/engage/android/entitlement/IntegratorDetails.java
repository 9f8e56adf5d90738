package com.adobe.dpspub.engage.android.entitlement;

/**
 * One integrator the signed-in user belongs to, with the auth token it issued.
 */
public class IntegratorDetails {
    public String authToken = null;
}
