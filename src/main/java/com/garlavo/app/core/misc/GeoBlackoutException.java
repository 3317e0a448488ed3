package com.garlavo.app.core.misc;

import com.android.volley.VolleyError;
import com.garlavo.services.bean.NLSFailedgeoInfo;

/**
 * Volley error for a geo blackout that carries the failed geo info.
 */
public class GeoBlackoutException extends VolleyError {

    private NLSFailedgeoInfo geoInfo;

    public GeoBlackoutException(NLSFailedgeoInfo geoInfo) {
        this.geoInfo = geoInfo;
    }

    @Override
    public String getMessage() {
        // Gives a fixed message when the geo info is present and falls back to the superclass
        // message when it is null.
        if (geoInfo != null) {
            return "App Geo Blackout.";
        }
        return super.getMessage();
    }

}
