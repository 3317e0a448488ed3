package com.garlavo.android.tracking.core.tracker;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.Map;

/**
 * the tools class is used to read/write cached files, obtain user device information, etc.
 */
public class NLTrackerUtil {

    /**
     * The order is status, type, action; checkParamsMapValid reads these by index.
     */
    private static final String[] MEDIA_KEYS = {
            "_mediaStatus",
            "_mediaType",
            "_mediaAction"
    };

    /**
     * The order is type, category, action; checkParamsMapValid reads these by index.
     */
    private static final String[] EVENT_KEYS = {
            "_trackType",
            "_trackCategory",
            "_trackAction"
    };

    private static final String UNKNOWN = "unknown";
    private static final String ANDROID = "android";
    private static final String NETWORK_WIFI = "wifi";
    private static final String NETWORK_CARRIER = "carrier";
    private static final int PHONE_DPI = 500;

    /**
     * The result is cached in statics shared by all callers.
     */
    private static String sCurrentNetworkType;
    private static long sLastNetworkTypeTime;

    /**
     * read cached remote js code
     *
     * @param mContext      the application context
     * @param mCachedJSName the js name that has been cached
     * @return the remote js code
     */
    public static String readCachedRemoteJS(Context mContext, String mCachedJSName) {
        FileInputStream mFileInputStream = null;
        try {
            mFileInputStream = mContext.openFileInput(mCachedJSName);
            if (mFileInputStream == null) {
                return null;
            }
            // The buffer is sized from available() and filled by a single read. A missing file
            // throws FileNotFoundException, which is caught, so null is returned.
            byte[] buffer = new byte[mFileInputStream.available()];
            mFileInputStream.read(buffer);
            return new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(mFileInputStream);
        }

        return null;
    }

    /**
     * manually save the js file to local storage
     *
     * @param mContext  the application context object
     * @param mJSPath   the js url path
     * @param mFileData the remote js code
     */
    public static void saveRemoteJS(Context mContext, String mJSPath, String mFileData) {
        FileOutputStream mFileOutputStream = null;
        try {
            // openFileOutput rejects names containing a path separator, so the path is flattened
            // first. MODE_PRIVATE overwrites an earlier copy.
            mFileOutputStream = mContext.openFileOutput(getJSFileName(mJSPath), Context.MODE_PRIVATE);
            mFileOutputStream.write(mFileData.getBytes(Charset.forName("UTF-8")));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(mFileOutputStream);
        }
    }

    /**
     * replace File.separator with “_” then cache js
     */
    private static String getJSFileName(String mJSPath) {
        // Example: "lib/core/a.js" is saved as "lib_core_a.js".
        return mJSPath.replace(File.separator, "_");
    }

    /**
     * replace “_” with File.separator to restore the js path
     */
    public static String getJSPathFromCachedJS(String mJSPath) {
        // Every underscore becomes a separator, including ones in the original path: "my_lib/a.js"
        // is saved as "my_lib_a.js" and restored as "my/lib/a.js".
        return mJSPath.replace("_", File.separator);
    }

    public static String getAppName(Context context) {
        int resId = context.getApplicationInfo().labelRes;
        // labelRes is 0 when the label is not a string resource, and then null is returned.
        return resId > 0 ? context.getString(resId) : null;
    }

