package com.garlavo.etn.request;

import com.android.volley.VolleyError;
import com.android.volley.j;
import com.android.volley.t;
import com.android.volley.u;
import com.garlavo.app.core.misc.GeoBlackoutException;
import com.garlavo.engine.application.configuration.ConfigurationManager;

public class ELRequestErrorUtil {
    public static String getErrorMsg(VolleyError error) {
        // This default covers both a null error and unmatched types, so lookup always gets a
        // non-null key.
        String strErrorCode = "nl.message.nodatamessage";

        if(error != null){
            if(error instanceof j){
                strErrorCode = "NetworkErrorMsg";
            }else if(error instanceof u){
                strErrorCode = "nl.message.nocontent";
            }else if(error instanceof t){
                strErrorCode = "nl.message.nocontent";
            }else if(error instanceof GeoBlackoutException){
                strErrorCode = "BlackoutMsgKey";
            }
        }

        return ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue(strErrorCode);
    }
}
