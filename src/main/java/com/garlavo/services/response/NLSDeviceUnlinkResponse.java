package com.garlavo.services.response;

import android.text.TextUtils;

import com.garlavo.services.util.ServiceUtils;

/**
 * Device-unlink result: success only for the code "updatesuccess". Any other code, null included,
 * maps to a "deviceunlink" message.
 */
public class NLSDeviceUnlinkResponse extends NLSAbsCodeResponse {

    @Override
    public boolean isSuccess() {
        return TextUtils.equals("updatesuccess", getCode());
    }

    @Override
    public String getResultMsg() {
        return ServiceUtils.getErrorMessage("deviceunlink", getCode());
    }
}
