package com.adobe.dpspub.engage.android.entitlement;

import java.util.ArrayList;
import java.util.List;

/**
 * The entitlement server's answer to an entitlement lookup. ticketResponse is never null.
 */
public class EntitlementsResponse {
    public TicketResponse ticketResponse = new TicketResponse();
    public List<IntegratorDetails> integrators = new ArrayList<IntegratorDetails>();
    public List<Entitlement> entitlements = new ArrayList<Entitlement>();
}
