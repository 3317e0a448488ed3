package com.garlavo.etn.support;

import com.android.volley.VolleyError;
import com.garlavo.engine.application.configuration.ConfigurationManager;
import com.garlavo.services.bean.NLSFailedgeoInfo;

/**
 * Error raised when the geo check has failed.
 */
public class FailedGeoException extends VolleyError {

    private NLSFailedgeoInfo failedGeoInfo;

    /**
     * @param failedGeoInfo the failed geo info
     */
    public FailedGeoException(NLSFailedgeoInfo failedGeoInfo) {
        this.failedGeoInfo = failedGeoInfo;
    }

    @Override
    public String getMessage() {
        // When geo info is present, the text comes from the configured "FailedGeoMsg" entry.
        // Otherwise the superclass message is used.
        if (failedGeoInfo != null)
            return ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("FailedGeoMsg");
        return super.getMessage();
    }
}
