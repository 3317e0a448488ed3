/*
 * Wraps android.util.Log behind one process-wide debug switch. Verbose, debug, info and warning
 * calls are dropped while the switch is off; error calls always reach Log.
 */
package com.garlavo.android.tracking.core.tracker;

import android.util.Log;

/**
 * Logging of the tracking library; only errors are printed unless debug mode is on.
 */
public class NLTrackerLog {

    /**
     * Marked volatile, so a change made on one thread is seen by logging calls on other threads
     * without locking.
     */
    private static volatile boolean sDebugMode = false;

    public static void setDebugMode(boolean debug) {
        sDebugMode = debug;
    }

    public static boolean isDebugMode() {
        return sDebugMode;
    }

    public static void v(String tag, String msg) {
        if (sDebugMode) Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (sDebugMode) Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (sDebugMode) Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (sDebugMode) Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
