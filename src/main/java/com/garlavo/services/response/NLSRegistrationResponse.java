/*
 * Registration result: success only when the code is "registered". Any other code is looked up
 * under "register" for its message.
 */
package com.garlavo.services.response;

import android.text.TextUtils;

import com.garlavo.services.util.ServiceUtils;

public class NLSRegistrationResponse extends NLSAbsCodeResponse {

    @Override
    public boolean isSuccess() {
        return TextUtils.equals(getCode(), "registered");
    }

    @Override
    public String getResultMsg() {
        return ServiceUtils.getErrorMessage("register", getCode());
    }
}
