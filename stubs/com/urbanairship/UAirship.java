// Stand-in for the Urban Airship SDK (com.urbanairship.UAirship), the client of an outside push
// service that is not served here. takeOff makes the shared instance for the application, with its
// push manager (channel id, tags and switches kept in the app's preferences), action registry,
// analytics and location manager, and calls the ready callback at once.
// Test code delivers a push with UAirship.shared().getPushManager().deliverPush(bundle); see
// PushManager.
package com.urbanairship;

import android.app.Application;
import android.content.Context;

import com.urbanairship.actions.ActionRegistry;
import com.urbanairship.analytics.Analytics;
import com.urbanairship.location.UALocationManager;
import com.urbanairship.push.PushManager;

public class UAirship {

    public interface OnReadyCallback {
        void onAirshipReady(UAirship airship);
    }

    private static UAirship sharedAirship;

    private final Application application;
    private final PushManager pushManager;
    private final ActionRegistry actionRegistry = new ActionRegistry();
    private final Analytics analytics = new Analytics();
    private final UALocationManager locationManager = new UALocationManager();

    private UAirship(Application application) {
        this.application = application;
        this.pushManager = new PushManager(application);
    }

    /**
     * A second take-off for the same application keeps the instance it has.
     */
    public static void takeOff(Application application, OnReadyCallback callback) {
        UAirship airship;
        synchronized (UAirship.class) {
            if (sharedAirship == null || sharedAirship.application != application) {
                sharedAirship = new UAirship(application);
            }
            airship = sharedAirship;
        }
        if (callback != null) {
            callback.onAirshipReady(airship);
        }
    }

    public static synchronized UAirship shared() {
        if (sharedAirship == null) {
            throw new IllegalStateException("UAirship.takeOff must be called first");
        }
        return sharedAirship;
    }

    public static Context getApplicationContext() {
        return shared().application.getApplicationContext();
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    public ActionRegistry getActionRegistry() {
        return actionRegistry;
    }

    public Analytics getAnalytics() {
        return analytics;
    }

    public UALocationManager getLocationManager() {
        return locationManager;
    }
}
