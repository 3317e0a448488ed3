/*
 * Fires a callback at intervals taken from a settings string of "start-end,duration" slots joined
 * by "|", where "start+,duration" means the slot has no end. start parses the settings and returns
 * the first slot's interval but schedules nothing. resume posts a delayed message. handleMessage
 * reports that interval through the callback, adds it to the running total, moves to the next slot
 * once the total reaches the current slot's end, and reschedules. pause works only in
 * REAL_WATCHED_TIME mode and keeps the seconds still owed; stop halts ticks and drops the
 * callback.
 */
package com.garlavo.android.tracking.core.assist;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.garlavo.android.tracking.core.tracker.NLTrackerLog;

public class TrackingTimer extends Handler {

    private static final int MSG_TIME = 1;

    private static final int STATUS_RUNNING = 1;
    private static final int STATUS_STOP = 2;
    private static final int STATUS_PAUSE = 3;

    public static final String TIMER_MODE_REAL_WATCH = "REAL_WATCHED_TIME";

    private TrackingTimes mTimes;

    /**
     * Seconds credited so far. Each tick adds the full interval carried by its message, even if
     * part of that wait came before a pause, and start does not reset it.
     */
    private int mDuration = 0;
    private int mStatus;
    /**
     * Seconds to wait for the next tick. 0 makes resume wait the whole current interval; a nonzero
     * value is what was left after pause.
     */
    private int mDelayTime;
    private long mCurrentTimeStamp;

    private boolean mDefaultMode = true;

    private TimerEventCallBack mCallBack;

    private String mSettings;

    private String TAG = "Common_Timer";

    public TrackingTimer(TimerEventCallBack callBack, String plugin) {
        mCallBack = callBack;
        if (!TextUtils.isEmpty(plugin)) {
            TAG = plugin + "_Timer";
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (mStatus == STATUS_STOP) {
            return;
        }

        if (mCallBack != null) {
            mCallBack.onInterval(msg.arg1);
        }
        mDelayTime = 0;
        mDuration += msg.arg1;
        // Example with "1-10,5|11+,10": the first slot covers totals 0 to 10, so ticks come at 5
        // and 10. At 10 next() moves to the open slot that starts at 10, and ticks then come every
        // 10 seconds. If the total falls outside the next slot, nothing is rescheduled and ticking
        // ends.
        if (mTimes.currentTime() == null || mDuration >= mTimes.currentTime().endTime) {
            TrackingTime time = mTimes.next();
            if (time != null && mDuration >= time.startTime && mDuration <= time.endTime) {
                resume();
            }
        } else {
            resume();
        }
        TrackingTime current = mTimes.currentTime();
        if (current != null) {
            NLTrackerLog.d(TAG, "onInterval [next time=" + current.duration + "s]");
        }
    }

    public void resume() {
        if (mTimes == null || mTimes.currentTime() == null) {
            return;
        }
        removeMessages(MSG_TIME);
        mStatus = STATUS_RUNNING;
        mCurrentTimeStamp = SystemClock.uptimeMillis();

        if (mDelayTime == 0) {
            mDelayTime = mTimes.currentTime().duration;
        }
        Message msg = obtainMessage(MSG_TIME);
        msg.arg1 = mTimes.currentTime().duration;
        sendMessageDelayed(msg, mDelayTime * 1000);
    }

    /**
     * Returns the first slot's interval in seconds, or 0 when there are no slots; resume must be
     * called afterwards to start ticking.
     */
    public int start(String settings, String mode) {
        return updateSettings(settings, mode);
    }

    public void pause() {
        // In the default mode this is ignored, so the timer keeps counting while playback is
        // paused.
        if (mStatus == STATUS_RUNNING && !mDefaultMode) {
            removeMessages(MSG_TIME);
            mStatus = STATUS_PAUSE;
            // Integer division drops partial seconds: a 10 s wait paused after 3.7 s leaves 7 s
            // for resume to wait.
            mDelayTime -= (SystemClock.uptimeMillis() - mCurrentTimeStamp) / 1000;
            mCurrentTimeStamp = 0;
        }
    }

    public void stop() {
        removeMessages(MSG_TIME);
        mStatus = STATUS_STOP;
        mDelayTime = 0;
        mCurrentTimeStamp = 0;
        mCallBack = null;
    }

    private int updateSettings(String trackingTime, String trackingMode) {
        // The slots are rebuilt only when the string changes, so calling start again with the same
        // settings keeps the current slot.
        if (mSettings == null || !mSettings.equals(trackingTime)) {
            mSettings = trackingTime;
            mTimes = new TrackingTimes(mSettings);
        }
        mDefaultMode = !TextUtils.equals(trackingMode, TIMER_MODE_REAL_WATCH);
        NLTrackerLog.d(TAG, "Settings|Mode: " + trackingTime + "|" + trackingMode);
        TrackingTime first = mTimes.currentTime();
        return first == null ? 0 : first.duration;
    }

    private static class TrackingTime {
        private int duration;
        private int startTime;
        private int endTime;

        /**
         * Example "1-10,5": 5 after the comma is the interval, 1 before the dash is the start and
         * 10 is the end. The start is lowered by one to 0, so the slot covers totals 0 to 10.
         * "11+,10" gives start 10 and no end.
         */
        public TrackingTime(final String str) {
            boolean withoutEndTime = str.contains("+");
            int timeStartIndex = str.indexOf(",");
            int timeEndIndex = -1;
            if (withoutEndTime) {
                timeEndIndex = str.indexOf("+");
            } else {
                timeEndIndex = str.indexOf("-");
            }
            duration = Integer.valueOf(str.substring(timeStartIndex + 1).trim());
            startTime = Integer.valueOf(str.substring(0, timeEndIndex).trim());
            if (startTime > 0) {
                startTime -= 1;
            }
            if (withoutEndTime) {
                endTime = Integer.MAX_VALUE;
            } else {
                endTime = Integer.valueOf(str.substring(timeEndIndex + 1, timeStartIndex).trim());
            }
        }
    }

    private static class TrackingTimes {

        private TrackingTime[] mTrackingTimes;

        private int mCurrentIndex = 0;

        public TrackingTimes(final String settings) {
            if (!TextUtils.isEmpty(settings)) {
                // "|" is escaped because split takes a regex. A null or empty string leaves the
                // array null, so currentTime returns null.
                String[] strings = settings.split("\\|");
                mTrackingTimes = new TrackingTime[strings.length];
                for (int i = 0; i < strings.length; i++) {
                    mTrackingTimes[i] = new TrackingTime(strings[i]);
                }
            }
        }

        public TrackingTime currentTime() {
            return mTrackingTimes == null || mCurrentIndex >= mTrackingTimes.length ? null : mTrackingTimes[mCurrentIndex];
        }

        public TrackingTime next() {
            mCurrentIndex++;
            return mTrackingTimes == null || mCurrentIndex >= mTrackingTimes.length ? null : mTrackingTimes[mCurrentIndex];
        }
    }

    public interface TimerEventCallBack {
        void onInterval(int seconds);
    }
}
