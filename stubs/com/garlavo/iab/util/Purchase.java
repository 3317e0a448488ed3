// Stand-in for the Google Play billing helper's Purchase (com.garlavo.iab.util): one purchase as
// Google Play reports it, the purchase JSON (orderId, productId, purchaseState, autoRenewing) and
// its signature. Google Play billing is a service on the phone, absent here; see IabHelper.
package com.garlavo.iab.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    private static final int PURCHASE_STATE_PURCHASED = 0;

    private final String originalJson;
    private final String signature;
    private final String orderId;
    private final String sku;
    private final int purchaseState;
    private final boolean autoRenewing;

    /**
     * itemType is "subs" for a subscription or "inapp" for a one-time item.
     */
    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.orderId = json.optString("orderId");
        this.sku = json.optString("productId");
        this.purchaseState = json.optInt("purchaseState");
        this.autoRenewing = json.optBoolean("autoRenewing");
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public boolean isPurchased() {
        return purchaseState == PURCHASE_STATE_PURCHASED;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "Purchase: " + originalJson;
    }
}
