/*
 * Checks whether the app holds both the coarse and the fine location permission.
 */
package com.garlavo.etn.helper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {
    private static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    private static final String[] LOCATION_PERMISSIONS_COPY = {
            LOCATION_PERMISSIONS[0],
            LOCATION_PERMISSIONS[1]};

    public static boolean hasLocationPermission(Context context) {
        // Returns false at the first permission not granted, so true means both were granted.
        for (String permission : LOCATION_PERMISSIONS) {
            int result = ContextCompat.checkSelfPermission(context, permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
