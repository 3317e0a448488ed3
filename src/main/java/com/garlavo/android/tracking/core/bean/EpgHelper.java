/*
 * Finds the programme that is on now from an EpgInfo and converts between the EPG timestamp text
 * and epoch milliseconds. The formatter and zone are static, so every caller shares them.
 */
package com.garlavo.android.tracking.core.bean;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class EpgHelper {

    /**
     * Parsing always uses the zone set in the static block. setTimeZone replaces only sTimeZone,
     * which format and EpgInfo read.
     */
    private static final SimpleDateFormat sDdateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);

    private static TimeZone sTimeZone = TimeZone.getTimeZone("GMT");

    static {
        sDdateFormat.setTimeZone(sTimeZone);
    }

    private EpgInfo findEpgInfo(Object epg) {
        if (epg == null) {
            return null;
        } else if (epg != null && epg instanceof EpgInfo) {
            return (EpgInfo) epg;
        } else {
            return null;
        }
    }

    /**
     * Walks the list in order and keeps the last entry that has started by server time plus the
     * time elapsed since the anchor, stopping at the first later entry. Example: with starts at
     * 10:00, 11:00 and 12:00, a time of 11:30 gives the 11:00 entry, and 09:00 gives the first
     * entry. A null list or a non-EpgInfo argument gives null.
     */
    public Epg getEpg(Object epg) {
        Epg curEpg = null;
        EpgInfo mEpgInfo = findEpgInfo(epg);
        if (mEpgInfo != null) {
            List<Epg> epgList = mEpgInfo.getEpgList();
            long currentTime = mEpgInfo.getServerTime() + mEpgInfo.getOffsetDuration();
            if (epgList != null) {
                for (Epg mEpg : epgList) {
                    if (currentTime >= mEpg.getTime()) {
                        curEpg = mEpg;
                    } else {
                        if (curEpg == null) {
                            curEpg = mEpg;
                        }
                        break;
                    }
                }
            }
        }
        return curEpg;
    }

    public static void setTimeZone(String zoneID) {
        sTimeZone = TimeZone.getTimeZone(zoneID);
    }

    public static TimeZone getTimeZone() {
        return sTimeZone;
    }

    /**
     * Returns -1 for a null or empty string or for text that does not match the pattern; the parse
     * error is printed, not thrown.
     */
    public static long parse(String dateStr) {
        long time = -1;
        if (!TextUtils.isEmpty(dateStr)) {
            try {
                time = sDdateFormat.parse(dateStr).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return time;
    }

    /**
     * Fields are not zero-padded, the T is wrapped in single quotes, and the milliseconds are
     * always 000. EpgInfo.toString uses this output.
     */
    public static String format(long time) {
        Calendar mCalendar = Calendar.getInstance(getTimeZone(), Locale.US);
        mCalendar.setTimeInMillis(time);
        StringBuilder sb = new StringBuilder();
        sb.append(mCalendar.get(Calendar.YEAR)).append("-")
                .append(mCalendar.get(Calendar.MONTH) + 1).append("-")
                .append(mCalendar.get(Calendar.DAY_OF_MONTH)).append("'")
                .append("T").append("'").append(mCalendar.get(Calendar.HOUR_OF_DAY)).append(":")
                .append(mCalendar.get(Calendar.MINUTE)).append(":")
                .append(mCalendar.get(Calendar.SECOND)).append(".")
                .append("000");
        return sb.toString();
    }
}
