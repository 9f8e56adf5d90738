/*
 * Implements PurchasingService on the Play billing service. A purchase fetches a buy intent and
 * launches it on the UI thread through the given activity. It then blocks on a future that
 * handleActivityResult completes when PurchasingActivity passes the screen's result back.
 * _purchaseInProgress, guarded by this object's monitor, links the blocked caller to that result
 * and allows one purchase at a time; only finish clears it. Receipts are listed page by page
 * through continuation tokens and products in batches, and both return null on a service failure
 * rather than partial data.
 */
package com.adobe.dpspub.engage.android.purchasing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.logging.LoggingService;
import com.adobe.dpspub.engage.android.logging.LoggingService.ClientEvent;
import com.adobe.dpspub.engage.android.logging.LoggingService.ClientEventErrorType;
import com.adobe.dpspub.engage.android.logging.LoggingService.ClientEventUnderlyingReason;
import com.android.vending.billing.InAppBillingService;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.SettableFuture;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * The Google Play store, through the Play Store's in-app billing service (version 3). Folios are
 * "inapp" products. A purchase asks the service for a buy intent, shows the Play Store's purchase
 * screen over the PurchasingActivity and waits for the result that the activity hands back through
 * {@link #handleActivityResult(int, int, Intent)}. Store failures are also sent to the logging
 * service.
 */
public class GooglePurchasingService implements PurchasingService {

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * The code the purchase screen is launched with; handleActivityResult ignores results that
     * carry any other code.
     */
    private static final int PURCHASE_REQUEST_CODE = 10001;
    /** getSkuDetails answers at most this many products per call. */
    private static final int SKU_DETAILS_BATCH_SIZE = 20;

    // Response codes of the billing service.
    private static final int RESULT_OK = 0;
    /**
     * Codes without a constant here map to ERROR in toResponse.
     */
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_UNAVAILABLE = 4;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;

    private final LoggingService _loggingService;
    private final InAppBillingService _billingService;
    private final String _packageName;

    /**
     * The purchase waiting for the purchase screen's result; null when none is. Only one purchase
     * screen is shown at a time.
     */
    private PendingPurchase _purchaseInProgress = null;

    public GooglePurchasingService(LoggingService loggingService) {
        _loggingService = loggingService;
        // The package name identifies this app on every billing call.
        _billingService = new InAppBillingService();
        _packageName = MainApplication.getAppContext().getPackageName();
    }

    @Override
    public PurchaseResponse purchase(PurchasingActivity activity, String productId, String payload) {
        Bundle buyIntentBundle;
        try {
            // The payload is handed to the store here, unlike on the Appstore.
            buyIntentBundle = _billingService.getBuyIntent(API_VERSION, _packageName, productId, ITEM_TYPE_INAPP, payload);
        } catch (RemoteException e) {
            DpsLog.e(DpsLogCategory.PURCHASING, e, "The billing service failed to start the purchase of %s", productId);
            logStoreError(ClientEvent.VIEWER_FOLIOPURCHASE_ERROR, productId, null, ClientEventUnderlyingReason.BILLING_SERVICE_FAILURE);
            return new PurchaseResponse(Response.ERROR, null);
        }

        int responseCode = getResponseCode(buyIntentBundle);
        // A non-OK code, e.g. ITEM_ALREADY_OWNED, ends the purchase before any screen is shown.
        if (responseCode != RESULT_OK) {
            return failedPurchase(productId, responseCode);
        }
        // Read only after an OK code, when the bundle holds the intent.
        PendingIntent buyIntent = buyIntentBundle.getParcelable("BUY_INTENT");
        return showPurchaseScreen(activity, productId, buyIntent);
    }

    /**
     * Blocks until the purchase screen's result arrives.
     */
    private PurchaseResponse showPurchaseScreen(final PurchasingActivity activity, final String productId, final PendingIntent buyIntent) {
        // Its future is what the caller blocks on; the UI-thread failure path or
        // handleActivityResult completes it.
        final PendingPurchase purchase = new PendingPurchase(productId);
        synchronized (this) {
            // A second purchase while one is waiting is refused, not queued, because the single
            // slot can route only one screen's result.
            if (_purchaseInProgress != null) {
                DpsLog.w(DpsLogCategory.PURCHASING, "The purchase of %s is still in progress, so %s is not started", _purchaseInProgress.productId, productId);
                return new PurchaseResponse(Response.ERROR, null);
            }
            // Set before the screen is launched, so a result that arrives at once finds its
            // purchase.
            _purchaseInProgress = purchase;
        }

        // The launch runs on the UI thread while this thread blocks on the future below. If
        // purchase were called on the UI thread, the Runnable would run at once and get() would
        // then block the thread that must deliver the result.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    activity.startIntentSenderForResult(buyIntent.getIntentSender(), PURCHASE_REQUEST_CODE, new Intent(), 0, 0, 0);
                } catch (IntentSender.SendIntentException e) {
                    DpsLog.e(DpsLogCategory.PURCHASING, e, "Cannot show the purchase screen for %s", productId);
                    logStoreError(ClientEvent.VIEWER_FOLIOPURCHASE_ERROR, productId, null, ClientEventUnderlyingReason.CANNOT_OPEN_PURCHASE_DIALOG);
                    // Completes the future here, so the blocked caller gets ERROR instead of
                    // waiting forever.
                    finish(purchase, new PurchaseResponse(Response.ERROR, null));
                }
            }
        });

        try {
            // There is no timeout; the wait lasts until finish is called by handleActivityResult
            // or by the failure path above.
            return purchase.result.get();
        } catch (InterruptedException e) {
            // Clears the slot so that later purchases are not refused. A result arriving
            // afterwards finds no purchase in progress and is dropped.
            finish(purchase, new PurchaseResponse(Response.ERROR, null));
            // Re-sets the interrupt flag that the exception cleared.
            Thread.currentThread().interrupt();
            return new PurchaseResponse(Response.ERROR, null);
        } catch (ExecutionException e) {
            // Never set with an exception.
            return new PurchaseResponse(Response.ERROR, null);
        }
    }

    /**
     * Takes the result of the purchase screen from PurchasingActivity.onActivityResult. Returns
     * false when the result belongs to another request.
     */
    boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes go back to the activity's default handling.
        if (requestCode != PURCHASE_REQUEST_CODE) {
            return false;
        }
        PendingPurchase purchase;
        synchronized (this) {
            purchase = _purchaseInProgress;
        }
        if (purchase == null) {
            DpsLog.w(DpsLogCategory.PURCHASING, "A purchase result arrived with no purchase in progress");
            // Still returns true: the request code is this service's, so the activity must not
            // handle it.
            return true;
        }
        // finish re-checks the slot's identity, so if the purchase was interrupted after the read
        // above, the slot is not cleared twice; the second set on its future has no effect.
        finish(purchase, readPurchaseResult(purchase.productId, resultCode, data));
        return true;
    }

    private PurchaseResponse readPurchaseResult(String productId, int resultCode, Intent data) {
        // A missing data Intent counts as cancelled; data without a code counts as OK via
        // getResponseCode.
        int responseCode = (data != null) ? getResponseCode(data.getExtras()) : RESULT_USER_CANCELED;
        // A screen closed without an answer counts as cancelled.
        if (resultCode != Activity.RESULT_OK && responseCode == RESULT_OK) {
            // e.g. resultCode RESULT_CANCELED with code 0 in the extras becomes code 1, which is
            // only logged at info level.
            responseCode = RESULT_USER_CANCELED;
        }
        if (responseCode != RESULT_OK) {
            return failedPurchase(productId, responseCode);
        }

        // data is non-null here, since a null data gave code 1 above and returned early.
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        try {
            // Missing purchase data, like unreadable data, falls through to the
            // MISSING_PURCHASE_INFO error below.
            if (purchaseData != null) {
                return new PurchaseResponse(Response.OK, new Receipt(purchaseData, signature));
            }
        } catch (JSONException | IllegalArgumentException e) {
            DpsLog.e(DpsLogCategory.PURCHASING, e, "Unreadable purchase data for %s: %s", productId, purchaseData);
        }
        logStoreError(ClientEvent.VIEWER_FOLIOPURCHASE_ERROR, productId, null, ClientEventUnderlyingReason.MISSING_PURCHASE_INFO);
        return new PurchaseResponse(Response.ERROR, null);
    }

    /**
     * Synchronized like the slot's other uses. The identity check leaves a newer purchase's slot
     * alone, and only the first set on a future takes effect.
     */
    private synchronized void finish(PendingPurchase purchase, PurchaseResponse response) {
        if (_purchaseInProgress == purchase) {
            _purchaseInProgress = null;
        }
        purchase.result.set(response);
    }

    private PurchaseResponse failedPurchase(String productId, int responseCode) {
        // Cancellation and an already owned item are not sent to the logging service; every other
        // non-OK code is.
        if (responseCode == RESULT_USER_CANCELED) {
            DpsLog.i(DpsLogCategory.PURCHASING, "The purchase of %s was cancelled", productId);
        } else if (responseCode != RESULT_ITEM_ALREADY_OWNED) {
            DpsLog.w(DpsLogCategory.PURCHASING, "The purchase of %s failed with response code %d", productId, responseCode);
            logStoreError(ClientEvent.VIEWER_FOLIOPURCHASE_ERROR, productId, responseCode, ClientEventUnderlyingReason.PURCHASE_FAILED);
        }
        // e.g. code 4 gives ITEM_UNAVAILABLE, while code 1 (cancelled) gives ERROR because
        // toResponse has no cancel case.
        return new PurchaseResponse(toResponse(responseCode), null);
    }

    private static Response toResponse(int responseCode) {
        switch (responseCode) {
            case RESULT_OK:
                return Response.OK;
            case RESULT_BILLING_UNAVAILABLE:
                return Response.BILLING_UNAVAILABLE;
            case RESULT_ITEM_UNAVAILABLE:
                return Response.ITEM_UNAVAILABLE;
            case RESULT_ITEM_ALREADY_OWNED:
                return Response.ITEM_ALREADY_OWNED;
            default:
                return Response.ERROR;
        }
    }

    /**
     * The service leaves the code out on success and sends it as an int or a long.
     */
    private static int getResponseCode(Bundle bundle) {
        // A null bundle, a missing key or a non-numeric value all count as OK; a Long 7 reads as
        // 7.
        Object responseCode = (bundle != null) ? bundle.get("RESPONSE_CODE") : null;
        return (responseCode instanceof Number) ? ((Number) responseCode).intValue() : RESULT_OK;
    }

    /**
     * All "inapp" purchases of this user, page by page. Purchase states are not checked here; the
     * entitlement server validates each receipt.
     */
    @Override
    public List<Receipt> getReceipts() {
        List<Receipt> receipts = new ArrayList<Receipt>();
        // null asks for the first page; the loop ends at a page that carries no token.
        String continuationToken = null;
        do {
            Bundle purchases;
            try {
                purchases = _billingService.getPurchases(API_VERSION, _packageName, ITEM_TYPE_INAPP, continuationToken);
            } catch (RemoteException e) {
                DpsLog.e(DpsLogCategory.PURCHASING, e, "The billing service failed to list the purchases");
                logStoreError(ClientEvent.VIEWER_RECEIPT_ERROR, null, null, ClientEventUnderlyingReason.CANNOT_CONTACT_STORE);
                return null;
            }
            int responseCode = getResponseCode(purchases);
            // A failed page drops everything gathered so far and returns null.
            if (responseCode != RESULT_OK) {
                DpsLog.w(DpsLogCategory.PURCHASING, "Listing the purchases failed with response code %d", responseCode);
                logStoreError(ClientEvent.VIEWER_RECEIPT_ERROR, null, responseCode, ClientEventUnderlyingReason.CANNOT_CONTACT_STORE);
                return null;
            }

            List<String> purchaseData = purchases.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            List<String> signatures = purchases.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // A missing data list is treated as an empty page.
            for (int i = 0; purchaseData != null && i < purchaseData.size(); i++) {
                try {
                    // Signatures are matched to the data by index; when the signature list is
                    // missing, each receipt gets a null signature.
                    receipts.add(new Receipt(purchaseData.get(i), (signatures != null) ? signatures.get(i) : null));
                } catch (JSONException | IllegalArgumentException e) {
                    // Only the bad entry is skipped; the rest of the page is kept.
                    DpsLog.e(DpsLogCategory.PURCHASING, e, "Skipping unreadable purchase data: %s", purchaseData.get(i));
                }
            }
            continuationToken = purchases.getString("INAPP_CONTINUATION_TOKEN");
        } while (continuationToken != null);

        DpsLog.d(DpsLogCategory.PURCHASING, "The store holds %d receipt(s)", receipts.size());
        return receipts;
    }

    /**
     * The listed products among productIds; products the store does not offer are left out.
     */
    @Override
    public List<Product> getProducts(List<String> productIds) {
        List<Product> products = new ArrayList<Product>();
        // Splits the ids into views of at most 20, e.g. 45 ids give batches of 20, 20 and 5. An
        // empty list sends no query and returns an empty list.
        for (List<String> batch : Lists.partition(productIds, SKU_DETAILS_BATCH_SIZE)) {
            Bundle query = new Bundle();
            // Copied because the Bundle needs an ArrayList and the batch is a view.
            query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(batch));
            Bundle skuDetails;
            try {
                skuDetails = _billingService.getSkuDetails(API_VERSION, _packageName, ITEM_TYPE_INAPP, query);
            } catch (RemoteException e) {
                DpsLog.e(DpsLogCategory.PURCHASING, e, "The billing service failed to list the products");
                // A failure in any batch discards the products of earlier batches too.
                return null;
            }
            int responseCode = getResponseCode(skuDetails);
            if (responseCode != RESULT_OK) {
                DpsLog.w(DpsLogCategory.PURCHASING, "Listing the products failed with response code %d", responseCode);
                return null;
            }

            List<String> details = skuDetails.getStringArrayList("DETAILS_LIST");
            for (int i = 0; details != null && i < details.size(); i++) {
                try {
                    JSONObject detail = new JSONObject(details.get(i));
                    // optString gives "" for a missing key, so absent fields become empty strings,
                    // not null.
                    products.add(new Product(detail.optString("productId"), detail.optString("price"),
                            detail.optString("price_amount_micros"), detail.optString("price_currency_code"),
                            detail.optString("description")));
                } catch (JSONException e) {
                    DpsLog.e(DpsLogCategory.PURCHASING, e, "Skipping unreadable product details: %s", details.get(i));
                }
            }
        }
        return products;
    }

    private void logStoreError(ClientEvent event, String productId, Integer responseCode, ClientEventUnderlyingReason reason) {
        LoggingService.ClientEventPayload payload = new LoggingService.ClientEventPayload();
        // The message holds only the product id; it is null for receipt listings.
        payload.message = (productId != null) ? "productId=" + productId : null;
        _loggingService.createLogBuilder()
                .setClientEvent(event)
                .setExternalErrorCode((responseCode != null) ? String.valueOf(responseCode) : null)
                .setClientEventErrorType(ClientEventErrorType.FAILURE_RESPONSE)
                .setClientEventUnderlyingReason(reason)
                .setPayload(payload)
                .send();
    }

    private static class PendingPurchase {
        final String productId;
        /**
         * Completed by finish; only the first set counts.
         */
        final SettableFuture<PurchaseResponse> result = SettableFuture.create();

        PendingPurchase(String productId) {
            this.productId = productId;
        }
    }
}
