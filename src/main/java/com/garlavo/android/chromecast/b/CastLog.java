/*
 * Static logging helpers that pass straight through to the cast library's LogUtils, putting one
 * fixed bracketed prefix in front of every message and building tags from a class's simple name.
 */
package com.garlavo.android.chromecast.b;

import com.google.android.libraries.cast.companionlibrary.utils.LogUtils;

/**
 * 在 LogUtils 的基础上为每条日志加一个 log prefix,
 * 对外方法和 LogUtils 一样.
 */
public class CastLog {
    /**
     * For example, a class whose simple name is CastUtil yields the tag ccl_nl_CastUtil.
     */
    public static String buildTag(final Class<?> entity) {
        return "ccl_nl_" + entity.getSimpleName();
    }

    public static void logDebug(final String tag, final String msg) {
        LogUtils.LOGD(tag, getLogPrefix() + msg);
    }

    public static void logInfo(final String tag, final String msg) {
        LogUtils.LOGI(tag, getLogPrefix() + msg);
    }

    public static void logError(final String tag, final String msg) {
        LogUtils.LOGE(tag, getLogPrefix() + msg);
    }

    public static void logErrorWithCause(final String tag, final String msg, final Throwable e) {
        LogUtils.LOGE(tag, getLogPrefix() + msg, e);
    }

    /**
     * Returns the same constant on every call, so each message logged through this class starts
     * with the same bracketed marker followed by a space.
     */
    public static String getLogPrefix() {
        return "[NLV1.7.4] ";
    }
}
