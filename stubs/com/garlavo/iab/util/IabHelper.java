// Stand-in for the Google Play billing helper (com.garlavo.iab.util.IabHelper), which talks to the
// Google Play billing service on the phone. That service is absent here, so this stand-in answers
// unpaid: set-up succeeds, the inventory is empty and a purchase does not go through (the purchase
// listener gets a failed result and no purchase). Results arrive on the main looper, as the
// service's callbacks do.
//
// Test code only: IabHelper.setTestPurchase(purchase) (package-visible, so a test reaches it from a
// class in package com.garlavo.iab.util) makes the store take the user's payment for that
// purchase's SKU: a purchase flow for it then succeeds with it, and from then on the user owns it
// (the inventory lists it, and buying it again fails as already owned), as on the store.
// setTestPurchase(null) clears them all.
package com.garlavo.iab.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {

    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

    // SKU -> purchase the store takes payment for, set by test code only.
    private static final Map<String, Purchase> testPurchases = new LinkedHashMap<>();
    // SKU -> purchase the user owns: bought through a purchase flow.
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();

    public boolean mSetupDone = false;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The key is the one Google Play purchases are signed with; no purchase comes from Google
     * Play here, so none is verified.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    static void setTestPurchase(Purchase purchase) {
        synchronized (testPurchases) {
            if (purchase == null) {
                testPurchases.clear();
                owned.clear();
            } else {
                testPurchases.put(purchase.getSku(), purchase);
            }
        }
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                mSetupDone = true;
                if (listener != null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
                }
            }
        });
    }

    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        checkSetupDone("queryInventory");
        Inventory inventory = new Inventory();
        synchronized (testPurchases) {
            for (Purchase purchase : owned.values()) {
                inventory.addPurchase(purchase);
            }
        }
        return inventory;
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        checkSetupDone("queryInventory");
        handler.post(new Runnable() {
            @Override
            public void run() {
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inventory = null;
                try {
                    inventory = queryInventory(false, null);
                } catch (IabException e) {
                    result = e.getResult();
                }
                if (listener != null) {
                    listener.onQueryInventoryFinished(result, inventory);
                }
            }
        });
    }

    /**
     * No Google Play purchase screen opens here: the result is posted straight to the listener,
     * so no activity result is ever pending for handleActivityResult.
     */
    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode,
                                               final OnIabPurchaseFinishedListener listener, String extraData) {
        checkSetupDone("launchSubscriptionPurchaseFlow");
        final Purchase purchase;
        final boolean alreadyOwned;
        synchronized (testPurchases) {
            alreadyOwned = owned.containsKey(sku);
            purchase = alreadyOwned ? null : testPurchases.get(sku);
            if (purchase != null) {
                owned.put(sku, purchase);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (alreadyOwned) {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED,
                            "Item already owned."), null);
                } else if (purchase != null) {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
                } else {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Google Play billing is not available on this device."), null);
                }
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private void checkSetupDone(String operation) {
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }
}
