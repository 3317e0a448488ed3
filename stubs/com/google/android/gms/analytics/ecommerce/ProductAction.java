// Stand-in for Google Play services Analytics (ecommerce.ProductAction): the product action
// fields of a hit.
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class ProductAction {

    public static final String ACTION_PURCHASE = "purchase";

    private final Map<String, String> fields = new HashMap<>();

    public ProductAction(String action) {
        fields.put("&pa", action);
    }

    public ProductAction setTransactionId(String transactionId) {
        fields.put("&ti", transactionId);
        return this;
    }

    public ProductAction setTransactionAffiliation(String affiliation) {
        fields.put("&ta", affiliation);
        return this;
    }

    public Map<String, String> toMap() {
        return new HashMap<>(fields);
    }
}
