/*
 * Works out the device's natural orientation once, from the current rotation and display size, and
 * keeps it in a process-wide singleton that init creates and getInstance returns. The nested
 * OrientationListener reads that value at construction, calling init itself first. It then turns
 * each rotation step from its parent into a target value for onRotation.
 */
package com.garlavo.media.control.assist;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.garlavo.media.control.compat.DisplayCompat;

public final class ScreenOrientationManager {
    private static ScreenOrientationManager instance;

    private final int naturalOrientation;

    private ScreenOrientationManager(Context context) {
        WindowManager wm = getWindowManager(context.getApplicationContext());
        Display display = wm.getDefaultDisplay();
        int rotation = display.getRotation();
        // Landscape when the display is wider than it is tall, portrait otherwise.
        int orientation = resolveOrientation(display);
        int natural = orientation;
        // At 90 or 270 degrees the current orientation is the opposite of the natural one, so it
        // is flipped. At 0 or 180 they match. For example, a device that is natural-landscape,
        // held at ROTATION_90, reports portrait, which flips to landscape.
        switch (rotation) {
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                natural = orientation == Configuration.ORIENTATION_PORTRAIT ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
                break;
        }
        naturalOrientation = natural;
        StringBuilder sb = new StringBuilder();
        sb.append("natural orientation: ").append(isNaturalLandscape() ? "land" : "prot");
        sb.append(", rotation: ").append(rotation);
        sb.append(", orientation: ").append(orientation == Configuration.ORIENTATION_LANDSCAPE ? "land" : "port");
        Log.d("ScreenRotationManager", sb.toString());
    }

    public static void init(Context context) {
        // Only the first call builds the instance; a later context is ignored.
        if (instance == null) {
            instance = new ScreenOrientationManager(context);
        }
    }

    public static ScreenOrientationManager getInstance() {
        if (instance == null) {
            // Thrown when getInstance runs before init.
            throw new IllegalStateException("Please create an instance first.");
        }
        return instance;
    }

    public static WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public boolean isNaturalLandscape() {
        return naturalOrientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private static final int resolveOrientation(Display display) {
        Point point = DisplayCompat.getDisplaySize(display, new Point());
        return point.x > point.y ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
    }

    public static abstract class OrientationListener extends OrientationObserver {
        private final boolean naturalLandscape;

        public OrientationListener(Context context) {
            this(context, SensorManager.SENSOR_DELAY_NORMAL);
        }

        public OrientationListener(Context context, int samplingPeriodUs) {
            super(context, samplingPeriodUs);
            ScreenOrientationManager.init(context);
            // The natural orientation is read once, so every later mapping uses that value.
            naturalLandscape = ScreenOrientationManager.getInstance().isNaturalLandscape();
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // -1 means the step was outside 0 to 3, and nothing is forwarded.
            int value = toTargetOrientation(orientation, naturalLandscape);
            if (value != -1)
                onRotation(value);
        }

        // Maps a rotation step (0-3) to a target orientation value, taking the natural orientation into account.
        private static int toTargetOrientation(int orientation, boolean naturalLandscape) {
            // Example: with natural portrait, steps 0, 1, 2 and 3 give 1, 3, 2 and 3. With natural
            // landscape they give 3, 1, 4 and 1. Any other input stays -1.
            int target = -1;

            switch (orientation) {
                case 0:
                    target = naturalLandscape ? 3 : 1;
                    break;
                case 1:
                    target = naturalLandscape ? 1 : 3;
                    break;
                case 2:
                    target = naturalLandscape ? 4 : 2;
                    break;
                case 3:
                    target = naturalLandscape ? 1 : 3;
                    break;
            }
            return target;
        }

        public abstract void onRotation(int targetOrientation);
    }
}
