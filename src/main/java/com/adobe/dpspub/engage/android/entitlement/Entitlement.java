package com.adobe.dpspub.engage.android.entitlement;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

/**
 * Value object for one entitlement, identified by four string fields that may be null. toString,
 * equals and hashCode all use the same four fields. Equal objects therefore always hash alike, and
 * instances can be used as set or map keys, as long as the fields are not changed while stored.
 */
public class Entitlement {

    public String productId = null;
    public String type = null;
    public String subscriberId = null;
    public String subscriberType = null;
    
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("productId", productId)
                .add("type", type)
                .add("subscriberId", subscriberId)
                .add("subscriberType", subscriberType)
                .toString();
    }
    
    @Override
    public int hashCode() {
        return Objects.hashCode(productId, type, subscriberId, subscriberType);
    }
    
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        // Uses instanceof rather than a class check, so a subclass instance can equal a plain
        // Entitlement. Two instances with all four fields null are equal.
        if (obj instanceof Entitlement) {
            final Entitlement ent = (Entitlement) obj;
            result = Objects.equal(this.productId, ent.productId) 
                    && Objects.equal(this.type, ent.type)
                    && Objects.equal(this.subscriberId, ent.subscriberId) 
                    && Objects.equal(this.subscriberType, ent.subscriberType);            
        }
        return result;
    }    
}
