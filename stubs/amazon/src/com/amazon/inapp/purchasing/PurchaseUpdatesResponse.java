package com.amazon.inapp.purchasing;

import java.util.Set;

/**
 * Stand-in for PurchaseUpdatesResponse of the Amazon In-App Purchasing API (version 1): one page of
 * the customer's receipts. isMore() tells whether another page follows from getOffset().
 */
public final class PurchaseUpdatesResponse {

    public enum PurchaseUpdatesRequestStatus {
        SUCCESSFUL,
        FAILED
    }

    private final String _requestId;
    private final String _userId;
    private final PurchaseUpdatesRequestStatus _purchaseUpdatesRequestStatus;
    private final Set<Receipt> _receipts;
    private final Offset _offset;
    private final boolean _isMore;

    PurchaseUpdatesResponse(String requestId, String userId, PurchaseUpdatesRequestStatus purchaseUpdatesRequestStatus,
                            Set<Receipt> receipts, Offset offset, boolean isMore) {
        _requestId = requestId;
        _userId = userId;
        _purchaseUpdatesRequestStatus = purchaseUpdatesRequestStatus;
        _receipts = receipts;
        _offset = offset;
        _isMore = isMore;
    }

    public String getRequestId() {
        return _requestId;
    }

    public String getUserId() {
        return _userId;
    }

    public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus() {
        return _purchaseUpdatesRequestStatus;
    }

    public Set<Receipt> getReceipts() {
        return _receipts;
    }

    public Offset getOffset() {
        return _offset;
    }

    public boolean isMore() {
        return _isMore;
    }
}
