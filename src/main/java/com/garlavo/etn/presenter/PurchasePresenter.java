/*
 * Starts Google Play subscription purchases and handles their results. purchase launches the
 * in-app billing flow with this presenter as both listener, and logs a Facebook checkout event.
 * Results then arrive in queryFinished, with the items already owned, or in puchaseFinished, with
 * a new purchase. Both callbacks save purchases in IABManager and hand them to ServiceManager for
 * receipt checks or device binding. puchaseFinished also broadcasts completion and sends tracking,
 * Google Analytics, Kochava and Facebook events. readArguments must run before getPurchaseType or
 * fromSettings are read, or they keep their defaults.
 */
package com.garlavo.etn.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.garlavo.android.tracking.core.NLTracking;
import com.garlavo.android.tracking.core.param.event.NLTrackingEventParams;
import com.garlavo.engine.application.configuration.ConfigurationManager;
import com.garlavo.etn.application.manager.IABManager;
import com.garlavo.etn.application.manager.KochavaManager;
import com.garlavo.etn.application.manager.ServiceManager;
import com.garlavo.etn.bean.PurchasableItem;
import com.garlavo.etn.presenter2.BasePresenter;
import com.garlavo.etn.tracking.GoogleAnalyticsHelper;
import com.garlavo.etn.tracking.TrackingParams;
import com.garlavo.iab.util.IabResult;
import com.garlavo.iab.util.Inventory;
import com.garlavo.iab.util.Purchase;
import com.garlavo.iab.util.activity.IAPActivity;
import com.garlavo.iab.util.bean.PurchaseParams;

import java.util.ArrayList;
import java.util.List;

/**
 * purchase
 *
 */

