/*
 * Device-linking result: success only for the code "loginsuccess". The account details are not
 * held in fields; each getter reads its key through the inherited getString or getBoolean lookup,
 * so values reflect whatever the parsed reply contained.
 */
package com.garlavo.services.response;

import android.text.TextUtils;

import com.garlavo.services.util.ServiceUtils;

public class NLSDeviceLinkResponse extends NLSAbsCodeResponse {

    public String getToken() {
        return getString("token");
    }

    public String getUsername() {
        return getString("username");
    }

    public String getFirstName() {
        return getString("firstName");
    }

    public boolean isHasSubscription() {
        return getBoolean("hasSubscription");
    }

    public boolean isHasFutureSubscription() {
        return getBoolean("hasFutureSubscription");
    }

    /**
     * The key keeps its "is" prefix here, unlike the other boolean keys such as "hasSubscription".
     */
    public boolean isVIP() {
        return getBoolean("isVIP");
    }

    public String getTrackUsername() {
        return getString("trackUsername");
    }

    public boolean isTransientUser() {
        return getBoolean("transientUser");
    }

    @Override
    public boolean isSuccess() {
        return TextUtils.equals("loginsuccess", getCode());
    }

    @Override
    public String getResultMsg() {
        // Failure messages are looked up under "devicelinking" using the same code that decided
        // success.
        return ServiceUtils.getErrorMessage("devicelinking", getCode());
    }
}
