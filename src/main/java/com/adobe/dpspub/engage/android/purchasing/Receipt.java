/*
 * Holds one in-app purchase receipt in a single shape for three stores, with one constructor per
 * source: a Google JSON string plus signature, an Amazon receipt object plus user id, or a Samsung
 * Bundle. Each constructor sets marketplace and fills only its own store's fields, leaving the
 * rest null or false. Callers can therefore read productId, purchaseToken and type whatever the
 * source. toString turns a receipt back into the wire form that marketplace selects.
 */
package com.adobe.dpspub.engage.android.purchasing;

import android.os.Bundle;
import android.util.Base64;

import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.library.model.Marketplace;
import com.amazon.inapp.purchasing.Item;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Receipt {
    /**
     * productId and purchaseToken are set by all three constructors. userId is null for Google
     * receipts.
     */
    public final String productId;
    public final String purchaseToken;
    public final Marketplace marketplace;
    public final String userId;

    public final String googleOrderId, googleSignature, googlePackageName, googlePayload, googleOriginalJson;
    public final Date googlePurchaseTime;
    public final State googlePurchaseState;

    /**
     * SINGLE unless the source marks a subscription. The start and end dates are filled only for
     * Amazon subscriptions.
     */
    public final Product.Type type;
    public final Date subscriptionStartDate, subscriptionEndDate;

    public final String samsungDeviceId;
    public final String samsungPublisherId;
    public final String samsungProductId;
    public final boolean samsungIsTest;

    /**
     * A malformed string throws JSONException. The opt getters return defaults for missing keys:
     * empty strings, time 0 (the epoch) and purchase state 0, which maps to PURCHASED.
     */
    public Receipt(String originalJson, String signature) throws JSONException {
        this.marketplace = Marketplace.GOOGLE;
        this.googleOriginalJson = originalJson;
        this.googleSignature = signature;

        JSONObject object = new JSONObject(googleOriginalJson);
        this.productId = object.optString("productId");
        this.purchaseToken = object.optString("purchaseToken");

        this.googleOrderId = object.optString("orderId");
        this.googlePackageName = object.optString("packageName");
        this.googlePurchaseTime = new Date(object.optLong("purchaseTime"));
        // A purchaseState outside 0 to 2 makes fromInt throw IllegalArgumentException, which
        // escapes this constructor.
        this.googlePurchaseState = State.fromInt(object.optInt("purchaseState"));
        this.googlePayload = object.optString("developerPayload");

        // No user id or subscription data is read from the Google JSON, so type is fixed to
        // SINGLE.
        this.userId = null;

        this.type = Product.Type.SINGLE;
        this.subscriptionStartDate = null;
        this.subscriptionEndDate = null;

        this.samsungDeviceId = null;
        this.samsungPublisherId = null;
        this.samsungProductId = null;
        this.samsungIsTest = false;
    }

    /**
     * Rejects a null receipt up front. userId is stored as given, even when it is null.
     */
    public Receipt(com.amazon.inapp.purchasing.Receipt receipt, String userId) throws IllegalArgumentException {
        if (receipt == null)
            throw new IllegalArgumentException("receipt should not be null");

        this.marketplace = Marketplace.AMAZON;
        this.userId = userId;
        this.purchaseToken = receipt.getPurchaseToken();
        this.productId = receipt.getSku();

        // Only subscription items read the subscription period, which supplies both dates.
        if (receipt.getItemType() == Item.ItemType.SUBSCRIPTION) {
            this.type = Product.Type.SUBSCRIPTION;
            this.subscriptionStartDate = receipt.getSubscriptionPeriod().getStartDate();
            this.subscriptionEndDate = receipt.getSubscriptionPeriod().getEndDate();
        } else {
            this.type = Product.Type.SINGLE;
            this.subscriptionStartDate = null;
            this.subscriptionEndDate = null;
        }

        // null for everyone else
        this.googleOrderId = null;
        this.googleSignature = null;
        this.googlePackageName = null;
        this.googlePurchaseTime = null;
        this.googlePurchaseState = null;
        this.googlePayload = null;
        this.googleOriginalJson = null;

        this.samsungDeviceId = null;
        this.samsungPublisherId = null;
        this.samsungProductId = null;
        this.samsungIsTest = false;
    }

    /**
     * A missing string key leaves its field null. getBoolean and getInt default to false and 0, so
     * a bundle without orderType counts as SINGLE.
     */
    public Receipt(Bundle receiptBundle) {
        if (receiptBundle == null) {
            throw new IllegalArgumentException("receipt should not be null");
        }

        this.marketplace = Marketplace.SAMSUNG;
        this.productId = receiptBundle.getString("adobeProductId");
        this.purchaseToken = receiptBundle.getString("purchaseId");
        this.userId = receiptBundle.getString("userId");

        this.samsungDeviceId = receiptBundle.getString("deviceId");
        this.samsungIsTest = receiptBundle.getBoolean("isTest");
        this.samsungPublisherId = receiptBundle.getString("publisherId");
        this.samsungProductId = receiptBundle.getString("samsungProductId");

        // order type 4 marks a subscription
        if (receiptBundle.getInt("orderType") == 4) {
            this.type = Product.Type.SUBSCRIPTION;
        } else {
            this.type = Product.Type.SINGLE;
        }

        // The bundle carries no period, so the dates stay null even for subscriptions.
        this.subscriptionStartDate = null;
        this.subscriptionEndDate = null;

        // null for everyone else
        this.googleOrderId = null;
        this.googleSignature = null;
        this.googlePackageName = null;
        this.googlePurchaseTime = null;
        this.googlePurchaseState = null;
        this.googlePayload = null;
        this.googleOriginalJson = null;
    }

    /**
     * Google yields the original JSON and signature as signedData and signature, and Amazon yields
     * the token and user id. Samsung rebuilds the bundle keys and Base64-encodes the UTF-8 bytes
     * of the JSON. Encoding failures are logged and, like any other marketplace, yield an empty
     * string.
     */
    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            if(marketplace == Marketplace.GOOGLE) {
                object.put("signedData", googleOriginalJson);
                object.put("signature", googleSignature);
                return object.toString();
            } else if (marketplace == Marketplace.AMAZON) {
                object.put("purchaseToken", purchaseToken);
                object.put("userId", userId);
                return object.toString();
            } else if (marketplace == Marketplace.SAMSUNG) {
                object.put("adobeProductId", productId);
                object.put("purchaseId", purchaseToken);
                object.put("userId", userId);
                // A SUBSCRIPTION writes 4, which matches what the bundle constructor reads;
                // anything else writes 1. So a bundle that held orderType 2 comes back as 1.
                object.put("orderType", (type == Product.Type.SUBSCRIPTION ? 4 : 1));
                object.put("deviceId", samsungDeviceId);
                object.put("publisherId", samsungPublisherId);
                object.put("samsungProductId", samsungProductId);
                object.put("isTest", samsungIsTest);

                byte[] bytes = object.toString().getBytes("UTF-8");
                // Base64.DEFAULT wraps long output across lines and ends it with a newline.
                return Base64.encodeToString(bytes, Base64.DEFAULT);
            }
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.ENTITLEMENT, "Unable to JSON encode Receipt", e);
        } catch (UnsupportedEncodingException e) {
            DpsLog.e(DpsLogCategory.ENTITLEMENT, "Unable to Base64 encode Receipt", e);
        }
        return "";
    }

    /**
     * Google purchase states, each tied to the integer used in the receipt JSON.
     */
    public enum State {
        PURCHASED(0),
        CANCELLED(1),
        REFUNDED(2);

        private final int _state;

        State(int state) {
            _state = state;
        }

        public int toInt() {
            return _state;
        }

        /**
         * Linear search over the three values, so 2 returns REFUNDED. Any other number throws
         * IllegalArgumentException rather than returning null.
         */
        public static State fromInt(int state) {
            for (State s : State.values()) {
                if (s.toInt() == state) {
                    return s;
                }
            }
            throw new IllegalArgumentException("Unknown purchase state");
        }
    }
}
