package com.garlavo.etn.response;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.kochava.android.tracker.d;
import com.kochava.android.tracker.e;
import com.garlavo.android.tracking.core.NLTracking;
import com.garlavo.android.tracking.core.param.event.NLTrackingEventParams;
import com.garlavo.engine.application.configuration.ConfigurationManager;
import com.garlavo.etn.application.manager.IABManager;
import com.garlavo.etn.application.manager.KochavaManager;
import com.garlavo.etn.application.manager.ServiceManager;
import com.garlavo.etn.bean.PurchasableItem;
import com.garlavo.etn.tracking.GoogleAnalyticsHelper;
import com.garlavo.etn.tracking.TrackingParams;
import com.garlavo.iab.util.IabResult;
import com.garlavo.iab.util.Inventory;
import com.garlavo.iab.util.Purchase;
import com.garlavo.iab.util.activity.IAPActivity;
import com.garlavo.services.request.PurchaseRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles billing results. Owned purchases found by a query are restored by linking the device to
 * the stored receipt. A new purchase is saved, broadcast and reported to the tracking services.
 */
public class PurchaseCallback implements DeviceLinkCallback,IAPActivity.OnPurchaseFinishedListener,
        IAPActivity.OnQueryFinishedListener {


    @Override
    public void onDeviceLinkResponse(DeviceLinkResponse response) {
        if (response.isSuccess()){
            List<Purchase> purchases = IABManager.getDefault().getPurchasedList();
            for (Purchase purchase : purchases){
                IABManager.getDefault().deleteLocalReceipt(purchase);
            }
        }else {
            IABManager.getDefault().sendReceiptLoginFailed();
        }
    }

    @Override
    public void onSubscribeResponse(SubscribeResponse response) {

    }

    @Override
    public void onConnectionError(DeviceLinkError error) {

    }

    @Override
    public void queryFinished(Context context, IabResult result, Inventory inv) {
        // Only items in the purchased state are kept.
        List<Purchase> purchaseList = new ArrayList<Purchase>();
        // A null inventory skips both saving and linking.
        if (inv != null) {
            List<Purchase> allPurchases = inv.getAllPurchases();
            if (allPurchases != null && allPurchases.size() > 0) {
                for (Purchase purchase : allPurchases) {
                    if (purchase.isPurchased()) {
                        purchaseList.add(purchase);
                    }
                }
            }
            // Saved even when the list is empty.
            IABManager.getDefault().saveAllPurchased(purchaseList);
            // Linking runs only when something is owned. Further purchases are disabled first, and
            // this object receives the link result through onDeviceLinkResponse.
            if (purchaseList.size() > 0) {
                IAPActivity.setWhetherDoPurchase(false);
                ServiceManager.getDefault().deviceLinkByReceipt(IABManager.getDefault().getLocalReceipt(), IABManager.getDefault().getGoogleplaysignature(), PurchaseRequest.AutoRenewSetting.ENABLE, PurchaseRequest.PaymentType.GOOGLEPLAY,this);
            }
        }
    }

    @Override
    public void puchaseFinished(Context context, IabResult result, Purchase purchase, int errorStatus) {
        // A null purchase skips saving, the broadcast and all tracking.
        if (purchase != null) {
            IABManager.getDefault().savePurchased(purchase);
            // Notify that the purchase has been finished.
            Intent intent = new Intent("com.example.streamingapp.Purchase_Finished");
            context.sendBroadcast(intent);

            // for tracking.
            try {
                String sku = purchase.getSku();
                PurchasableItem item = null;
                // The plan is picked by substring: a SKU containing pannual maps to the annual
                // package, and one containing pmonthly maps to the monthly package.
                if (sku.contains("pannual")) {
                    item = IABManager.getDefault().getAnnualPackage();
                } else if (sku.contains("pmonthly")) {
                    item = IABManager.getDefault().getMonthlyPackage();
                }

                NLTrackingEventParams parameters = new NLTrackingEventParams(
                        TrackingParams.PageType.PURCHASE_CONFIRMATION.name());
                parameters.put("purchaseSku", item.getSku());
                parameters.put("purchaseName", item.getName());
                parameters.put("purchasePrice", item.getAmount());
                parameters.put("purchaseCurrency", item.getCurrency());
                NLTracking.getInstance().track(parameters);
                if (sku.contains("pannual")) {
                    GoogleAnalyticsHelper.trackPurchase(getSkuId(item.getSku()), "Annual",
                            Double.parseDouble(item.getAmount()), purchase.getOrderId());
                } else if (sku.contains("pmonthly")) {
                    GoogleAnalyticsHelper.trackPurchase(getSkuId(item.getSku()), "Monthly",
                            Double.parseDouble(item.getAmount()), purchase.getOrderId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // send event to Kochava and FB.
            d eventParameters = new d(e.Purchase);
            if (purchase.getSku().toLowerCase().contains(IABManager.getMonthlySuffix())) {
                eventParameters.a(Float.valueOf(IABManager.getDefault().getMonthlyPackage().getAmount()).floatValue());
                eventParameters.a(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("KochavaMonthlyPackageName"));
            } else if (purchase.getSku().toLowerCase().contains(IABManager.getAnnualSuffix())) {
                eventParameters.a(Float.valueOf(IABManager.getDefault().getAnnualPackage().getAmount()).floatValue());
                eventParameters.a(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("KochavaAnnualPackageName"));
            }
            KochavaManager.Kochava.sendEvent(eventParameters);

            AppEventsLogger logger = AppEventsLogger.newLogger(context);

            Bundle bundle = new Bundle();
            // A SKU that matches neither suffix is still logged as a purchase, with an empty
            // bundle.
            if (purchase.getSku().toLowerCase().contains(IABManager.getMonthlySuffix())) {
                bundle.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, 1);
                bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "Monthly Access");
                bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, purchase.getSku());
                bundle.putString(AppEventsConstants.EVENT_PARAM_CURRENCY,
                        IABManager.getDefault().getMonthlyPackage().getCurrency());
            } else if (purchase.getSku().toLowerCase().contains(IABManager.getAnnualSuffix())) {
                bundle.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, 1);
                bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "Annul Access");
                bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, purchase.getSku());
                bundle.putString(AppEventsConstants.EVENT_PARAM_CURRENCY,
                        IABManager.getDefault().getAnnualPackage().getCurrency());
            }

            logger.logEvent(AppEventsConstants.EVENT_NAME_PURCHASED,
                    bundle);

        }
    }

    /**
     * Builds the analytics product id and adds a P prefix when the SKU has no uppercase P. For
     * example, "abc" and "Pabc" both give "Google Store PABC".
     */
    private String getSkuId(String sku) {
        String temp = "Google Store ";
        if (sku.indexOf("P") == -1) {
            temp += "P" + sku.toUpperCase();
        } else {
            temp += sku.toUpperCase();
        }
        return temp;
    }
}
