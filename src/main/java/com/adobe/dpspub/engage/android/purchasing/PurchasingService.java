package com.adobe.dpspub.engage.android.purchasing;

import java.util.List;

/**
 * A store: buys products, and lists the receipts and products the store holds. Every call blocks
 * until the store answers, so none may run on the UI thread.
 */
public interface PurchasingService {

    /**
     * The outcome of a purchase. ERROR covers a cancelled or failed purchase.
     */
    enum Response {
        OK,
        ITEM_ALREADY_OWNED,
        ITEM_UNAVAILABLE,
        BILLING_UNAVAILABLE,
        ERROR
    }

    /**
     * The receipt is set for OK only; callers may fill it in later (ITEM_ALREADY_OWNED).
     */
    class PurchaseResponse {
        public final Response response;
        public Receipt receipt;

        public PurchaseResponse(Response response, Receipt receipt) {
            this.response = response;
            this.receipt = receipt;
        }

        @Override
        public String toString() {
            return "PurchaseResponse{" + response + ", receipt for " + (receipt != null ? receipt.productId : null) + "}";
        }
    }

    /**
     * Buys one product, showing the store's purchase UI over the activity where the store has
     * one. Never returns null.
     */
    PurchaseResponse purchase(PurchasingActivity activity, String productId, String payload);

    /**
     * The receipts the store holds for this user, or null when the store could not be asked.
     */
    List<Receipt> getReceipts() throws InterruptedException;

    /**
     * The store's listing of those of the products it offers, or null when the store could not be
     * asked.
     */
    List<Product> getProducts(List<String> productIds) throws InterruptedException;
}
