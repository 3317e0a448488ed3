/*
 * Static helpers used by the service layer. getErrorMessage builds a message key from a function
 * name and an error code and resolves it through Response's message generator. The two join
 * overloads produce a comma-separated string, with the list version delegating to the array one.
 * getDeviceId walks a fixed chain of hardware and system identifiers and returns the first usable
 * one, or null.
 */
package com.garlavo.services.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.garlavo.services.Response;

import java.util.List;
import java.util.regex.Pattern;

public class ServiceUtils {

    /**
     * "failedgeo" always resolves to one global key, whatever the function. Any other code builds
     * "nl.core.<funtion>.<errorcode>": for example, funtion "login" and errorcode "x1" give
     * "nl.core.login.x1". A null code becomes the text "null" in the key.
     */
    public static String getErrorMessage(String funtion, String errorcode) {
        if(TextUtils.equals(errorcode, "failedgeo")){
            return Response.getMsgGenerator().generateMsg("nl.core.global.failedgeo");
        }else {
            return Response.getMsgGenerator().generateMsg("nl.core." + funtion + "." + errorcode);
        }
    }

    /**
     * Commas with no spaces: {"a","b","c"} gives "a,b,c". A null or empty array returns null
     * rather than "", and null elements are appended as "null".
     */
    public static String join(String[] strings) {
        String result = null;
        if (strings != null && strings.length > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(strings[0]);
            for (int i = 1; i < strings.length; i++) {
                sb.append(",").append(strings[i]);
            }
            result = sb.toString();
        }
        return result;
    }

    /**
     * A null or empty list returns null, matching the array overload that does the work.
     */
    public static String join(List<String> strings) {
        String result = null;
        if (strings != null && strings.size() > 0) {
            result = join(strings.toArray(new String[strings.size()]));
        }
        return result;
    }

    @SuppressLint("NewApi")
    public static String getDeviceId(Context context) {
        try {
            // Tries IMEI, subscriber id, serial number and MAC address in turn,
            // then falls back to the Android ID.
            try {
                // Failures here, such as a missing permission, are swallowed so the serial number
                // is still tried.
                try {
                    String numberReg = "\\d+";
                    Pattern pNumber = Pattern.compile(numberReg);
                    Pattern pAllZero = Pattern.compile("[0]+");

                    TelephonyManager telephonyManager = (TelephonyManager) context
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    if (telephonyManager != null) {
                        String deviceId = telephonyManager.getDeviceId();
                        // IMEI is accepted only if it is all digits and not just zeros. For
                        // example, "000000" or "12a4" fall through to the subscriber id.
                        if (!TextUtils.isEmpty(deviceId) && pNumber.matcher(deviceId).matches()
                                && !pAllZero.matcher(deviceId).matches())
                            return deviceId;
                        String subscriberId = telephonyManager.getSubscriberId();
                        if (!TextUtils.isEmpty(subscriberId))
                            return subscriberId;
                    }
                } catch (Exception e) {
                }

                String serialNo = null;
                // Build.SERIAL does not exist before Gingerbread, so the system property is read
                // by reflection instead. The placeholder "unknown" is skipped, like an empty value.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    serialNo = Build.SERIAL;
                } else {
                    Class<?> systemPropertyClazz = Class.forName("android.os.SystemProperties");
                    serialNo = (String) systemPropertyClazz.getMethod("get", String.class, String.class).invoke(
                            systemPropertyClazz, "ro.serialno", "unknown");
                }
                if (!TextUtils.isEmpty(serialNo) && !"unknown".equalsIgnoreCase(serialNo))
                    return serialNo;
            } catch (Exception e) {
            }

            // Reached when the earlier sources returned nothing or the serial lookup threw. An
            // exception here skips straight to the Android ID block below.
            WifiManager wifiService = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiService != null) {
                String macAddress = wifiService.getConnectionInfo().getMacAddress();
                if (!TextUtils.isEmpty(macAddress))
                    return macAddress;
            }

        } catch (Exception e) {
        }

        try {
            String androidID = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(androidID))
                return androidID;
        } catch (Exception e) {
        }

        // Null when every source failed or was empty, so callers must handle a missing id.
        return null;
    }

}
