/*
 * Reports video progress milestones. The constructor reads a comma-separated list of whole
 * percentages. Each update turns a position and duration into a percentage and returns at most one
 * milestone not yet reported, or -1. Reported milestones stay remembered until reset.
 */
package com.garlavo.android.tracking.core.assist;

import java.util.ArrayList;

public class VideoPCTHelper {
    private static final int VIDEO_PCT_NO_EVENT = -1;
    private static final int VIDEO_PCT_100_BOUND = 99;
    private int[] mTrackEvents;

    private boolean mOverSeekMilestoneSupported;

    private ArrayList<Integer> mTrackedList;

    public VideoPCTHelper(String pcts, boolean isOverSeekMilestoneSupported) {
        String[] strings = pcts.split(",");
        mTrackEvents = new int[strings.length];
        mTrackedList = new ArrayList<>(pcts.length());
        for (int i = 0; i < strings.length; i++) {
            mTrackEvents[i] = Integer.valueOf(strings[i]);
        }
        mOverSeekMilestoneSupported = isOverSeekMilestoneSupported;
    }

    public void reset() {
        mTrackedList.clear();
    }

    public void seek(long pos) {
    }

    public void seekCompleted(long pos) {
    }

    public int update(long pos, long duration) {
        if (duration <= 0) {
            return VIDEO_PCT_NO_EVENT;
        }
        // Example: pos 4500 and duration 10000 give 45. Any value from 99 up counts as 100.
        long tmpPct = pos * 100 / duration;

        int videoPct = (int) tmpPct;
        if (videoPct >= VIDEO_PCT_100_BOUND) {
            videoPct = 100;
        }

        for (int pct : mTrackEvents) {
            if (!hasTracked(pct)) {
                // With over-seek support, the first unreported milestone in list order at or below
                // the position fires, one per call, so a jump past 25 and 50 reports 25 and then
                // 50 on the next update. Without it, only an exact match fires.
                if (mOverSeekMilestoneSupported) {
                    if (videoPct >= pct) {
                        mTrackedList.add(pct);
                        return pct;
                    }
                } else {
                    if (videoPct == pct) {
                        mTrackedList.add(pct);
                        return pct;
                    }
                }
            }
        }

        return VIDEO_PCT_NO_EVENT;
    }

    private boolean hasTracked(int pct) {
        for (int pctTracked : mTrackedList) {
            if (pctTracked == pct) {
                return true;
            }
        }
        return false;
    }
}
