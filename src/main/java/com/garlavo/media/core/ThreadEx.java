package com.garlavo.media.core;

/**
 * A thread whose run loop checks isRunning(); stopAndWait() clears the flag and joins.
 */
public class ThreadEx extends Thread {
    private volatile boolean mRunning = false;

    @Override
    public synchronized void start() {
        mRunning = true;
        super.start();
    }

    public boolean isRunning() {
        return mRunning;
    }

    public void stopAndWait() {
        mRunning = false;
        if (Thread.currentThread() == this) {
            return;
        }
        interrupt();
        try {
            join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
