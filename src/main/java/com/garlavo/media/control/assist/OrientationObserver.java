package com.garlavo.media.control.assist;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Watches the device orientation sensor and reports the rotation in quarter turns (0 to 3) each
 * time it changes. Observing runs between startObserving and stopObserving.
 */
public abstract class OrientationObserver {
    private final OrientationEventListener listener;
    private int lastRotation = -1;

    public OrientationObserver(Context context, int samplingPeriodUs) {
        listener = new OrientationEventListener(context, samplingPeriodUs) {
            @Override
            public void onOrientationChanged(int degrees) {
                if (degrees == ORIENTATION_UNKNOWN) {
                    return;
                }
                // For example, 30 degrees is rotation 0 and 80 degrees is rotation 1.
                int rotation = ((degrees + 45) / 90) % 4;
                if (rotation != lastRotation) {
                    lastRotation = rotation;
                    OrientationObserver.this.onOrientationChanged(rotation);
                }
            }
        };
    }

    public abstract void onOrientationChanged(int rotation);

    public void startObserving() {
        if (listener.canDetectOrientation()) {
            listener.enable();
        }
    }

    public void stopObserving() {
        listener.disable();
        lastRotation = -1;
    }
}
