package com.garlavo.media.core;

import android.util.Log;

/**
 * Java-side log of the player. The level is a mask of the kinds written: 1 debug, 2 warning,
 * 4 error (6 keeps warnings and errors, 255 writes everything).
 */
class NLog {
    private static final String TAG = "NeuPlayer";

    private static int sLevel = 6;

    static void setLevel(int level) {
        sLevel = level;
    }

    static void d(String msg) {
        log(TAG, 1, msg);
    }

    static void d(String tag, String msg) {
        log(tag, 1, msg);
    }

    static void w(String tag, String msg) {
        log(tag, 2, msg);
    }

    static void e(String tag, String msg) {
        log(tag, 4, msg);
    }

    static void exception(Throwable e) {
        log(TAG, 4, Log.getStackTraceString(e));
    }

    static void log(int level, String msg) {
        log(TAG, level, msg);
    }

    static void log(String tag, int level, String msg) {
        if ((sLevel & level) == 0) {
            return;
        }
        if ((level & 4) != 0) {
            Log.e(tag, msg);
        } else if ((level & 2) != 0) {
            Log.w(tag, msg);
        } else {
            Log.d(tag, msg);
        }
    }
}
