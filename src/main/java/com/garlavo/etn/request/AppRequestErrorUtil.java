package com.garlavo.etn.request;

import com.android.volley.VolleyError;
import com.android.volley.j;
import com.android.volley.t;
import com.android.volley.u;
import com.garlavo.app.core.misc.GeoBlackoutException;
import com.garlavo.engine.application.configuration.ConfigurationManager;

public class AppRequestErrorUtil {
    public static String getErrorMsg(VolleyError error) {
        String strErrorCode = null;

        // Checks run in order and the first matching type wins; u and t share one key, and other
        // types get "nl.message.nodatamessage". A null error leaves the key null.
        if(error != null){
            if(error instanceof j){
                strErrorCode = "NetworkErrorMsg";
            }else if(error instanceof u){
                strErrorCode = "nl.message.nocontent";
            }else if(error instanceof t){
                strErrorCode = "nl.message.nocontent";
            }else if(error instanceof GeoBlackoutException){
                strErrorCode = "BlackoutMsgKey";
            }else{
                strErrorCode = "nl.message.nodatamessage";
            }
        }

        return ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue(strErrorCode);
    }
}
