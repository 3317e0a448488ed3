// Stand-in for com.google.android.libraries.cast.companionlibrary.utils.LogUtils of the Cast
// Companion Library (not served): logging to android.util.Log.
package com.google.android.libraries.cast.companionlibrary.utils;

import android.util.Log;

public final class LogUtils {
    private LogUtils() {
    }

    public static void LOGD(String tag, String message) {
        Log.d(tag, message);
    }

    public static void LOGI(String tag, String message) {
        Log.i(tag, message);
    }

    public static void LOGE(String tag, String message) {
        Log.e(tag, message);
    }

    public static void LOGE(String tag, String message, Throwable cause) {
        Log.e(tag, message, cause);
    }
}
