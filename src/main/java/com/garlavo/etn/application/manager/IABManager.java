/*
 * Keeps Play subscription purchases as one JSON array under a single settings key. Every read
 * rebuilds Purchase objects from that string, and every change rewrites the whole array.
 * hasLocalAccess, getLocalReceipt and getGoogleplaysignature all read through getPurchasedList.
 * savePurchased and deleteLocalReceipt read the list, change it and write it back through
 * saveAllPurchased. Offered packages come only from setPurchaseItems and are found by substring of
 * their sku.
 */
package com.garlavo.etn.application.manager;

import android.content.Intent;
import android.text.TextUtils;

import com.garlavo.engine.application.ApplicationManager;
import com.garlavo.etn.application.AppConstants;
import com.garlavo.etn.bean.PurchasableItem;
import com.garlavo.etn.bean.PurchasableItems;
import com.garlavo.iab.util.Purchase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Google Play purchases kept on the device until the backend has bound them (receipt and signature
 * in the settings file), and the packages the backend offers. A Play product id is the package
 * name followed by a suffix, "pmonthly" or "pannual".
 */
public class IABManager extends BaseSettingsManager {

    /**
     * The stored value looks like [{"json":"...","signature":"..."}], one object per purchase.
     */
    private static final String KEY_PURCHASES = "key_iab_purchases";
    private static final String KEY_JSON = "json";
    private static final String KEY_SIGNATURE = "signature";
    /**
     * Every restored Purchase gets this "subs" type, however it was bought.
     */
    private static final String ITEM_TYPE_SUBS = "subs";
    private static final String MONTHLY_SUFFIX = "pmonthly";
    private static final String ANNUAL_SUFFIX = "pannual";

    /**
     * This stays null until setPurchaseItems runs; package lookups return null until then.
     */
    private PurchasableItems mPurchaseItems;

    public static IABManager getDefault() {
        return (IABManager) ApplicationManager.ManagerRegistry.getManager(AppConstants.MANAGER_IAB);
    }

    public static String getPurchaseSku(String suffix) {
        // For package "org.sample" and suffix "pmonthly" this gives "org.sample.pmonthly".
        return getDefault().getApplication().getPackageName() + "." + suffix;
    }

    public static String getMonthlySuffix() {
        return MONTHLY_SUFFIX;
    }

    public static String getAnnualSuffix() {
        return ANNUAL_SUFFIX;
    }

    public void setPurchaseItems(PurchasableItems items) {
        mPurchaseItems = items;
    }

    public PurchasableItem getMonthlyPackage() {
        return findPackage("monthly");
    }

    public PurchasableItem getAnnualPackage() {
        return findPackage("annual");
    }

    /**
     * The first item in list order whose lower-cased sku contains kind wins. "monthly" therefore
     * matches "x.pmonthly"; null items and null skus are skipped.
     */
    private PurchasableItem findPackage(String kind) {
        if (mPurchaseItems == null || mPurchaseItems.getItem() == null) {
            return null;
        }
        for (PurchasableItem item : mPurchaseItems.getItem()) {
            if (item != null && item.getSku() != null && item.getSku().toLowerCase().contains(kind)) {
                return item;
            }
        }
        return null;
    }

    /**
     * "pmonthly" or "pannual" as the purchase's product id names it, else null.
     */
    public String getSkuSuffixByPurchase(Purchase purchase) {
        if (purchase == null || purchase.getSku() == null) {
            return null;
        }
        String sku = purchase.getSku().toLowerCase();
        // Monthly is tested first, so a sku containing both suffixes yields "pmonthly".
        if (sku.contains(MONTHLY_SUFFIX)) {
            return MONTHLY_SUFFIX;
        } else if (sku.contains(ANNUAL_SUFFIX)) {
            return ANNUAL_SUFFIX;
        }
        return null;
    }

    /**
     * True while a purchase is kept on the device, not yet bound to an account.
     */
    public boolean hasLocalAccess() {
        return !getPurchasedList().isEmpty();
    }

    /**
     * The kept purchases; empty, never null.
     */
    public List<Purchase> getPurchasedList() {
        List<Purchase> purchases = new ArrayList<Purchase>();
        try {
            // Nothing saved reads as "[]" and yields an empty list. A JSONException, for example
            // from an entry without "json", ends the loop, and the entries parsed before it are
            // still returned. A missing signature reads as "".
            JSONArray array = new JSONArray(getSharedString(KEY_PURCHASES, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                purchases.add(new Purchase(ITEM_TYPE_SUBS, object.getString(KEY_JSON),
                        object.optString(KEY_SIGNATURE)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return purchases;
    }

    public void saveAllPurchased(List<Purchase> purchases) {
        JSONArray array = new JSONArray();
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                // Each entry has its own try, so one that fails to serialize is dropped and the
                // rest are still written.
                try {
                    JSONObject object = new JSONObject();
                    object.put(KEY_JSON, purchase.getOriginalJson());
                    object.put(KEY_SIGNATURE, purchase.getSignature());
                    array.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The whole key is overwritten; a null or empty list writes "[]" and clears every kept
        // purchase.
        putSharedString(KEY_PURCHASES, array.toString());
    }

    /**
     * Keeps the purchase, in place of one with the same product id.
     */
    public void savePurchased(Purchase purchase) {
        List<Purchase> purchases = getPurchasedList();
        // Purchases are removed by sku, walking backwards so each removal leaves the indexes still
        // to visit unshifted. The new purchase is appended, so [A monthly, B annual] saved with A2
        // monthly becomes [B, A2].
        for (int i = purchases.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(purchases.get(i).getSku(), purchase.getSku())) {
                purchases.remove(i);
            }
        }
        purchases.add(purchase);
        saveAllPurchased(purchases);
    }

    public void deleteLocalReceipt(Purchase purchase) {
        if (purchase == null) {
            return;
        }
        List<Purchase> purchases = getPurchasedList();
        for (int i = purchases.size() - 1; i >= 0; i--) {
            // Matching is on the whole original JSON, so only that exact receipt and its
            // duplicates go; other purchases of the same sku stay.
            if (TextUtils.equals(purchases.get(i).getOriginalJson(), purchase.getOriginalJson())) {
                purchases.remove(i);
            }
        }
        saveAllPurchased(purchases);
    }

    /**
     * The receipt (purchase JSON) of the first kept purchase, or null.
     */
    public String getLocalReceipt() {
        List<Purchase> purchases = getPurchasedList();
        // This is the first entry in stored order. After savePurchased moves a product to the end,
        // this may be another product's receipt.
        return purchases.isEmpty() ? null : purchases.get(0).getOriginalJson();
    }

    /**
     * The signature of the first kept purchase, or null.
     */
    public String getGoogleplaysignature() {
        List<Purchase> purchases = getPurchasedList();
        return purchases.isEmpty() ? null : purchases.get(0).getSignature();
    }

    public void sendReceiptLoginFailed() {
        // The broadcast carries only the action, with no extras.
        getApplication().sendBroadcast(new Intent(AppConstants.ACTION_RECEIPT_LOGIN_FAILED));
    }

    public static final class NLIABManager {

        public static PurchasableItem getMonthlyPackage() {
            return getDefault().getMonthlyPackage();
        }

        public static PurchasableItem getAnnualPackage() {
            return getDefault().getAnnualPackage();
        }
    }
}
