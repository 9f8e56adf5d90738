package com.amazon.inapp.purchasing;

import android.util.Log;

import com.example.store.StoreCatalogue;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for PurchasingManager of the Amazon In-App Purchasing API (version 1), which cannot be
 * had here. Each initiate call returns a request id at once; the answer comes later, on the
 * stand-in's own thread, through the registered {@link PurchasingObserver}. Item data lists the
 * SKUs the stub server's catalogue sells, with their prices ({@link StoreCatalogue}); the others
 * are unavailable. It answers unpaid: a purchase FAILED and purchase updates hold no receipts.
 *
 * Only a test's own call to {@link #answerPaid(String, Item.ItemType)} makes it answer as if the
 * customer paid for that one SKU: its purchase succeeds with a receipt and purchase updates return
 * that receipt. Its receipts' purchase token is
 * "standin-token." followed by the SKU, so a stand-in entitlement server can tell the SKU (the real
 * one asks Amazon's receipt verification service).
 */
public final class PurchasingManager {

    private static final String TAG = "AmazonIapStandIn";
    private static final String USER_ID = "standin-amazon-user";

    private static volatile PurchasingObserver _observer = null;
    private static volatile String _paidSku = null;
    private static volatile Item.ItemType _paidItemType = null;
    private static volatile Date _paidStartDate = null;

    private static final ExecutorService _answers = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "AmazonIapStandIn");
            thread.setDaemon(true);
            return thread;
        }
    });

    private PurchasingManager() {
    }

    /**
     * For tests only: the store answers as if the customer paid for this SKU of the given type;
     * a null SKU makes it answer unpaid again.
     */
    public static void answerPaid(String sku, Item.ItemType itemType) {
        _paidSku = sku;
        _paidItemType = itemType;
        _paidStartDate = new Date();
    }

    public static void registerObserver(PurchasingObserver observer) {
        _observer = observer;
    }

    public static String initiatePurchaseRequest(final String sku) {
        final String requestId = UUID.randomUUID().toString();
        final Receipt receipt = paidReceipt(sku);
        Log.i(TAG, "purchase " + sku + ": " + (receipt != null ? "paid" : "failed"));
        answer(new Runnable() {
            @Override
            public void run() {
                _observer.onPurchaseResponse(new PurchaseResponse(requestId, USER_ID,
                        receipt != null ? PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL
                                : PurchaseResponse.PurchaseRequestStatus.FAILED, receipt));
            }
        });
        return requestId;
    }

    public static String initiatePurchaseUpdatesRequest(final Offset offset) {
        final String requestId = UUID.randomUUID().toString();
        final Set<Receipt> receipts = new HashSet<Receipt>();
        Receipt receipt = paidReceipt(_paidSku);
        if (receipt != null) {
            receipts.add(receipt);
        }
        Log.i(TAG, "purchase updates: " + receipts.size() + " receipt(s)");
        answer(new Runnable() {
            @Override
            public void run() {
                _observer.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(requestId, USER_ID,
                        PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL, receipts, offset, false));
            }
        });
        return requestId;
    }

    public static String initiateItemDataRequest(Set<String> skus) {
        final String requestId = UUID.randomUUID().toString();
        final Map<String, Item> itemData = new HashMap<String, Item>();
        final Set<String> unavailable = new HashSet<String>();
        Map<String, StoreCatalogue.Price> prices = StoreCatalogue.prices();
        for (String sku : skus) {
            StoreCatalogue.Price price = prices.get(sku);
            if (price != null) {
                itemData.put(sku, new Item(sku, price.formatted, "Stand-in product " + sku));
            } else {
                unavailable.add(sku);
            }
        }
        Log.i(TAG, "item data " + skus + ": " + itemData.keySet() + " listed");
        answer(new Runnable() {
            @Override
            public void run() {
                _observer.onItemDataResponse(new ItemDataResponse(requestId,
                        unavailable.isEmpty() ? ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL
                                : ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS,
                        Collections.unmodifiableMap(itemData)));
            }
        });
        return requestId;
    }

    private static Receipt paidReceipt(String sku) {
        if (sku == null || !sku.equals(_paidSku)) {
            return null;
        }
        SubscriptionPeriod period = _paidItemType == Item.ItemType.SUBSCRIPTION
                ? new SubscriptionPeriod(_paidStartDate, null) : null;
        return new Receipt(sku, _paidItemType, "standin-token." + sku, period);
    }

    private static void answer(Runnable runnable) {
        if (_observer == null) {
            Log.w(TAG, "no observer registered; the answer is dropped");
            return;
        }
        _answers.execute(runnable);
    }
}
