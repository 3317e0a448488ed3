/*
 * Registry-backed manager whose sendEvent writes the event's string form to the info log under
 * TAG. The nested Kochava class forwards a static call to the registered instance.
 */
package com.garlavo.etn.application.manager;

import android.util.Log;

import com.garlavo.engine.application.ApplicationManager;
import com.garlavo.etn.application.AppConstants;
import com.kochava.android.tracker.d;

/**
 * Hands the app's Kochava events (purchases) to the Kochava tracker, which logs them.
 */
public class KochavaManager extends ApplicationManager {

    public static final String TAG = "KochavaManager";

    public static KochavaManager getDefault() {
        // The registry entry under MANAGER_KOCHAVA must be a KochavaManager, or the cast throws.
        return (KochavaManager) ApplicationManager.ManagerRegistry.getManager(AppConstants.MANAGER_KOCHAVA);
    }

    public void sendEvent(d event) {
        Log.i(TAG, "event " + event);
    }

    public static final class Kochava {

        public static void sendEvent(d event) {
            getDefault().sendEvent(event);
        }
    }
}
