/*
 * Purchase result: success when the code is "registered" or "subscribedsuccess". The order details
 * are not held in fields; each is read by key through the inherited getString.
 */
package com.garlavo.services.response;

import android.text.TextUtils;

import com.garlavo.services.util.ServiceUtils;

public class NLSPurchaseResponse extends NLSAbsCodeResponse {

    @Override
    public boolean isSuccess() {
        // Either code counts, so both outcomes follow the same success path.
        return TextUtils.equals("registered", getCode()) || TextUtils.equals("subscribedsuccess", getCode());
    }

    @Override
    public String getResultMsg() {
        return ServiceUtils.getErrorMessage("purchase", getCode());
    }


    public String getOrderid() {
        return getString("orderid");
    }

    public String getOrdertotal() {
        // The total stays a string here and is never parsed as a number; "orderTotalDisplay" is a
        // separate key read by its own getter.
        return getString("ordertotal");
    }


    public String getOrderTotalDisplay() {
        return getString("orderTotalDisplay");
    }

}
