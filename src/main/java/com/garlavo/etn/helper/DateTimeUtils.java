package com.garlavo.etn.helper;

import android.text.TextUtils;

import com.garlavo.engine.application.configuration.ConfigurationManager.ConfigurationAccess;
import com.garlavo.engine.application.configuration.DateManager.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtils {
    public static final String[] SUPPORTED_DATE_FORMATS = new String[]{
            "yyyy-MM-dd HH:mm:ss.SSS",
            "yyyy-MM-dd HH:mm",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-ddTHH:mm:ss.SSS",
            "yyyy-MM-ddTHH:mm:ss"
    };

    /**
     * These add helpers work in the default time zone. A negative count moves backwards, and the
     * passed Date is not modified.
     */
    public static Date addHours(Date date, int hours) {
        final Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.HOUR_OF_DAY, hours);
        return cal.getTime();
    }

    public static Date addMinutes(Date date, int mins) {
        final Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.MINUTE, mins);
        return cal.getTime();
    }

    public static Date addSeconds(Date date, int sec) {
        final Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.SECOND, sec);
        return cal.getTime();
    }

    public static String formatReleaseDateTime(String releaseDateStr) {
        if (TextUtils.isEmpty(releaseDateStr)) {
            return "";
        }
        // The input is read as UTC. If it can't be parsed, the current time is shown instead of an
        // empty string.
        Date releaseDate = DateUtils.parse(releaseDateStr, "yyyy-MM-dd'T'HH:mm:ss.SSS",
                TimeZone.getTimeZone("GMT+0"), Locale.getDefault());
        if (null == releaseDate) {
            releaseDate = new Date();
        }
        // The result is upper-cased, e.g. "MAR 5, 2020 | 3:07 PM" in an English locale, plus the
        // zone when a timezone setting exists.
        return DateUtils.format(releaseDate, "MMM d, yyyy | h:mm a " + getTimezoneSuffix(),
                Locale.getDefault()).toUpperCase();
    }

    public static String formatReleaseDate(String releaseDateStr) {
        if (TextUtils.isEmpty(releaseDateStr)) {
            return "";
        }
        // Unlike the other formatters, this one reads the input as GMT-4.
        Date releaseDate = DateUtils.parse(releaseDateStr, "yyyy-MM-dd'T'HH:mm:ss.SSS",
                TimeZone.getTimeZone("GMT-4"), Locale.getDefault());
        if (null == releaseDate) {
            releaseDate = new Date();
        }
        return DateUtils.format(releaseDate, "MMM d, yyyy" + getTimezoneSuffix(),
                Locale.getDefault()).toUpperCase();
    }

    public static String formatWeekdayTime(String releaseStartDateStr) {
        if (TextUtils.isEmpty(releaseStartDateStr)) {
            return "";
        }
        Date releaseDate = DateUtils.parse(releaseStartDateStr, "yyyy-MM-dd'T'HH:mm:ss.SSS",
                TimeZone.getTimeZone("GMT+0"), Locale.getDefault());
        return DateUtils.format(releaseDate, "EEEE @ h:mm a " + getTimezoneSuffix()).toUpperCase();
    }

    public static String formatShortDateTime(String releaseDateStr) {
        if (TextUtils.isEmpty(releaseDateStr)) {
            return "";
        }
        Date releaseDate = DateUtils.parse(releaseDateStr, "yyyy-MM-dd'T'HH:mm:ss.SSS",
                TimeZone.getTimeZone("GMT+0"), Locale.getDefault());
        return DateUtils.format(releaseDate, "E, MMM d. yyyy h:mmaa " + getTimezoneSuffix(),
                Locale.getDefault()).toUpperCase();
    }

    private static boolean hasNoTimezoneSetting() {
        String timezone = ConfigurationAccess.getStringForKey("nl.app.settings", "timezone");
        return TextUtils.isEmpty(timezone);
    }

    /**
     * Appends the pattern letter z only when the nl.app.settings timezone value is non-empty.
     */
    private static String getTimezoneSuffix() {
        return hasNoTimezoneSetting() ? "" : "z";
    }
}
