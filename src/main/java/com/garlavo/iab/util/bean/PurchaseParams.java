/*
 * Holds the settings for one in-app purchase or restore flow: four user-facing message strings
 * that start with built-in defaults, an int type, a SKU, a public key, an optional serializable
 * extra and two IAPActivity callbacks. The constructor is private, so instances come only from
 * Factory.produce, which overrides each default message only when the given text is non-empty and
 * copies every other value as given. The class is Serializable, and Java serialization of an
 * instance succeeds only if the listener objects it holds are serializable as well, or are null.
 */
package com.garlavo.iab.util.bean;

import android.text.TextUtils;

import com.garlavo.iab.util.activity.IAPActivity;

import java.io.Serializable;

public class PurchaseParams implements Serializable {
    /**
     * Defaults shown to the user; Factory.produce replaces each one only with a non-empty
     * argument, so passing null or "" keeps the text written here.
     */
    private String notLogInMessage = "Please login your google account";
    private String restoreSuccessMessage = "restore successfully";

    private String resotreFailedMessage = "resotre failed";

    private String loadingMessage = "loading...";


    private int type;
    private String sku;
    private String public64Key;
    private Serializable extra;
    private IAPActivity.OnQueryFinishedListener queryFinishedListener;
    private IAPActivity.OnPurchaseFinishedListener purchaseFinishedListener;

    /**
     * Private so that every instance is built through Factory.produce and starts with the default
     * messages above.
     */
    private PurchaseParams() {
    }

    public String getNotLogInMessage() {
        return notLogInMessage;
    }

    public void setNotLogInMessage(String notLogInMessage) {
        this.notLogInMessage = notLogInMessage;
    }

    public String getRestoreSuccessMessage() {
        return restoreSuccessMessage;
    }

    public void setRestoreSuccessMessage(String restoreSuccessMessage) {
        this.restoreSuccessMessage = restoreSuccessMessage;
    }

    public String getResotreFailedMessage() {
        return resotreFailedMessage;
    }

    public void setResotreFailedMessage(String resotreFailedMessage) {
        this.resotreFailedMessage = resotreFailedMessage;
    }

    public String getLoadingMessage() {
        return loadingMessage;
    }

    public void setLoadingMessage(String loadingMessage) {
        this.loadingMessage = loadingMessage;
    }


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }


    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getPublic64Key() {
        return public64Key;
    }

    public void setPublic64Key(String public64Key) {
        this.public64Key = public64Key;
    }

    public Serializable getExtra() {
        return extra;
    }

    public void setExtra(Serializable extra) {
        this.extra = extra;
    }

    public IAPActivity.OnQueryFinishedListener getQueryFinishedListener() {
        return queryFinishedListener;
    }

    public void setQueryFinishedListener(IAPActivity.OnQueryFinishedListener queryFinishedListener) {
        this.queryFinishedListener = queryFinishedListener;
    }

    public IAPActivity.OnPurchaseFinishedListener getPurchaseFinishedListener() {
        return purchaseFinishedListener;
    }

    public void setPurchaseFinishedListener(IAPActivity.OnPurchaseFinishedListener purchaseFinishedListener) {
        this.purchaseFinishedListener = purchaseFinishedListener;
    }

    public static class Factory {
        /**
         * Example: produce(null, "", "Fail", null, ...) keeps the default not-logged-in,
         * restore-success and loading texts and sets only the failed message to "Fail", because
         * TextUtils.isEmpty treats both null and "" as empty.
         */
        public static PurchaseParams produce(String notLogInMessage, String restoreSuccessMessage, String resotreFailedMessage,String loadingMessage, int type, String sku, String public64Key,IAPActivity.OnQueryFinishedListener queryFinishedListener, IAPActivity.OnPurchaseFinishedListener purchaseFinishedListener, Serializable extra) {
            PurchaseParams params = new PurchaseParams();
            if (!TextUtils.isEmpty(notLogInMessage)) {
                params.setNotLogInMessage(notLogInMessage);
            }

            if(!TextUtils.isEmpty(restoreSuccessMessage)) {
                params.setRestoreSuccessMessage(restoreSuccessMessage);
            }

            if(!TextUtils.isEmpty(resotreFailedMessage)) {
                params.setResotreFailedMessage(resotreFailedMessage);
            }

            if(!TextUtils.isEmpty(loadingMessage)) {
                params.setLoadingMessage(loadingMessage);
            }

            // Unlike the messages, these values are stored unconditionally, so a null sku, key,
            // listener or extra stays null in the result.
            params.setType(type);
            params.setSku(sku);
            params.setPublic64Key(public64Key);
            params.setQueryFinishedListener(queryFinishedListener);
            params.setPurchaseFinishedListener(purchaseFinishedListener);
            params.setExtra(extra);
            return params;
        }
    }
}
