/*
 * Maps a folio to a purchase category, either FREE for a free folio or by matching its entitlement
 * notation, with toString giving the lowercase category name. fromString maps that name back to a
 * constant.
 */
package com.adobe.dpspub.engage.android.analytics;

import com.adobe.dpspub.engage.android.model.Folio;

public enum PurchaseType {
	
	SINGLE("single", "receipt"),
	SUBSCRIPTION("subscription", "subscription"),
	FREE("free", "free"),
	EXTERNAL("external", "integrator"),
	PROMOTION("promotion", "promotion"),
	OTHER("other", "other"),
	UNKNOWN(null, null);
	
	String _purchaseType;
	String _viewerPurchaseTypeNotation;

	private PurchaseType(String purchaseType, String viewerPurchaseTypeNotation) {
		_purchaseType = purchaseType;
		_viewerPurchaseTypeNotation = viewerPurchaseTypeNotation;
	}
	
	public String toString() {
		return _purchaseType;
	}
	
	public String getViewerPurchaseTypeNotation() {
		return _viewerPurchaseTypeNotation;
	}	
	
	/**
	 * A free folio is FREE whatever its entitlement type says. Otherwise "subscription" gives
	 * SUBSCRIPTION.
	 */
	public static PurchaseType calculateDownloadEntitlementType(Folio folio) {
		return folio.isFree() ? FREE : getPurchaseType(folio.getEntitlementType());
	}
	
	/**
	 * Returns the constant whose notation equals the argument exactly, so "receipt" gives SINGLE,
	 * and null or an unmatched string gives UNKNOWN. UNKNOWN is skipped because its notation is
	 * null and calling equals on it would throw.
	 */
	public static PurchaseType getPurchaseType(String viewerPurchaseTypeNotation) {
		for (PurchaseType purchaseType : PurchaseType.values()) {
			if (purchaseType != UNKNOWN && purchaseType._viewerPurchaseTypeNotation.equals(viewerPurchaseTypeNotation)) {
				return purchaseType;
			}
		}
		return UNKNOWN;
	}
	
    /**
     * Trims the argument, then compares it case-insensitively with toString, so " Subscription "
     * gives SUBSCRIPTION. Null or an unmatched string gives null, not UNKNOWN.
     */
    public static PurchaseType fromString(String str) {
        String sanitizedStr = str == null ? null : str.trim();
        if (sanitizedStr == null) {
            return null;
        }
        for (PurchaseType purchaseType : PurchaseType.values()) {
            if (sanitizedStr.equalsIgnoreCase(purchaseType.toString())) {
                return purchaseType;
            }
        }
        return null;
    }
}
