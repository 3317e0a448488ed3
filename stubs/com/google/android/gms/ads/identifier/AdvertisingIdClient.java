// Stand-in for the advertising-id client of Google Play services
// (com.google.android.gms.ads.identifier.AdvertisingIdClient). Play services is a host program on
// the phone, absent here: this stand-in keeps one advertising id per installation, made on first
// use and stored in the app's preferences, as Play services keeps one per device.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {

    private static final String PREFS = "gms.ads.identifier";
    private static final String KEY_ID = "advertising_id";

    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        synchronized (AdvertisingIdClient.class) {
            String id = prefs.getString(KEY_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_ID, id).commit();
            }
            return new Info(id);
        }
    }

    public static final class Info {

        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        /**
         * Called by the Facebook SDK (by reflection, with getId): without both it binds the Play services
         * service itself and, Play services being absent, waits for it for good. Nothing here lets a user
         * limit ad tracking, so it is never limited.
         */
        public boolean isLimitAdTrackingEnabled() {
            return false;
        }
    }
}
