package com.android.vending.billing;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.example.store.StoreCatalogue;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * Stand-in for the Google Play Store's in-app billing service, version 3 (the service an app binds
 * with the action "com.android.vending.billing.InAppBillingService.BIND" and calls through its
 * IInAppBillingService interface). The Play Store cannot be had here. This class answers the calls
 * the app makes with the same Bundle keys and response codes. It lists the products the stub
 * server's catalogue sells, with their prices ({@link StoreCatalogue}), and it answers unpaid: a
 * purchase fails with RESULT_ERROR (6) and there are no purchases.
 *
 * Only a test's own call to {@link #answerPaid(String)} makes it answer as if the account had paid
 * for that one "inapp" product: its purchase is returned, and buying it again answers
 * ITEM_ALREADY_OWNED (7), as the Play Store does for an owned item. The stand-in has no purchase
 * screen, so it never hands out a buy intent.
 */
public class InAppBillingService {

    private static final String TAG = "InAppBillingStandIn";

    private static final int RESULT_OK = 0;
    private static final int RESULT_ERROR = 6;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;

    private static volatile String _paidProductId = null;
    private static volatile long _paidPurchaseTime = 0;

    /**
     * For tests only: the store answers as if the account had paid for this product; null makes
     * it answer unpaid again.
     */
    public static void answerPaid(String productId) {
        _paidProductId = productId;
        _paidPurchaseTime = System.currentTimeMillis();
    }

    private static boolean isPaid(String type, String productId) {
        return "inapp".equals(type) && productId != null && productId.equals(_paidProductId);
    }

    /**
     * Answers RESPONSE_CODE and DETAILS_LIST, one SKU details JSON per product asked for in
     * ITEM_ID_LIST that the catalogue sells.
     */
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException {
        ArrayList<String> details = new ArrayList<String>();
        ArrayList<String> ids = skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (ids != null) {
            Map<String, StoreCatalogue.Price> prices = StoreCatalogue.prices();
            for (String id : ids) {
                StoreCatalogue.Price price = prices.get(id);
                if (price != null) {
                    details.add(toJson("productId", id, "type", type, "price", price.formatted,
                            "price_amount_micros", price.amount.movePointRight(6).longValue(),
                            "price_currency_code", price.currencyCode,
                            "title", id, "description", "Stand-in product " + id));
                }
            }
        }
        Log.i(TAG, "getSkuDetails " + ids + ": " + details.size() + " listed");
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    /**
     * Answers RESPONSE_CODE only: ITEM_ALREADY_OWNED for the paid product, RESULT_ERROR otherwise.
     */
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException {
        int code = isPaid(type, sku) ? RESULT_ITEM_ALREADY_OWNED : RESULT_ERROR;
        Log.i(TAG, "getBuyIntent " + sku + ": response " + code);
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", code);
        return result;
    }

    /**
     * Answers RESPONSE_CODE and the parallel lists INAPP_PURCHASE_ITEM_LIST, INAPP_PURCHASE_DATA_LIST
     * and INAPP_DATA_SIGNATURE_LIST, all in one page (no INAPP_CONTINUATION_TOKEN).
     */
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException {
        ArrayList<String> items = new ArrayList<String>();
        ArrayList<String> purchases = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        String productId = _paidProductId;
        if (isPaid(type, productId)) {
            items.add(productId);
            purchases.add(toJson("orderId", "GPA.standin." + productId, "packageName", packageName,
                    "productId", productId, "purchaseTime", _paidPurchaseTime, "purchaseState", 0,
                    "developerPayload", "", "purchaseToken", "standin-token." + productId));
            signatures.add("standin-signature");
        }
        Log.i(TAG, "getPurchases " + type + ": " + items);
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchases);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }

    private static String toJson(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                object.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object.toString();
    }
}
