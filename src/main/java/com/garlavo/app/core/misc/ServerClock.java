/*
 * Estimates the current server time from one server-supplied date plus the time elapsed since it
 * was stored, measured on the device's monotonic clock.
 */
package com.garlavo.app.core.misc;

import android.os.SystemClock;

import java.util.Date;

public class ServerClock {

    private Date serverDate;

    private long serverDateElapsedMillis;

    public void setServerDate(Date date) {
        // A null date is ignored and keeps the previous anchor.
        if (date != null) {
            serverDate = date;
            serverDateElapsedMillis = SystemClock.elapsedRealtime();
        }
    }

    public Date getServerDate() {
        return getServerDate(false);
    }

    /**
     * elapsedRealtime does not move when the device wall clock changes. For example, a date of
     * 10:00:00 stored at elapsed 5000 ms and read at 65000 ms gives 10:01:00.
     */
    public Date getServerDate(boolean onlyGetServerTime) {
        long currentElapsedMillis = SystemClock.elapsedRealtime();
        return serverDate != null
                ? new Date(serverDate.getTime()
                + currentElapsedMillis - serverDateElapsedMillis)
                : onlyGetServerTime ? null : new Date();
    }

}
