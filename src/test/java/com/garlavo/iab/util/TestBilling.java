package com.garlavo.iab.util;

import org.json.JSONException;

/**
 * Test code's only way to the billing stand-in's test-only setter: the user owns a subscription on the store.
 */
public final class TestBilling {

    private TestBilling() {
    }

    /** The user owns a subscription to this product; null owns none. */
    public static void own(String sku) throws JSONException {
        IabHelper.setTestPurchase(null);
        if (sku != null) {
            IabHelper.setTestPurchase(new Purchase("subs", "{\"orderId\":\"GPA.1\",\"productId\":\"" + sku
                    + "\",\"purchaseState\":0,\"autoRenewing\":true}", "signature"));
        }
    }
}
