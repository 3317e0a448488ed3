package com.garlavo.etn.request;

import com.android.volley.VolleyError;
import com.android.volley.NetworkError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.garlavo.app.core.misc.GeoBlackoutException;
import com.garlavo.engine.application.configuration.ConfigurationManager;

public class AppRequestErrorUtil {
    public static String getErrorMsg(VolleyError error) {
        String strErrorCode = null;

        // Checks run in order and the first matching type wins; TimeoutError and ServerError share one key, and other
        // types get "nl.message.nodatamessage". A null error leaves the key null.
        if(error != null){
            if(error instanceof NetworkError){
                strErrorCode = "NetworkErrorMsg";
            }else if(error instanceof TimeoutError){
                strErrorCode = "nl.message.nocontent";
            }else if(error instanceof ServerError){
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
