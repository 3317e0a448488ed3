package com.garlavo.iab.util;

import org.json.JSONException;

/**
 * Test code's only way to the billing stand-in's test-only setter: the store takes the user's payment.
 */
public final class TestBilling {

    private TestBilling() {
    }

    /** The store takes the user's payment for a subscription to this product; null: for none, and he owns none. */
    public static void pay(String sku) throws JSONException {
        IabHelper.setTestPurchase(null);
        if (sku != null) {
            IabHelper.setTestPurchase(new Purchase("subs", "{\"orderId\":\"GPA.1\",\"productId\":\"" + sku
                    + "\",\"purchaseState\":0,\"autoRenewing\":true}", "signature"));
        }
    }
}
