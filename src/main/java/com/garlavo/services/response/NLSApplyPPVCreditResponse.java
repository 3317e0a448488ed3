/*
 * Result of applying pay-per-view credit: success only when the code equals "subscribedsuccess".
 * Any other code, null included, goes to the "applycredit" message lookup.
 */
package com.garlavo.services.response;

import android.text.TextUtils;

import com.garlavo.services.util.ServiceUtils;

public class NLSApplyPPVCreditResponse extends NLSAbsCodeResponse {

    @Override
    public boolean isSuccess() {
        return TextUtils.equals(getCode(), "subscribedsuccess");
    }

    @Override
    public String getResultMsg() {
        return ServiceUtils.getErrorMessage("applycredit", getCode());
    }
}
