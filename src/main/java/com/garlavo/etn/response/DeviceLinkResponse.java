/*
 * Device-link response that adds a free-trial flag read from the payload and a check for the
 * loginfailed code.
 */
package com.garlavo.etn.response;

import android.text.TextUtils;

import com.garlavo.services.response.NLSDeviceLinkResponse;

public class DeviceLinkResponse extends NLSDeviceLinkResponse{

    public boolean isHasFreeTrial(){
        return getBoolean("hasFreeTrial");
    }

    public boolean loginFailed(){
        // Exact, case-sensitive match; a null code gives false.
        return TextUtils.equals("loginfailed",getCode());
    }

}
