/*
 * Records the device form factor, device ID and app version when the manager is created, then
 * answers questions about them; NLDevices is a static facade that looks up the registered instance
 * through getDefault and delegates to it. The form factor is an integer of bit flags read from a
 * theme attribute in the DeviceType style, so resource selection decides between phone and tablet.
 * The carrier name prefers configuration and falls back to the network operator name, which is
 * cached after the first non-empty answer.
 */
package com.garlavo.etn.application.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.garlavo.util.UserAgentHelper;
import com.garlavo.engine.application.ApplicationManager;
import com.garlavo.engine.application.configuration.ConfigurationManager;
import com.garlavo.etn.R;

public class DeviceManager extends ApplicationManager {

    // Device Type
    // / Device type - Phone.
    public static final int DEVICE_TYPE_PHONE = 0x01;
    // / Device type - Tablet.
    public static final int DEVICE_TYPE_TABLET = 0x04;
    // / Device type - Tablet (7")
    public static final int DEVICE_TYPE_TABLET_7_INCH = 0x08;
    // / Device Type - Tablet (9")
    public static final int DEVICE_TYPE_TABLET_9_INCH = 0x10;

    // / Device type masks
    public static final int DEVICE_TYPE_MASK_PHONE = DEVICE_TYPE_PHONE;
    /**
     * Each type occupies its own bit (0x01, 0x04, 0x08, 0x10), so values can be combined and
     * tested with masks; the tablet mask is 0x1C.
     */
    public static final int DEVICE_TYPE_MASK_TABLET = DEVICE_TYPE_TABLET | DEVICE_TYPE_TABLET_7_INCH
            | DEVICE_TYPE_TABLET_9_INCH;

    // / Device type string
    public static final String DEVICE_TYPE_PHONE_STR = "phone";
    public static final String DEVICE_TYPE_TABLET_STR = "tablet";

    /**
     * Short tokens returned by getImageDeviceNameStr.
     */
    public static final String DEVICE_PHONE_STR = "ph";
    public static final String DEVICE_TABLET_STR = "tb";

    /**
     * Suffixes returned by getImageUrlTpye.
     */
    private static final String IMAGE_REPLACEMENT_PHONE = "_android";
    private static final String IMAGE_REPLACEMENT_TABLET = "_androidtab";

    public static DeviceManager getDefault() {
        return (DeviceManager) ManagerRegistry.getManager("lib.manager.device");
    }

    private int mDeviceType;
    private String mDeviceId;
    private String mApplicationVersionName;
    private String mCarrier;

    @Override
    protected void onCreate(Application application) {
        super.onCreate(application);
        // Until this runs, mDeviceType is 0, so isPhone is false and adjustOrientation chooses
        // landscape.
        mDeviceType = getDeviceType(application);
        mDeviceId = UserAgentHelper.getDeviceId(application);
        mApplicationVersionName = UserAgentHelper.getVersionName(application);
    }

    /**
     * Tests only bit 0x01, so a combined value such as 0x05 still counts as a phone.
     */
    public boolean isPhone() {
        return (mDeviceType & DEVICE_TYPE_MASK_PHONE) != 0;
    }