    public static String getNetworkType(Context context) {
        if (context == null) {
            return UNKNOWN;
        }

        // the network type is cached for five minutes
        final long checkInterval = 5 * 60 * 1000;
        // The interval is 300000 ms. elapsedRealtime is monotonic, so wall-clock changes do not
        // reset the cache. The timestamp is set even when no network is found.
        if (sCurrentNetworkType == null
                || SystemClock.elapsedRealtime() - sLastNetworkTypeTime > checkInterval) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            sLastNetworkTypeTime = SystemClock.elapsedRealtime();

            if (info != null) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    sCurrentNetworkType = NETWORK_WIFI;
                } else { //设备连接的是数据连接
                    sCurrentNetworkType = NETWORK_CARRIER;
                }
            } else {
                // With no active network the result is "unknown" until the next refresh.
                sCurrentNetworkType = UNKNOWN;
            }

        }

        return sCurrentNetworkType;
    }

    public static String getAppVersionName(Context context) {
        String versionName = null;
        if (context != null) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionName = info.versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return versionName;
    }

    /**
     * Returns 0 for a null context or when the package lookup fails.
     */
    public static int getAppVersioCode(Context context) {
        int versionCode = 0;
        if (context != null) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionCode = info.versionCode;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return versionCode;
    }

    public static String getAppType(Context context) {
        return DeviceUtil.getNLDeviceLinkType(context);
    }

    public static String getOsVersion() {
        // Example: release "14" gives "android 14".
        return (ANDROID + " " + Build.VERSION.RELEASE).toLowerCase(Locale.US);
    }

    public static String getDeviceId(Context context) {
        return DeviceUtil.getDeviceId(context);
    }

    public static String getDeviceType() {
        // Example: manufacturer "X Y" and model "Z 1" give "android+x_y+z_1".
        return (ANDROID + "+" + Build.MANUFACTURER + "+" + Build.MODEL).toLowerCase(Locale.US).replace(" ", "_");
    }

    /**
     * The client id is the same value as the device id.
     */
    public static String getClientId(Context context) {
        return getDeviceId(context);
    }

    public static String getPhoneProviderName(Context context) {
        String providerName;
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // An empty operator name, as with no SIM, maps to "unknown". Any exception, including
            // one from a null context, also yields "unknown".
            providerName = manager.getSimOperatorName();
            if (TextUtils.isEmpty(providerName)) {
                providerName = UNKNOWN;
            }
        } catch (Exception e) {
            // Some other failure
            providerName = UNKNOWN;
        }

        return providerName;
    }

    /**
     * Unconditionally close.
     * <p>
     * Equivalent to {@link Closeable#close()}, except any exceptions will be ignored.
     * This is typically used in finally blocks.
     *
     * @param closeable A Closeable to close, can be null.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            /**
             *  note : don't print stack trace, this exception can be ignored !
             */
        }
    }

    public static class NLTrackerParamUtil {

        public static final String EVENT_UNDEFINED = "EVENTUNDEFINED";

        /**
         * check whether it is live stream?
         *
         * @param mStreamType stream type, "0" expressing live stream, other expressing vod
         * @return if returns true, it is live stream; otherwise it is not
         */
        public static boolean isLive(String mStreamType) {
            // Null and any value other than "0" count as VOD.
            return TextUtils.equals(mStreamType, "0");
        }

        /**
         * encode the user id character by character with the following steps,
         * (1) character(char) changes to its code(Integer)
         * (2) code minuses 13, represented by x
         * (3) character position(Integer) in user id is added to x, then position %3 is added
         * (4) change to Hex(String)
         * the encoded characters are joined with "-".
         *
         * @param mUserName original user id
         * @return user id after encoding, or null if it is empty
         */

        public static String encryptUserId(String mUserName) {
            // Example: "ab" gives 'a' (97) to 97-13+0+0=84, hex "54", and 'b' (98) to
            // 98-13+1+1=87, hex "57", so the result is "54-57".
            if (!TextUtils.isEmpty(mUserName)) {
                String resultStr = "";
                int len = mUserName.length();
                resultStr += fromCharToHexString(mUserName.charAt(0), 0);
                for (int mIndex = 1; mIndex < len; mIndex++) {
                    resultStr += "-" + fromCharToHexString(mUserName.charAt(mIndex), mIndex);
                }
                return resultStr;
            } else {
                return null;
            }
        }

        /**
         * single character in user id is encoded : char code -> (code - 13 + i + i % 3) -> Hex string
         *
         * @param mCharacter character in user id
         * @param mIndex     index of the character within series of characters
         * @return encoded character of user id, formatted as hex string
         */
        private static String fromCharToHexString(char mCharacter, int mIndex) {
            // Codes below 13 at index 0 go negative and print as 32-bit two's complement: code 0
            // gives "fffffff3".
            int code = mCharacter;
            code -= 13;
            code += mIndex;
            code += mIndex % 3;
            return Integer.toHexString(code);
        }

        public static boolean checkParamsMapValid(String mTag, String mJavascriptInterface,
                                                  Map<String, String> mMapFromJS,
                                                  Map<String, Object> mMapFromUser) {
            // Both maps must be non-null and non-empty; otherwise nothing further is logged.
            if (mMapFromJS == null || mMapFromJS.size() == 0 ||
                    mMapFromUser == null || mMapFromUser.size() == 0) {
                NLTrackerLog.d(mTag, "HashMap<?, ?> params is empty!");
                return false;
            }
            String mErrorCode = mMapFromJS.get("errorCode");
            // The JS side reports a parse failure through errorCode EVENTUNDEFINED, with details
            // in errorMsg.
            if (EVENT_UNDEFINED.equals(mErrorCode)) {
                NLTrackerLog.w(mTag, "JS engine parse data failed.[" + mErrorCode + "][" +
                        mMapFromJS.get("errorMsg") + "]");
                return false;
            }
            NLTrackerLog.v(mTag, "------------------------------------------------------------");
            // Event and media summaries are logged only when the first key of each group is
            // present.
            if (mMapFromUser.get(EVENT_KEYS[0]) != null) {
                NLTrackerLog.i(mTag, "[EVENT] [" + mMapFromUser.get(EVENT_KEYS[0]) + "," +
                        mMapFromUser.get(EVENT_KEYS[1]) + "," +
                        mMapFromUser.get(EVENT_KEYS[2]) + "]");
            }
            if (mMapFromUser.get(MEDIA_KEYS[0]) != null) {
                NLTrackerLog.i(mTag, "[MEDIA] [" +
                        mMapFromUser.get(MEDIA_KEYS[0]) + "," +
                        mMapFromUser.get(MEDIA_KEYS[1]) + "," +
                        mMapFromUser.get(MEDIA_KEYS[2]) + "]");
            }
            NLTrackerLog.d(mTag, "params: [" + mMapFromUser.size() + "] " + mMapFromUser.toString());
            NLTrackerLog.v(mTag, "++'javascript'");
            NLTrackerLog.d(mTag, "params (JS): [" + mMapFromJS.size() + "] " + mMapFromJS.toString());
            NLTrackerLog.v(mTag, "------------------------------------------------------------");
            return true;
        }
    }
}
