package com.adobe.dpspub.engage.android.entitlement;

/**
 * The entitlement server's ticket state: the device ticket, and whether a user is signed in on it.
 */
public class TicketResponse {
    public boolean isLoggedIn = false;
    public String ticket = null;
}
