/*
 * Billing-update result: success only when the code is exactly "updatesuccess". Any other code,
 * null included, is looked up under "billingupdate" for its message.
 */
package com.garlavo.services.response;

import android.text.TextUtils;

import com.garlavo.services.util.ServiceUtils;

public class NLSBillingUpdateResponse extends NLSAbsCodeResponse {

    @Override
    public boolean isSuccess() {
        return TextUtils.equals(getCode(), "updatesuccess");
    }

    @Override
    public String getResultMsg() {
        return ServiceUtils.getErrorMessage("billingupdate", getCode());
    }
}
