/*
 * Adds two reads to the device link response: the boolean "hasFreeTrial" field, and whether the
 * response code equals "loginfailed".
 */
package com.garlavo.etn.request;

import android.text.TextUtils;

import com.garlavo.services.response.NLSDeviceLinkResponse;

public class AppDeviceLinkResponse extends NLSDeviceLinkResponse {
    public boolean isHasFreeTrial () {
        return getBoolean("hasFreeTrial");
    }

    public boolean loginFailed () {
        return TextUtils.equals("loginfailed", getCode());
    }
}
