// Stand-in for the Google Play billing helper's Inventory (com.garlavo.iab.util): the purchases the
// user owns, one per SKU. Google Play billing is a service on the phone, absent here; see IabHelper.
package com.garlavo.iab.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Inventory {

    private final Map<String, Purchase> purchases = new LinkedHashMap<>();

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(purchases.values());
    }
}
