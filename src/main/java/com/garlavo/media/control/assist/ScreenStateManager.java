/*
 * Tracks whether the screen is on and unlocked, through a process-wide instance. init must run
 * before getInstance, which throws otherwise. Receivers registered through the instance map the
 * system's screen broadcasts onto one on/off callback. They also read the instance's keyguard
 * state while they run.
 */
package com.garlavo.media.control.assist;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

/**
 * Monitor the screen state.<br/>
 */
public final class ScreenStateManager {

    private static ScreenStateManager instance;

    private final Context               appContext;
    private final PowerManager          powerManager;
    private final KeyguardManager       keyguardManager;

    private ScreenStateManager(Context context) {
        // The application context is kept so the instance and its registered receivers do not hold
        // an activity.
        appContext = context.getApplicationContext();
        powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
        keyguardManager = (KeyguardManager) appContext.getSystemService(Context.KEYGUARD_SERVICE);
    }

    public static void init(Context context) {
        // Only the first call creates the instance; later calls with other contexts are ignored.
        if (instance == null) {
            instance = new ScreenStateManager(context);
        }
    }

    public static ScreenStateManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Please create an instance first.");
        }
        return instance;
    }

    public void register(ScreenStateReceiver receiver) {
        IntentFilter filter = ScreenStateReceiver.getFilter();
        appContext.registerReceiver(receiver, filter);
    }

    public void unregister(ScreenStateReceiver receiver) {
        // Must be given the same receiver object that was registered; Android throws for one that
        // is not registered.
        appContext.unregisterReceiver(receiver);
    }

    public boolean isScreenOn(boolean strictly) {
        boolean screenOn = powerManager != null && powerManager.isScreenOn();
        if (strictly) {
            // In strict mode, an unlocked keyguard also counts as on, so the result is true if
            // either the power manager reports on or input is not restricted.
            screenOn = screenOn || isUnlocked();
        }
        return screenOn;
    }

    boolean isUnlocked() {
        // A missing keyguard service counts as unlocked.
        return keyguardManager == null || !keyguardManager.inKeyguardRestrictedInputMode();
    }

    public static abstract class ScreenStateReceiver extends BroadcastReceiver {

        public static IntentFilter getFilter() {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_USER_PRESENT);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            return filter;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_USER_PRESENT.equals(action)) {
                onScreenStateChanged(true);
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // When the screen turns on while still locked, nothing is reported; the on event
                // waits for ACTION_USER_PRESENT after unlock.
                if (ScreenStateManager.getInstance().isUnlocked()) {
                    onScreenStateChanged(true);
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                onScreenStateChanged(false);
            }
        }

        public abstract void onScreenStateChanged(boolean screenOn);

    }

}
