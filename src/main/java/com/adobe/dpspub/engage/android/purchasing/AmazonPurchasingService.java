/*
 * Adapts the Appstore purchasing API to the PurchasingService interface, reaching the API through
 * the blocking AmazonPurchasingManager. A purchase or product listing sends one request; the
 * receipt listing sends one request per page. Each answer's status is then mapped onto the shared
 * Response, Receipt and Product types. The three service calls wait for the API's answer, so they
 * must not run on the thread the API answers on.
 */
package com.adobe.dpspub.engage.android.purchasing;

import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The Amazon Appstore. The Appstore shows its own purchase screen and takes no payload; its
 * receipts carry the Amazon user id they belong to. Its prices come formatted only, so products
 * have no price in micros and no currency code.
 */
public class AmazonPurchasingService implements PurchasingService {

    private final AmazonPurchasingManager _purchasingManager;

    public AmazonPurchasingService(AmazonPurchasingManager purchasingManager) {
        _purchasingManager = purchasingManager;
    }

    @Override
    public PurchaseResponse purchase(PurchasingActivity activity, String productId, String payload) {
        com.amazon.inapp.purchasing.PurchaseResponse purchaseResponse;
        try {
            // Waits inside the manager until the observer delivers the answer to this request; the
            // payload argument goes nowhere.
            purchaseResponse = _purchasingManager.purchase(productId);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the exception cleared, so callers further up still
            // see it. The purchase's real outcome is unknown, so it is reported as ERROR.
            Thread.currentThread().interrupt();
            return new PurchaseResponse(Response.ERROR, null);
        }

        DpsLog.d(DpsLogCategory.PURCHASING, "Purchase of %s: %s", productId, purchaseResponse.getPurchaseRequestStatus());
        switch (purchaseResponse.getPurchaseRequestStatus()) {
            case SUCCESSFUL:
                return new PurchaseResponse(Response.OK, new Receipt(purchaseResponse.getReceipt(), purchaseResponse.getUserId()));
            case ALREADY_ENTITLED:
                return new PurchaseResponse(Response.ITEM_ALREADY_OWNED, null);
            case INVALID_SKU:
                return new PurchaseResponse(Response.ITEM_UNAVAILABLE, null);
            // Every other status falls through to ERROR with no receipt.
            default:
                return new PurchaseResponse(Response.ERROR, null);
        }
    }

    /**
     * All receipts of the current Amazon user, page by page from the beginning.
     */
    @Override
    public List<Receipt> getReceipts() throws InterruptedException {
        List<Receipt> receipts = new ArrayList<Receipt>();
        // Starts at the first page; each response's offset feeds the next request until isMore()
        // turns false.
        Offset offset = Offset.BEGINNING;
        PurchaseUpdatesResponse purchaseUpdates;
        do {
            purchaseUpdates = _purchasingManager.getPurchaseUpdates(offset);
            // One failed page throws away every page gathered so far and returns null, so callers
            // never see a partial list.
            if (purchaseUpdates.getPurchaseUpdatesRequestStatus() != PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL) {
                DpsLog.w(DpsLogCategory.PURCHASING, "Listing the receipts failed: %s", purchaseUpdates.getPurchaseUpdatesRequestStatus());
                return null;
            }
            for (com.amazon.inapp.purchasing.Receipt receipt : purchaseUpdates.getReceipts()) {
                // The user id comes from the page's response and is attached to each of its
                // receipts.
                receipts.add(new Receipt(receipt, purchaseUpdates.getUserId()));
            }
            offset = purchaseUpdates.getOffset();
        } while (purchaseUpdates.isMore());

        DpsLog.d(DpsLogCategory.PURCHASING, "The store holds %d receipt(s)", receipts.size());
        return receipts;
    }

    /**
     * The listed products among productIds; SKUs the Appstore does not offer are left out.
     */
    @Override
    public List<Product> getProducts(List<String> productIds) throws InterruptedException {
        // Duplicate ids in productIds collapse in the set, so each SKU is asked for once.
        ItemDataResponse itemData = _purchasingManager.getItemData(new HashSet<String>(productIds));
        // Only FAILED aborts; any other status still reads the item data returned, so SKUs the
        // Appstore does not know are simply absent from it.
        if (itemData.getItemDataRequestStatus() == ItemDataResponse.ItemDataRequestStatus.FAILED) {
            DpsLog.w(DpsLogCategory.PURCHASING, "Listing the products failed");
            return null;
        }

        List<Product> products = new ArrayList<Product>();
        for (Item item : itemData.getItemData().values()) {
            // Micros and currency code are passed as null; the price is the API's formatted string
            // as it stands.
            products.add(new Product(item.getSku(), item.getPrice(), null, null, item.getDescription()));
        }
        return products;
    }
}
