package com.garlavo.android.tracking.core.bean;

import android.os.SystemClock;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Programme list plus a server clock anchored to device elapsed realtime, so the current server time can be
 * derived later.
 */
public class EpgInfo implements Serializable {

    private static final long serialVersionUID = 620519732452468299L;

    private List<Epg> mEpgList;

    private long mServerTime;

    /**
     * Elapsed realtime when mServerTime was recorded; the two always change together.
     */
    private long mDeviceUptime;

    public EpgInfo() {
        setDeviceTime();
    }

    public EpgInfo(List<Epg> epg) {
        setDeviceTime();
        setEpgList(epg);
    }

    public EpgInfo(String serverTime, List<Epg> epg) {
        setServerTime(serverTime);
        setEpgList(epg);
    }

    public List<Epg> getEpgList() {
        return mEpgList;
    }

    public void setEpgList(List<Epg> mEpgList) {
        this.mEpgList = mEpgList;
    }

    public long getServerTime() {
        return mServerTime;
    }

    public void setServerTime(String time) {
        long posixTime = EpgHelper.parse(time);
        if (posixTime != -1) {
            mServerTime = posixTime;
            mDeviceUptime = SystemClock.elapsedRealtime();
        } else {
            // unparsable server time: fall back to the device clock
            setDeviceTime();
        }
    }

    public void setServerTime(long time) {
        this.mServerTime = time;
        mDeviceUptime = SystemClock.elapsedRealtime();
    }

    private void setDeviceTime() {
        mServerTime = Calendar.getInstance(EpgHelper.getTimeZone(), Locale.US).getTimeInMillis();
        mDeviceUptime = SystemClock.elapsedRealtime();
    }

    /**
     * Elapsed realtime keeps running during deep sleep, so that time is counted. With no anchor, one is taken
     * now and the offset is 0.
     */
    public long getOffsetDuration() {
        if (mDeviceUptime <= 0) {
            mDeviceUptime = SystemClock.elapsedRealtime();
        }
        return SystemClock.elapsedRealtime() - mDeviceUptime;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{").append("\n").append("serverTime:").append(EpgHelper.format(mServerTime)).append(",\n");
        if (mEpgList != null && mEpgList.size() > 0) {
            for (int index = 0; index < mEpgList.size(); index++) {
                Epg epg = mEpgList.get(index);
                builder.append("epg:").append(epg);
                if (index < mEpgList.size() - 1) {
                    builder.append(",");
                }
                builder.append("\n");
            }
        }
        builder.append("}");
        return builder.toString();
    }
}
