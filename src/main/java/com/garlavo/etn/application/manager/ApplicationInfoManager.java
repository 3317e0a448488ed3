/*
 * Builds, once per process, an ordered list of labelled diagnostic entries covering app version, a
 * device identifier, hardware, OS, network, location and push state, and renders it as text for a
 * support email. The constructor fills the list in a fixed order through addAppInfoToList, taking
 * each label from the localization lookup, so labels reflect the locale at construction time.
 * mAppInfoMap records each label's position in mAppInfoList, which lets setAppInfo overwrite a
 * value in place or append a new row. getAppInfoString and getPageInfoToEmail format the list as
 * text, and sendEmail places the second format into a send intent. getInstance builds the shared
 * instance lazily, while createInstance always replaces it.
 */
package com.garlavo.etn.application.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.garlavo.engine.application.configuration.ConfigurationManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class ApplicationInfoManager {


    /**
     * Label/value row; the value can be null, for example when getDeviceId finds no identifier,
     * and setAppInfo changes the value of an existing row in place instead of replacing the row.
     */
    public static class AppInfo {
        private String name;
        private String value;

        public AppInfo(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Shared instance; because createInstance overwrites it unconditionally, any rows added to the
     * previous instance through setAppInfo are lost.
     */
    private static ApplicationInfoManager sAppManager;

    public static ApplicationInfoManager createInstance(Context pContext) {
        sAppManager = new ApplicationInfoManager(pContext);
        return sAppManager;
    }

    /**
     * Builds only when no instance exists, so the context passed on later calls is ignored.
     */
    public static ApplicationInfoManager getInstance(Context pContext) {
        if(sAppManager == null) {
            createInstance(pContext);
        }
        return sAppManager;
    }

    private final ArrayList<AppInfo> mAppInfoList;
    /**
     * Maps each label to its index in mAppInfoList, and both collections are always added to
     * together so the index stays valid; with all fourteen constructor rows present, the last row
     * sits at index 13.
     */
    private final HashMap<String, Integer> mAppInfoMap;

    private ApplicationInfoManager(Context context) {
        mAppInfoList = new ArrayList<AppInfo>();
        mAppInfoMap = new HashMap<String, Integer>();

        // retrieve application Info
        final PackageManager pkgManager = context.getPackageManager();
        PackageInfo pkgInfo;
        // If the package lookup fails, the version and build rows are skipped and every later row
        // shifts down two positions.
        try {
            pkgInfo = pkgManager.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            addAppInfoToList(
                    ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.ui.infoversion"),
                    String.valueOf(pkgInfo.versionCode));
            addAppInfoToList(
                    ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.ui.infobuildnumber"),
                    pkgInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The player version is a fixed literal rather than a value read from the package.
        addAppInfoToList(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.ui.infoplayerversion"), "7.0922(18.11.30)");
        addAppInfoToList(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.ui.infoserialnumber"), getDeviceId(context));
        addAppInfoToList(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.ui.infohardwaremodel"), Build.MODEL);
        addAppInfoToList(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.ui.infomanufacturer"), Build.MANUFACTURER);
        addAppInfoToList(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.ui.infosystemver"), "android_" + Build.VERSION.RELEASE);
        addAppInfoToList(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.ui.infocarrier"), Build.BRAND);
        addAppInfoToList(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.ui.infonetwork"), getNetworkOperatorName(context));
        addAppInfoToList(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.ui.infolocation"), GeoManager.NLGeoManager.getLocationForAppInfo());
        addAppInfoToList(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.ui.infoipaddress"), ShareDataManager.NLShareData.getIpAddress());
        addAppInfoToList(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.ui.infodevicetoken"), AirshipManager.getDefault().getChannelId());
        // Only the fully enabled status counts as true, so passive-only and disabled both report
        // "false".
        boolean locationServiceEnabled = (getLocationServicesStatus(context) == LOCATION_SERVICES_STATUS_ENABLED);
        addAppInfoToList(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.ui.infolocationservice"), locationServiceEnabled ? "true" : "false");
        addAppInfoToList(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.ui.infonotification"), AirshipManager.getDefault().isPushEnabled()? "true": "false");
    }

    /**
     * A null argument is ignored; a known label whose recorded index is still in range gets its
     * value overwritten at its original position, and any other label is appended with its new
     * index recorded, for example at index 14 after the fourteen constructor rows.
     */
    public synchronized void setAppInfo(AppInfo pAppInfo) {

        if (pAppInfo != null) {
            Integer index = mAppInfoMap.get(pAppInfo.name);
            if (index != null && index < mAppInfoList.size()) {
                AppInfo existingInfo = mAppInfoList.get(index);
                existingInfo.value = pAppInfo.value;
            } else {
                mAppInfoMap.put(pAppInfo.name, mAppInfoList.size());
                mAppInfoList.add(pAppInfo);
            }
        }
    }

    /**
     * Passing a null list throws NullPointerException, while null elements are skipped by the
     * single-row overload; the lock is re-entrant, so the nested synchronized call does not block.
     */
    public synchronized void setAppInfo(ArrayList<AppInfo> pAppInfoList) {
        Iterator<AppInfo> it = pAppInfoList.iterator();
        while (it.hasNext())
            setAppInfo(it.next());
    }

    /**
     * Returns the live list rather than a copy; getPageInfoToEmail iterates it directly.
     */
    public synchronized ArrayList<AppInfo> getAppInfo() {
        return mAppInfoList;
    }

    /**
     * Writes one "name=value" line per row in list order, each ending in a newline; a null value
     * prints as "null" and an empty list gives "".
     */
    public synchronized String getAppInfoString() {

        StringBuilder b = new StringBuilder();
        Iterator<AppInfo> it = mAppInfoList.iterator();
        while (it.hasNext()) {
            AppInfo info = it.next();
            b.append(info.name).append("=").append(info.value).append("\n");

        }
        return b.toString();
    }

    /**
     * Tries the sources in turn and returns the first non-empty value: the telephony device ID,
     * the subscriber ID, the build serial, the Wi-Fi MAC address and finally the secure Android
     * ID, or null if none gives a value. Each source has its own catch, so an exception in one
     * just moves on to the next.
     */
    @SuppressLint("NewApi")
    private String getDeviceId(Context pContext) {
        String id = null;
        try {
            try {
                // Telephony ID
                Pattern p_number = Pattern.compile("\\d+");
                Pattern p_zeros = Pattern.compile("[0]+");
                TelephonyManager tm = (TelephonyManager) pContext
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    id = tm.getDeviceId();
                    // The device ID is used only if it is all digits and not all zeros; "0000" or
                    // "12a4" falls back to the subscriber ID, and if that is empty too, control
                    // drops to the serial stage.
                    if (TextUtils.isEmpty(id) || !p_number.matcher(id).matches()
                            || p_zeros.matcher(id).matches()) {
                        id = tm.getSubscriberId();
                        if (!TextUtils.isEmpty(id))
                            return id;
                    } else {
                        return id;
                    }
                }
            } catch (Exception e) {
            }

            // Below API 9, the serial is read by reflection from "ro.serialno" with "unknown" as
            // the default, so that path returns "unknown" rather than an empty value.
            try {
                // Serial Number
                if (Build.VERSION.SDK_INT >= 9) {
                    id = Build.SERIAL;
                } else {
                    Class<?> systemProperties = Class.forName("android.os.SystemProperties");
                    Method get = (systemProperties).getMethod("get", String.class, String.class);
                    id = (String) get.invoke(systemProperties, "ro.serialno", "unknown");
                }

                if (!TextUtils.isEmpty(id))
                    return id;
            } catch (Exception e) {
            }

            try {
                // Mac Address
                WifiManager wifi = (WifiManager) pContext.getApplicationContext().getSystemService(
                        Context.WIFI_SERVICE);
                if (wifi != null) {
                    id = wifi.getConnectionInfo().getMacAddress();
                    if (!TextUtils.isEmpty(id))
                        return id;
                }
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }
        // Sits outside the outer try, so it still runs when anything above threw.
        try {
            // Secure Android ID
            id = android.provider.Settings.Secure.getString(pContext.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(id))
                return id;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Gives "" when the telephony service is unavailable.
     */
    private String getNetworkOperatorName(Context pContext) {

        String operatorName = "";
        final TelephonyManager tm = (TelephonyManager) pContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            operatorName = tm.getNetworkOperatorName();
        }
        return operatorName;
    }

    private static final int LOCATION_SERVICES_STATUS_ENABLED = 0;
    private static final int LOCATION_SERVICES_STATUS_PASSIVE_ONLY = 1;
    private static final int LOCATION_SERVICES_STATUS_DISABLED = 2;

    /**
     * Maps the enabled providers to a status: a null or empty list gives DISABLED, a single
     * passive provider gives PASSIVE_ONLY, and anything else, such as passive plus gps, gives
     * ENABLED.
     */
    private int getLocationServicesStatus(Context pContext) {

        final LocationManager lm = (LocationManager) pContext
                .getSystemService(Context.LOCATION_SERVICE);
        // list enabled providers
        List<String> matchingProviders = lm.getProviders(true);
        if (matchingProviders != null) {
            int length = matchingProviders.size();
            if (length > 0) {
                if (length == 1 && matchingProviders.contains(LocationManager.PASSIVE_PROVIDER))
                    return LOCATION_SERVICES_STATUS_PASSIVE_ONLY;

                return LOCATION_SERVICES_STATUS_ENABLED;
            }
        }
        return LOCATION_SERVICES_STATUS_DISABLED;
    }

    /**
     * Does not check for duplicates: a repeated label points the map at the newer index while the
     * older row stays in the list and in both text outputs.
     */
    private void addAppInfoToList(String pName, String pValue) {
        int index = mAppInfoList.size();
        mAppInfoList.add(new AppInfo(pName, pValue));
        mAppInfoMap.put(pName, index);
    }

    /**
     * A null context does nothing; subject and recipient come from the "nl.app.info" configuration
     * section, and a chooser lets the user pick the sending app.
     */
    public static void sendEmail(Context pContext) {
        if(pContext == null) return;
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/html");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                ConfigurationManager.ConfigurationAccess.getStringForKey("nl.app.info", "email.subject"));
        emailIntent.putExtra(Intent.EXTRA_TEXT, getPageInfoToEmail(pContext));
        emailIntent.putExtra(Intent.EXTRA_EMAIL,
                new String[] {
                    ConfigurationManager.ConfigurationAccess.getStringForKey("nl.app.info", "email.to")
                });
        pContext.startActivity(Intent.createChooser(emailIntent, "Email to Friend"));
    }

    /**
     * Unlike getAppInfoString, this uses "name: value" lines and skips null rows and rows with
     * empty labels; the first call builds the singleton, which runs every device lookup in the
     * constructor.
     */
    public static String getPageInfoToEmail(Context pContext) {
        StringBuilder b = new StringBuilder();
        ArrayList<AppInfo> mAppInfoList = ApplicationInfoManager.getInstance(pContext).getAppInfo();
        if (mAppInfoList != null) {
            for (AppInfo info : mAppInfoList) {
                if (info == null || TextUtils.isEmpty(info.getName()))
                    continue;
                b.append((info.getName() + ": " + info.getValue() + "\n"));
            }
        }
        return b.toString();
    }

}
