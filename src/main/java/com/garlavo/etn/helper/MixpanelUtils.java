/*
 * Returns the Mixpanel client for the mixpanelToken under nl.service.mixpanel, or null when that
 * token is missing or empty, so callers must check for null.
 */
package com.garlavo.etn.helper;

import android.content.Context;
import android.text.TextUtils;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.garlavo.engine.application.configuration.ConfigurationManager.ConfigurationAccess;

public class MixpanelUtils {

    public static MixpanelAPI getMixpanelInstance(final Context context) {
        String mixpanelKey = ConfigurationAccess.getStringForKey("nl.service.mixpanel", "mixpanelToken");

        if (!TextUtils.isEmpty(mixpanelKey)) {
            return MixpanelAPI.getInstance(context, mixpanelKey);
        }

        return null;
    }
}
