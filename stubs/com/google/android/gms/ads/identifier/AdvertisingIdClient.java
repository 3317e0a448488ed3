// Stand-in for the advertising-id client of Google Play services
// (com.google.android.gms.ads.identifier.AdvertisingIdClient). Play services is a host program on
// the phone, absent here: this stand-in keeps one advertising id per installation, made on first
// use and stored in the app's preferences, as Play services keeps one per device, with the user's
// "limit ad tracking" choice beside it (off until set). The Facebook SDK reads both through
// reflection; without isLimitAdTrackingEnabled it binds the Play services id service instead.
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
    private static final String KEY_LIMIT = "limit_ad_tracking";

    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        synchronized (AdvertisingIdClient.class) {
            String id = prefs.getString(KEY_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_ID, id).commit();
            }
            return new Info(id, prefs.getBoolean(KEY_LIMIT, false));
        }
    }

    public static final class Info {

        private final String id;
        private final boolean limitAdTracking;

        Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
