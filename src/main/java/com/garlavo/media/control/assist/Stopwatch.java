/*
 * Measures elapsed uptime milliseconds as a sum of start-to-pause segments; getElapsed counts only
 * closed segments, so time since the last start shows up only after pause or stop.
 */
package com.garlavo.media.control.assist;

import android.os.SystemClock;

public class Stopwatch {
    private long startTime;
    private long accumulatedTime;
    private boolean paused = false;


    public void reset() {
        startTime = 0;
        accumulatedTime = 0;
        paused = false;
    }


    public void start() {
        startTime = SystemClock.uptimeMillis();
    }


    public void pause() {
        // A zero startTime marks no open segment, so a repeated pause adds nothing.
        if (!paused && startTime > 0) {
            accumulatedTime += (SystemClock.uptimeMillis() - startTime);
            startTime = 0;
        }
    }


    public void stop() {
        pause();
        paused = true;
    }


    public long getElapsed() {
        return accumulatedTime;
    }
}
