/*
 * Maps a Volley error to a localized message by picking a lookup key from the error's type and
 * asking ConfigurationManager's localization lookup for its value.
 */
package com.garlavo.etn.request;

import com.android.volley.VolleyError;
import com.android.volley.NetworkError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.garlavo.app.core.misc.GeoBlackoutException;
import com.garlavo.engine.application.configuration.ConfigurationManager;

public class ELRequestErrorUtil {
    public static String getErrorMsg(VolleyError error) {
        // The default key also covers a null error and any unmatched type, so a key is always
        // looked up. For example, a null error gives "nl.message.nodatamessage".
        String strErrorCode = "nl.message.nodatamessage";

        if(error != null){
            // The first matching type wins, and timeouts and server errors map to the same
            // "nl.message.nocontent" key.
            if(error instanceof NetworkError){
                strErrorCode = "NetworkErrorMsg";
            }else if(error instanceof TimeoutError){
                strErrorCode = "nl.message.nocontent";
            }else if(error instanceof ServerError){
                strErrorCode = "nl.message.nocontent";
            }else if(error instanceof GeoBlackoutException){
                strErrorCode = "BlackoutMsgKey";
            }
        }

        return ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue(strErrorCode);
    }
}
