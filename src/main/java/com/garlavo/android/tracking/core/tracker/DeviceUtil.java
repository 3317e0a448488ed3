package com.garlavo.android.tracking.core.tracker;

import android.content.Context;
import android.provider.Settings;

import com.garlavo.android.tracking.core.param.NLTrackingGlobalParams;

/**
 * Device facts for the global tracking params.
 */
class DeviceUtil {

    /**
     * The NL device type code: tablet when the smallest screen width is 600dp or more, else phone.
     */
    static String getNLDeviceLinkType(Context context) {
        boolean tablet = context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
        return (tablet ? NLTrackingGlobalParams.AppType.ANDROID_TABLET : NLTrackingGlobalParams.AppType.ANDROID_PHONE).getType();
    }

    static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
