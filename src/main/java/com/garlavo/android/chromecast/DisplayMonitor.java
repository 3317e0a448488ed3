package com.garlavo.android.chromecast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.view.Display;

import java.util.ArrayList;

/**
 * Tracks the connected displays to detect external ones.
 */
public class DisplayMonitor {
    /**
     * The strategy is chosen once, by API level, at construction.
     */
    private DisplayStrategy monitor;

    public DisplayMonitor(Context context) {
        // DisplayManager exists only from API 17.
        if (Build.VERSION.SDK_INT >= 17) {
            monitor = new DisplayManagerStrategy(context);
        } else {
            monitor = new FallbackDisplayStrategy();
        }
    }

    /**
     * Below API 17 there is no display tracking, so the listener is never called.
     */
    public void setDisplayChangeListener(DisplayChangeListener listener) {
        if (monitor instanceof DisplayManagerStrategy) {
            ((DisplayManagerStrategy) monitor).listener = listener;
        }
    }

    /*
     * Strategy chosen by API level; DisplayManager is only available from API 17.
     */
    private interface DisplayStrategy {

    }


    /**
     * Implementation using the DisplayManager APIs available since API 17.
     */
    @SuppressLint("NewApi")
    private class DisplayManagerStrategy implements DisplayStrategy {

        private final DisplayManager displayManager;
        private final ArrayList<Integer> displayIds;
        private DisplayChangeListener listener;

        /**
         * Display IDs are collected once here. Afterwards the list changes only through
         * displayListener.
         */
        public DisplayManagerStrategy(Context context) {
            displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            displayIds = collectDisplayIds();
            if (displayManager != null) {
                displayManager.registerDisplayListener(displayListener, null);
            }
        }

        public boolean hasExternalDisplay() {
            // True only when more than one display is known. For example, [0] gives false, [3]
            // alone gives false, and [0, 2] gives true.
            return !(displayIds.size() == 1 && displayIds.get(0) == Display.DEFAULT_DISPLAY)
                    && (displayIds.size() > 1);
        }

        /**
         * Collect the android display IDs of all existing displays
         *
         * @return ArrayList<Integer> of displays
         */
        private ArrayList<Integer> collectDisplayIds() {

            final ArrayList<Integer> displayIds = new ArrayList<>();

            // When there is no DisplayManager or no display array, the list is empty and
            // hasExternalDisplay() is false.
            if (displayManager != null && displayManager.getDisplays() != null) {
                for (final Display d : displayManager.getDisplays()) {
                    displayIds.add(d.getDisplayId());
                }
            }
            return displayIds;
        }

        /*
         *  Track changes to Android's external display status.
         */
        @SuppressWarnings("NewApi")
        private DisplayManager.DisplayListener displayListener = new DisplayManager.DisplayListener() {

            @Override
            public void onDisplayAdded(int displayId) {
                // Notifies on every addition that leaves more than one display, so a third display
                // fires again.
                displayIds.add(displayId);
                if (listener != null && hasExternalDisplay()) {
                    listener.onDisplayAdded2();
                }
            }

            @Override
            public void onDisplayChanged(int displayId) { }

            @Override
            public void onDisplayRemoved(int displayId) {
                // Integer.valueOf selects remove(Object). A plain int would remove by index
                // instead.
                displayIds.remove(Integer.valueOf(displayId));
                // Notifies whenever one or no display remains after removal, even if the ID was
                // not in the list.
                if (listener != null && !hasExternalDisplay()) {
                    listener.onDisplayRemoved2();
                }
            }
        };


    }

    /**
     * Fallback for devices below API 17.
     */
    private class FallbackDisplayStrategy implements DisplayStrategy {
    }

    /**
     * Callbacks for external display changes.
     */
    public interface DisplayChangeListener {

        public void onDisplayAdded2();

        public void onDisplayRemoved2();

    }
}
