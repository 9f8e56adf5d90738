package com.adobe.dpspub.engage.android.purchasing;

import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.PurchasingObserver;
import com.google.common.util.concurrent.SettableFuture;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

/**
 * The link to the Amazon Appstore's in-app purchasing API. It registers itself as the API's
 * observer and turns each request, whose answer the API delivers later through the observer, into
 * one blocking call. None of the calls may run on the thread the API answers on.
 */
public class AmazonPurchasingManager implements PurchasingObserver {

    /**
     * Answers still awaited, by request id.
     */
    private final Map<String, SettableFuture<Object>> _pendingAnswers = new HashMap<String, SettableFuture<Object>>();

    public AmazonPurchasingManager() {
        PurchasingManager.registerObserver(this);
    }

    public PurchaseResponse purchase(String sku) throws InterruptedException {
        SettableFuture<Object> answer = SettableFuture.create();
        // The request is sent and recorded under one lock, so an early answer waits for the record.
        synchronized (_pendingAnswers) {
            _pendingAnswers.put(PurchasingManager.initiatePurchaseRequest(sku), answer);
        }
        return (PurchaseResponse) await(answer);
    }

    public PurchaseUpdatesResponse getPurchaseUpdates(Offset offset) throws InterruptedException {
        SettableFuture<Object> answer = SettableFuture.create();
        synchronized (_pendingAnswers) {
            _pendingAnswers.put(PurchasingManager.initiatePurchaseUpdatesRequest(offset), answer);
        }
        return (PurchaseUpdatesResponse) await(answer);
    }

    public ItemDataResponse getItemData(Set<String> skus) throws InterruptedException {
        SettableFuture<Object> answer = SettableFuture.create();
        synchronized (_pendingAnswers) {
            _pendingAnswers.put(PurchasingManager.initiateItemDataRequest(skus), answer);
        }
        return (ItemDataResponse) await(answer);
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
        deliver(purchaseResponse.getRequestId(), purchaseResponse);
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
        deliver(purchaseUpdatesResponse.getRequestId(), purchaseUpdatesResponse);
    }

    @Override
    public void onItemDataResponse(ItemDataResponse itemDataResponse) {
        deliver(itemDataResponse.getRequestId(), itemDataResponse);
    }

    private void deliver(String requestId, Object response) {
        SettableFuture<Object> answer;
        synchronized (_pendingAnswers) {
            answer = _pendingAnswers.remove(requestId);
        }
        if (answer != null) {
            answer.set(response);
        } else {
            DpsLog.w(DpsLogCategory.PURCHASING, "Dropping an Appstore answer nobody waits for: request %s", requestId);
        }
    }

    private static Object await(SettableFuture<Object> answer) throws InterruptedException {
        try {
            return answer.get();
        } catch (ExecutionException e) {
            // Answers are only ever set, never failed.
            throw new IllegalStateException(e);
        }
    }
}
