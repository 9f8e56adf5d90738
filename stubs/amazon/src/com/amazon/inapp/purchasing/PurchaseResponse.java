package com.amazon.inapp.purchasing;

/**
 * Stand-in for PurchaseResponse of the Amazon In-App Purchasing API (version 1): the answer to
 * {@link PurchasingManager#initiatePurchaseRequest(String)}. The receipt is set on success only.
 */
public final class PurchaseResponse {

    public enum PurchaseRequestStatus {
        SUCCESSFUL,
        FAILED,
        INVALID_SKU,
        ALREADY_ENTITLED
    }

    private final String _requestId;
    private final String _userId;
    private final PurchaseRequestStatus _purchaseRequestStatus;
    private final Receipt _receipt;

    PurchaseResponse(String requestId, String userId, PurchaseRequestStatus purchaseRequestStatus, Receipt receipt) {
        _requestId = requestId;
        _userId = userId;
        _purchaseRequestStatus = purchaseRequestStatus;
        _receipt = receipt;
    }

    public String getRequestId() {
        return _requestId;
    }

    public String getUserId() {
        return _userId;
    }

    public PurchaseRequestStatus getPurchaseRequestStatus() {
        return _purchaseRequestStatus;
    }

    public Receipt getReceipt() {
        return _receipt;
    }
}