    public int getDeviceType() {
        return mDeviceType;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getApplicationVersionName() {
        return mApplicationVersionName;
    }

    /**
     * Phones are locked to portrait; every other type gets sensor-driven landscape.
     */
    public void adjustOrientation(Activity activity) {
        if (isPhone()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    /**
     * If the style does not set the attribute, the type defaults to phone; recycle must follow the
     * read because the TypedArray is pooled.
     */
    private static int getDeviceType(Context pContext) {
        final TypedArray array = pContext.obtainStyledAttributes(null, new int[] {
            R.attr.deviceType
        }, 0, R.style.DeviceType);
        final int type = array.getInt(0, DEVICE_TYPE_PHONE);
        array.recycle();
        return type;
    }

    /**
     * A non-empty configured carrier always wins. Otherwise the operator name is fetched and
     * cached in mCarrier, but an empty operator name is not cached, so the lookup repeats on the
     * next call.
     */
    public String getCarrierName() {
        String carrier = ConfigurationManager.ConfigurationAccess.getStringForKey("carrier",
                "value");
        if (TextUtils.isEmpty(carrier)) {
            if (TextUtils.isEmpty(mCarrier)) {
                mCarrier = carrier = getNetworkOperatorName();
            } else {
                carrier = mCarrier;
            }
        }
        return carrier;
    }

    public String getNetworkOperatorName() {
        String operatorName = "";
        final TelephonyManager tm = (TelephonyManager) getApplication().getSystemService(
                Context.TELEPHONY_SERVICE);
        if (tm != null) {
            operatorName = tm.getNetworkOperatorName();
        }
        return operatorName;
    }

    /**
     * Any non-phone type, including 0 before onCreate, maps to "13".
     */
    public String getAccountDeviceType() {
        return isPhone() ? "8" : "13";
    }

    private String getImageUrlTpye() {
        return isPhone() ? IMAGE_REPLACEMENT_PHONE : IMAGE_REPLACEMENT_TABLET;
    }

    public static final class NLDevices {
        private NLDevices() {

        }

        public static int getDeviceType() {
            return getDefault().getDeviceType();
        }

        /**
         * The phone bit is checked first, so a value carrying both phone and tablet bits reports
         * "phone", and a value with neither, such as 0 or 0x02, also falls back to "phone".
         */
        public static String getDeviceTypeStr() {
            int type = getDefault().getDeviceType();
            if ((type & DEVICE_TYPE_MASK_PHONE) != 0)
                return DEVICE_TYPE_PHONE_STR;

            if ((type & DEVICE_TYPE_MASK_TABLET) != 0)
                return DEVICE_TYPE_TABLET_STR;

            return DEVICE_TYPE_PHONE_STR;
        }

        /**
         * Goes through the string form, so for type 0 this returns true even though the instance
         * isPhone returns false.
         */
        public static boolean isPhone() {
            return DEVICE_TYPE_PHONE_STR.equalsIgnoreCase(getDeviceTypeStr());
        }

        public static boolean isTablet() {
            return DEVICE_TYPE_TABLET_STR.equalsIgnoreCase(getDeviceTypeStr());
        }

        public static boolean is7InchTablet() {
            return (getDefault().getDeviceType() & DEVICE_TYPE_TABLET_7_INCH) != 0;
        }

        public static boolean is9InchTablet() {
            return (getDefault().getDeviceType() & DEVICE_TYPE_TABLET_9_INCH) != 0;
        }

        /**
         * Tests the plain tablet bit 0x04.
         */
        public static boolean is10InchTablet() {
            return (getDefault().getDeviceType() & DEVICE_TYPE_TABLET) != 0;
        }

        public static String getDeviceId() {
            return getDefault().getDeviceId();
        }

        public static String getCarrierName() {
            return getDefault().getCarrierName();
        }

        public static String getAccountDeviceType() {
            return getDefault().getAccountDeviceType();
        }

        public static String getImageUrlTpye() {
            return getDefault().getImageUrlTpye();
        }

        public static final String getBuildModel() {
            return Build.MODEL;
        }

        public static final String getBuildBrand() {
            return Build.BRAND;
        }

        public static final String getBuildManufacturer() {
            return Build.MANUFACTURER;
        }

        public static final String getOS() {
            final StringBuilder sb = new StringBuilder();
            sb.append("android");
            sb.append("_");
            sb.append(Build.VERSION.RELEASE);
            return sb.toString();
        }

        /**
         * The prefix check is case-sensitive: manufacturer "Acme" with model "Acme X1" gives "Acme
         * X1", and with model "X1" it also gives "Acme X1", but manufacturer "acme" with model
         * "Acme X1" gives "Acme Acme X1".
         */
        public static String getDeviceName() {
            final String manufacturer = Build.MANUFACTURER;
            final String model = Build.MODEL;
            if (model.startsWith(manufacturer)) {
                return capitalize(model);
            } else {
                return capitalize(manufacturer) + " " + model;
            }
        }

        public static String getImageDeviceNameStr() {
            return isTablet() ? DEVICE_TABLET_STR : DEVICE_PHONE_STR;
        }

        /**
         * Picks between the two size tokens using the same tablet test as getImageDeviceNameStr.
         */
        public static String getImageSizeStr() {
            return isTablet() ? "eb" : "es";
        }

        /**
         * Changes only the first character; a null or empty string becomes "".
         */
        private static String capitalize(String s) {
            if (null == s || s.length() == 0) {
                return "";
            }
            char first = s.charAt(0);
            if (Character.isUpperCase(first)) {
                return s;
            } else {
                return Character.toUpperCase(first) + s.substring(1);
            }
        }

        public static String getApplicationVersionName() {
            return getDefault().getApplicationVersionName();
        }

    }
}
