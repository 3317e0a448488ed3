/*
 * Profile-update result: success only for the code "updatesuccess". Any other code maps to a
 * message under "profileupdate".
 */
package com.garlavo.services.response;

import android.text.TextUtils;

import com.garlavo.services.util.ServiceUtils;

public class NLSProfileUpdateResponse extends NLSAbsCodeResponse {

    @Override
    public boolean isSuccess() {
        return TextUtils.equals(getCode(), "updatesuccess");
    }

    @Override
    public String getResultMsg() {
        return ServiceUtils.getErrorMessage("profileupdate", getCode());
    }
}
