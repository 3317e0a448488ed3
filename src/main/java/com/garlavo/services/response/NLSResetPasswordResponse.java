/*
 * Judges a password-reset reply by its code and maps that code to a message for the user.
 */
package com.garlavo.services.response;

import android.text.TextUtils;

import com.garlavo.services.util.ServiceUtils;

public class NLSResetPasswordResponse extends NLSAbsCodeResponse {

    /**
     * Succeeds only when the reset mail was sent.
     */
    @Override
    public boolean isSuccess() {
        return TextUtils.equals("resetpasswordsent", getCode());
    }

    @Override
    public String getResultMsg() {
        // Looks up the message under the "resetpassword" group for every code, including the
        // success code.
        return ServiceUtils.getErrorMessage("resetpassword", getCode());
    }
}
