/*
 * Builds, once at construction, an ordered list of localized label and value pairs describing the
 * app, the device and the carrier. When the advInfo setting parses as true, it adds the last known
 * location, the resolved location, the channel id and whether location services count as on.
 * Entries appear in the order addInfo is called, and getInfoList hands out that list.
 */
package com.garlavo.app.core.misc;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import com.garlavo.util.UserAgentHelper;
import com.garlavo.util.ValueParser;
import com.garlavo.engine.application.configuration.ConfigurationManager;
import com.garlavo.engine.application.configuration.ConfigurationManager.ConfigurationAccess.LocalizationLookup;

import java.util.ArrayList;
import java.util.List;

public class DeviceInfoCollector {

    /**
     * One row of the info list: a localized label and its value, either of which may be null.
     */
    public static class DeviceInfoEntry {

        private String name;
        private String value;

        public DeviceInfoEntry(String name, String value) {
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
     * The empty defaults are replaced by the constructor arguments, which may be null.
     */
    private String resolvedLocation = "";
    private String airshipChannelId = "";

    private ArrayList<DeviceInfoEntry> infoList;
    private Context context;

    public DeviceInfoCollector(Context context, String resolvedLocation, String airshipChannelId) {
        this.context = context;
        this.resolvedLocation = resolvedLocation;
        this.airshipChannelId = airshipChannelId;

        infoList = new ArrayList<DeviceInfoEntry>();

        // If the package lookup fails, both version rows are left out and the rows that follow are
        // still added.
        PackageManager pkgManager = context.getPackageManager();
        try {
            PackageInfo info = pkgManager.getPackageInfo(
                    context.getPackageName(), PackageManager.GET_ACTIVITIES);
            // versionCode goes under the version label and versionName under the build-number
            // label.
            addInfo(LocalizationLookup.getLocalizedValue("nl.ui.infoversion"), String.valueOf(info.versionCode));
            addInfo(LocalizationLookup.getLocalizedValue("nl.ui.infobuildnumber"), info.versionName);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        // The player version row is a fixed string, not read from the device.
        addInfo(LocalizationLookup.getLocalizedValue("nl.ui.infoplayerversion"), "6.1212  (17.0105)");
        addInfo(LocalizationLookup.getLocalizedValue("nl.ui.infodeviceid"), UserAgentHelper.getDeviceId(context));
        addInfo(LocalizationLookup.getLocalizedValue("nl.ui.infohardwaremodel"), Build.MODEL);
        addInfo(LocalizationLookup.getLocalizedValue("nl.ui.infomanufacturer"), Build.MANUFACTURER);
        addInfo(LocalizationLookup.getLocalizedValue("nl.ui.infosystemver"), "android_" + Build.VERSION.RELEASE);
        addInfo(LocalizationLookup.getLocalizedValue("nl.ui.infocarrier"), getCarrierName(context));

        // The advanced rows depend on the nl.app.info configuration key advInfo and are left out
        // unless it parses as true.
        boolean showAdvanced = ValueParser.parseBoolean(ConfigurationManager.ConfigurationAccess
                .getStringForKey("nl.app.info", "advInfo"));
        if (showAdvanced) {
            addInfo(LocalizationLookup.getLocalizedValue("nl.ui.infolocation"), getLocation(context));
            addInfo(LocalizationLookup.getLocalizedValue("nl.ui.inforlocation"), this.resolvedLocation);
            addInfo(LocalizationLookup.getLocalizedValue("nl.ui.infodevicetoken"), this.airshipChannelId);
            // Only a status of 0 is shown as true; every other status code is shown as false.
            boolean locationServiceEnabled = getLocationServiceStatus(context) == 0;
            addInfo(LocalizationLookup.getLocalizedValue("nl.ui.infolocationservice"),
                    (locationServiceEnabled ? LocalizationLookup.getLocalizedValue("nl.ui.true") :
                            LocalizationLookup.getLocalizedValue("nl.ui.false")));
        }
    }

    /**
     * Returns the internal list itself, so changes made by a caller show up in this collector.
     */
    public List<DeviceInfoEntry> getInfoList() {
        return infoList;
    }

    /**
     * Empty when there is no telephony service. Otherwise it is whatever the network operator name
     * is, which may also be empty.
     */
    private String getCarrierName(Context context) {
        String carrierName = "";
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            carrierName = telephonyManager.getNetworkOperatorName();
        }
        return carrierName;
    }

    /**
     * Returns an empty string when neither location permission is granted or the lookup throws,
     * and null when there is no last known fix. Otherwise it returns latitude and longitude joined
     * by a comma and a space.
     */
    private String getLocation(Context context) {
        if (ActivityCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            try {
                String locationInfo = null;
                LocationManager mLocationManager = (LocationManager) context
                        .getSystemService(Context.LOCATION_SERVICE);
                Criteria c = new Criteria();
                // Passing false lets getBestProvider pick a provider that is currently disabled,
                // so the last known fix may come from one that is off.
                String bestProvider = mLocationManager.getBestProvider(c, false);
                Location loc = mLocationManager.getLastKnownLocation(bestProvider);
                if (loc != null) {
                    String latStr = String.valueOf(loc.getLatitude());
                    String lonStr = String.valueOf(loc.getLongitude());

                    int index_lat = latStr.indexOf(".");
                    int index_lon = lonStr.indexOf(".");
                    // The latitude keeps at most four digits after its decimal point. For example,
                    // 37.774929 has its point at index 2 and is 9 characters long, so it is cut to
                    // the first 7 characters, 37.7749.
                    if (index_lat > -1 && latStr.length() > index_lat + 5) {
                        latStr = latStr.substring(0, index_lat + 5);
                    }

                    if (index_lat > -1 && lonStr.length() > index_lon + 5) {
                        lonStr = lonStr.substring(0, index_lon + 5);
                    }
                    locationInfo = latStr + ", " + lonStr;
                }
                return locationInfo;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    // 0 means a usable location provider is enabled; any other value means the service counts as off.
    private int getLocationServiceStatus(Context context) {
        try {
            LocationManager lm = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            // getProviders(true) lists only enabled providers.
            List<String> providers = lm.getProviders(true);

            if (providers != null) {
                int size = providers.size();
                if (size > 0) {
                    // Only the passive provider being enabled does not count as an enabled service.
                    if (size == 1 && providers.contains(LocationManager.PASSIVE_PROVIDER)) {
                        return LocationProvider.TEMPORARILY_UNAVAILABLE;
                    } else {
                        return LocationProvider.OUT_OF_SERVICE;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null or empty provider list, or an exception, ends here with AVAILABLE. That is not 0,
        // so the caller shows location service as false.
        return LocationProvider.AVAILABLE;
    }

    private void addInfo(String name, String value) {
        infoList.add(new DeviceInfoEntry(name, value));
    }

}
