/*
 * Keeps one process-wide brightness value between 0 and 1 and applies it either to the system
 * brightness setting or to the current activity's window. When keepUserBrightness is set, the
 * value is also persisted in the app's private preferences. The first init call creates the single
 * instance; later calls only reload the stored value into it. loadBrightness picks the saved value
 * or falls back to the system setting, and setBrightness clamps, applies and saves. init always
 * passes false for system-brightness support, so instances made through it use the window path.
 */
package com.garlavo.media.control.assist;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

public class BrightnessManager {

    private static final String MEDIA_BRIGHTNESS_MANAGER_KEY = "com.garlavo.media.control.assist.media_brightness_manager.key";

    private static BrightnessManager instance;
    /**
     * Lowest brightness clampBrightness lets through when protectBrightness is on; instances made
     * by createInstance always turn that protection on.
     */
    private static float minBrightness = 0.1f;
    private SharedPreferences preferences;
    private float brightness;
    private boolean supportSystemBrightness;
    private boolean keepUserBrightness;
    private boolean protectBrightness;

    public static void init(Context context, boolean keepUserChangeBrightness) {
        createInstance(context, false, keepUserChangeBrightness);
    }

    private static void createInstance(Context context, boolean supportSystemBrightness, boolean keepUserChangeBrightness) {
        // Later init calls keep the first call's flags; their keepUserChangeBrightness argument is
        // ignored and only the stored value is re-read.
        if (instance == null)
            instance = new BrightnessManager(context, supportSystemBrightness, keepUserChangeBrightness, true);
        else
            instance.loadBrightness(context);
    }

    public static BrightnessManager getInstance() {
        return instance;
    }

    private BrightnessManager(Context context, boolean supportSystemBrightness, boolean keepUserChangeBrightness, boolean protectBrightness) {
        this.protectBrightness = protectBrightness;
        this.supportSystemBrightness = supportSystemBrightness;
        this.keepUserBrightness = keepUserChangeBrightness;
        // The preferences file is named after the package, so it is shared with any other code
        // using that name.
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        loadBrightness(context);
    }

    private void loadBrightness(Context context) {
        // -1 marks "no usable saved value"; both branches below test against it.
        brightness = -1f;
        float localBrightness = preferences.getFloat(MEDIA_BRIGHTNESS_MANAGER_KEY, -1f);
        // A saved 0 is accepted because the test is >= 0; the saved value is ignored unless
        // keeping user changes is enabled.
        if (localBrightness >= 0 && keepUserBrightness)
            brightness = localBrightness;

        if (supportSystemBrightness) {
            if (brightness != -1f)
                writeSystemBrightness(context, brightness);
            else {
                // A missing setting defaults to 255, giving 1.0; a setting of 128 gives about
                // 0.502.
                int brightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0xff);
                this.brightness = brightness / 255f;
            }
        } else {
            // On the window path a saved value is pushed to the window through setBrightness,
            // which also writes the same value back to preferences.
            if (brightness != -1f)
                setBrightness(context, brightness);
            else
                brightness = readSystemBrightness(context);
        }
    }

    public float getBrightness() {
        return brightness;
    }

    public void setBrightness(Context context, float percent) {
        // Out-of-range input is clamped before use, e.g. 1.4 becomes 1 and -0.2 becomes 0. The
        // stored value is not raised to the 0.1 floor; only the value written to the window or
        // system is, so 0.05 is kept but the window gets 0.1.
        brightness = Math.min(Math.max(percent, 0f), 1f);
        if (supportSystemBrightness) {
            writeSystemBrightness(context, brightness);
        } else {
            // The window path needs the context to be an Activity; any other Context fails this
            // cast with ClassCastException.
            Activity activity = (Activity) context;
            Window window = activity.getWindow();
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.screenBrightness = clampBrightness(brightness);
            window.setAttributes(wl);
        }

        if (keepUserBrightness) {
            saveBrightness(preferences, brightness);
        }
    }

    private static float readSystemBrightness(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0xff) / 255f;
    }

    private void writeSystemBrightness(Context context, float percent) {
        // The cast truncates: 0.5 gives 127 from 127.5, and the protected floor 0.1 gives 25.
        int brightness = (int) (clampBrightness(percent) * 255f);
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
    }

    private void saveBrightness(SharedPreferences preferences, float percent) {
        // apply() commits to disk asynchronously, so a later read in this process still sees the
        // new value.
        preferences.edit().putFloat(MEDIA_BRIGHTNESS_MANAGER_KEY, percent).apply();
    }

    private float clampBrightness(float brightness) {
        return protectBrightness ? Math.max(brightness, minBrightness) : brightness;
    }
}
