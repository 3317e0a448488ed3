package com.garlavo.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

/**
 * Describes the app and the device: the User-Agent sent with every request, the device's id,
 * model and brand, the app version and whether the screen is a tablet's.
 */
public class UserAgentHelper {

    /**
     * For example "MyApp/1.2 (Android 15; Google Pixel 8; phone)". It is built from the app and
     * the device only: the result is then written into "http.agent", so it must not read it.
     */
    public static String getUserAgent(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = info.loadLabel(context.getPackageManager());
        return label + "/" + getVersionName(context) + " (Android " + Build.VERSION.RELEASE + "; "
                + Build.MANUFACTURER + " " + Build.MODEL + "; " + (isTablet(context) ? "tablet" : "phone") + ")";
    }

    /**
     * The Android ID, or null when the device gives none.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceModel(Context context) {
        return Build.MODEL;
    }

    public static String getDeviceBrand(Context context) {
        return Build.BRAND;
    }

    /**
     * The app's version name, or "" when the package cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * A screen whose smallest side is 600dp or more.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
