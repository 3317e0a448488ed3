package com.garlavo.services.response;

import android.text.TextUtils;

import com.garlavo.services.util.ServiceUtils;

/**
 * End-session result: success only when the code is "logout". Any other code is looked up under
 * "endsession" for its message.
 */
public class NLSEndSessionResponse extends NLSAbsCodeResponse {

    @Override
    public boolean isSuccess() {
        return TextUtils.equals("logout", getCode());
    }

    @Override
    public String getResultMsg() {
        return ServiceUtils.getErrorMessage("endsession", getCode());
    }
}
