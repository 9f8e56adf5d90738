package com.amazon.inapp.purchasing;

/**
 * Stand-in for PurchasingObserver of the Amazon In-App Purchasing API (version 1): the callbacks
 * through which {@link PurchasingManager} answers its requests.
 */
public interface PurchasingObserver {

    void onItemDataResponse(ItemDataResponse itemDataResponse);

    void onPurchaseResponse(PurchaseResponse purchaseResponse);

    void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse);
}