public class PurchasePresenter extends BasePresenter<PurchaseView>
        implements IAPActivity.OnPurchaseFinishedListener,
        IAPActivity.OnQueryFinishedListener {

    /**
     * Stays 99 unless the view's arguments carry a "type" entry.
     */
    private int purchaseType = 99;
    /**
     * Set only from the "is_from_settings" argument; it stays false when that key is absent.
     */
    public boolean fromSettings = false;//是否从设置页面点击购买


    /**
     * A null bundle or a missing key leaves the current field value untouched, so calling this
     * twice is harmless.
     */
    public void readArguments() {
        //  获取参数
        Bundle bundle = view.getArguments2();
        if (bundle != null) {
            if (bundle.containsKey("type")) {
                purchaseType = bundle.getInt("type");
            }
            if (bundle.containsKey("is_from_settings")){
                fromSettings = bundle.getBoolean("is_from_settings");
            }
        }
    }

    public int getPurchaseType() {
        return this.purchaseType;
    }

    public void purchase(Context context, final String sku) {
        // The presenter is passed twice, as the purchase-finished and the query-finished listener,
        // so billing results come back to the two callbacks below. The localized loading text and
        // the SKU are the only values taken from outside.
        PurchaseParams params = PurchaseParams.Factory.produce("", "",
                "", ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.ui.pullrefreshloading"), 1000, sku, "YOUR_GOOGLE_PLAY_LICENSE_KEY", this, this, null);
        IAPActivity.doSubscribe(context, params);
        /**
         * fb_mobile_initiated_checkout
         */
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        // The checkout event is logged for one item, and the payment-info flag is always "yes".
        Bundle paramBundle = new Bundle();
        paramBundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, sku);
        paramBundle.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, 1);
        paramBundle.putString(AppEventsConstants.EVENT_PARAM_PAYMENT_INFO_AVAILABLE, "yes");
        //  判断内容类型
        PurchasableItem p = null;

        // Content type and price come from the package whose name appears in the SKU text.
        // "monthly" is checked first, then "annual". A SKU containing neither leaves p null, so no
        // checkout event is logged at all.
        if (sku.contains("monthly")) {
            p = IABManager.getDefault().getMonthlyPackage();
            paramBundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "Monthly Access");
        } else if (sku.contains("annual")) {
            p = IABManager.getDefault().getAnnualPackage();
            paramBundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "Annul Access");
        }
        if (p != null) {
            paramBundle.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, p.getCurrency());
            // The event value is the package amount parsed as a double, or 0 when the amount is
            // empty. For example, an amount of "9.99" logs 9.99.
            logger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, (double) (TextUtils.isEmpty(p.getAmount()) ? 0 : Double.valueOf(p.getAmount())), paramBundle);
        }
    }

    @Override
    public void queryFinished(Context context, IabResult result, Inventory inv) {
        // Keeps only the items the inventory reports as purchased and saves that list, even when
        // it is empty.
        List<Purchase> purchases = new ArrayList<>();
        List<Purchase> itemList = inv.getAllPurchases();
        for (Purchase p : itemList) {
            if (p.isPurchased()) {
                purchases.add(p);
            }
        }
        //    Save all purchased items
        IABManager.getDefault().saveAllPurchased(purchases);
        // Further purchasing is switched off, and the receipt is checked with device binding, only
        // when at least one purchased item exists.
        if (purchases.size() > 0) {
            IAPActivity.setWhetherDoPurchase(false);
            //    Check Receipt
            ServiceManager.getDefault().checkReceiptAndBindDevice();
        }
    }

    /**
     * @param context  Context
     * @param result   购买结果
     * @param purchase 订阅信息
     * @param type     类型
     */
    @Override
    public void puchaseFinished(Context context, IabResult result, Purchase purchase, int type) {
        // A null purchase skips everything: nothing is saved, bound, broadcast or tracked.
        if (purchase != null) {
            IABManager.getDefault().savePurchased(purchase);
            //  绑定订阅信息
            ServiceManager.getDefault().bindDevice(purchase);

            // Sent right after saving and binding, and before any tracking, so a tracking failure
            // cannot stop receivers from learning that the purchase finished.
            Intent intent = new Intent("com.univision.univisionnow.Purchase_Finished");
            context.sendBroadcast(intent);

            //  for tracking
            try {
                // This block matches the stricter markers "pannual" and "pmonthly", not the plain
                // "monthly"/"annual" used in purchase. Any exception raised here is caught and
                // printed, so the Kochava and Facebook events below still run.
                String mPurchaseSku = purchase.getSku();
                PurchasableItem item = null;
                if (mPurchaseSku.contains("pannual")) {
                    item = IABManager.getDefault().getAnnualPackage();
                } else if (mPurchaseSku.contains("pmonthly")) {
                    item = IABManager.getDefault().getMonthlyPackage();
                }
                NLTrackingEventParams eventParams = new NLTrackingEventParams(TrackingParams.PageType.PURCHASE_CONFIRMATION.name());
                eventParams.put("purchaseSku", item.getSku());
                eventParams.put("purchaseName", item.getName());
                eventParams.put("purchasePrice", item.getAmount());
                eventParams.put("purchaseCurrency", item.getCurrency());
                NLTracking.getInstance().track(eventParams);

                // Google analytics track the item
                if (mPurchaseSku.contains("pannual")) {
                    // Google Analytics receives the store SKU from buildStoreSku, a plan label,
                    // the price parsed as a double, and the order id.
                    GoogleAnalyticsHelper.trackPurchase(buildStoreSku(item.getSku()), "Annual",
                            Double.parseDouble(item.getAmount()), purchase.getOrderId());
                } else if (mPurchaseSku.contains("pmonthly")) {
                    GoogleAnalyticsHelper.trackPurchase(buildStoreSku(item.getSku()), "Monthly",
                            Double.parseDouble(item.getAmount()), purchase.getOrderId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The lowercased SKU is matched against IABManager's monthly suffix and then its
            // annual suffix. Only the matching package's amount and localized package name are
            // given to the event, and the event is sent whether or not a suffix matched.
            com.kochava.android.tracker.d event = new com.kochava.android.tracker.d(com.kochava.android.tracker.e.Purchase);
            if (purchase.getSku().toLowerCase().contains(IABManager.getMonthlySuffix())) {
                event.a(Float.valueOf(IABManager.getDefault().getMonthlyPackage().getAmount()));
                event.a(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("KochavaMonthlyPackageName"));
            } else if (purchase.getSku().toLowerCase().contains(IABManager.getAnnualSuffix())) {
                event.a(Float.valueOf(IABManager.getDefault().getAnnualPackage().getAmount()));
                event.a(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("KochavaAnnualPackageName"));
            }
            KochavaManager.Kochava.sendEvent(event);

            /**
             * fb_mobile_purchase
             */
            AppEventsLogger logger = AppEventsLogger.newLogger(context);
            // Uses the same suffix checks as the Kochava event. A SKU matching neither leaves
            // amount null, so the purchase is logged with value 0 and an empty parameter bundle.
            Bundle paramBundle = new Bundle();

            String amount = null;
            int numItems = 1;
            if (purchase.getSku().toLowerCase().contains(IABManager.getMonthlySuffix())) {
                //  monthly
                paramBundle.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, numItems);
                paramBundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "Monthly Access");
                paramBundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, purchase.getSku());
                paramBundle.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, IABManager.getDefault().getMonthlyPackage().getCurrency());

                amount = IABManager.getDefault().getMonthlyPackage().getAmount();
            } else if (purchase.getSku().toLowerCase().contains(IABManager.getAnnualSuffix())) {
                //  Annual
                paramBundle.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, numItems);
                paramBundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "Annul Access");
                paramBundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, purchase.getSku());
                paramBundle.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, IABManager.getDefault().getAnnualPackage().getCurrency());

                amount = IABManager.getDefault().getAnnualPackage().getAmount();
            }
            logger.logEvent(AppEventsConstants.EVENT_NAME_PURCHASED,
                    TextUtils.isEmpty(amount) ? 0 : Double.valueOf(amount), paramBundle);
        }
    }

    /**
     * Prefixes "Google Store " and uppercases the SKU, inserting "P" only when the SKU contains no
     * uppercase P. The check is case-sensitive: "annual1" gives "Google Store PANNUAL1", and
     * "Pannual" gives "Google Store PANNUAL".
     */
    private String buildStoreSku(final String itemSku) {
        StringBuilder sb = new StringBuilder();
        sb.append("Google Store ");
        if (itemSku.indexOf("P") == -1) sb.append("P");
        sb.append(itemSku.toUpperCase());
        return sb.toString();
    }

}
