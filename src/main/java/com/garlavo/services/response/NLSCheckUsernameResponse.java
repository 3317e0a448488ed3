/*
 * Username availability check: success only when the code is "available". Any other code maps to a
 * "checkusernameavailability" message.
 */
package com.garlavo.services.response;

import android.text.TextUtils;

import com.garlavo.services.util.ServiceUtils;

public class NLSCheckUsernameResponse extends NLSAbsCodeResponse {

    @Override
    public boolean isSuccess() {
        return TextUtils.equals(getCode(), "available");
    }

    @Override
    public String getResultMsg() {
        return ServiceUtils.getErrorMessage("checkusernameavailability", getCode());
    }
}
