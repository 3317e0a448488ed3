/*
 * Application-scoped manager fetched from the manager registry. onCreate caches the system
 * LocationManager, and every query reads through that cached service. The location query takes the
 * newest last-known fix across enabled providers, and the app-info text is built from that same
 * result. NLGeoManager forwards static calls to the registered instance on each call.
 */
package com.garlavo.etn.application.manager;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.garlavo.engine.application.ApplicationManager;
import com.garlavo.etn.application.AppConstants;
import com.garlavo.etn.helper.PermissionUtils;

/**
 * The device's location, read from the platform LocationManager: the newest last known fix of the
 * enabled providers, once location permission is granted.
 */
public class GeoManager extends ApplicationManager {

    public static GeoManager getDefault() {
        // The registry entry under MANAGER_GEO_LOCATION must be a GeoManager, or the cast throws
        // ClassCastException.
        return (GeoManager) ApplicationManager.ManagerRegistry.getManager(AppConstants.MANAGER_GEO_LOCATION);
    }

    /**
     * This stays null until onCreate runs, so earlier queries return null, false or "".
     */
    private LocationManager mLocationManager;

    @Override
    protected void onCreate(Application application) {
        super.onCreate(application);
        mLocationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Null without permission or without any fix.
     */
    public Location getLocation() {
        // Permission is checked on every call, so a grant or revoke at runtime takes effect on the
        // next query.
        if (mLocationManager == null || !PermissionUtils.hasLocationPermission(getApplication())) {
            return null;
        }
        Location result = null;
        // getProviders(true) lists enabled providers only, so a disabled provider's cached fix is
        // ignored.
        for (String provider : mLocationManager.getProviders(true)) {
            Location location = mLocationManager.getLastKnownLocation(provider);
            // Only fix time decides. A GPS fix at time 1000 loses to a network fix at 5000,
            // whatever their accuracy. On equal times the provider listed first keeps its place.
            if (location != null && (result == null || location.getTime() > result.getTime())) {
                result = location;
            }
        }
        return result;
    }

    public boolean isLocationServicesEnabled() {
        // Only GPS and network count here, so this can return false while getLocation still finds
        // a fix from another enabled provider.
        return mLocationManager != null
                && (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * "latitude,longitude", or "" when no location is known.
     */
    public String getLocationForAppInfo() {
        Location location = getLocation();
        // The doubles are joined with Double.toString, so latitude -33.5 and longitude 151.2 give
        // "-33.5,151.2".
        return location == null ? "" : location.getLatitude() + "," + location.getLongitude();
    }

    public static final class NLGeoManager {

        public static Location getLocation() {
            return getDefault().getLocation();
        }

        public static boolean isLocationServicesEnabled() {
            return getDefault().isLocationServicesEnabled();
        }

        public static String getLocationForAppInfo() {
            return getDefault().getLocationForAppInfo();
        }
    }
}
