/*
 * Runs a ScheduledTask repeatedly on a Handler by reposting one shared Runnable after each run,
 * with intervalMillis as the delay. Two sets of controls share that Runnable: startWithInterval,
 * restart and stop change the interval, while start and pause use the running flag and leave the
 * interval alone. Ticks keep repeating only while intervalMillis is non-zero, so after stop() a
 * start or restart runs the task at most once more.
 */
package com.garlavo.etn.helper;

import android.os.Handler;

public class RepeatingTimer {
    /**
     * Ten minutes (600000 ms) until startWithInterval sets another value.
     */
    private long intervalMillis = 10 * 60 * 1000;
    private Handler handler;
    private boolean running;
    ScheduledTask task;
    public RepeatingTimer(Handler handler) {
        this.handler = handler;
    }

    public RepeatingTimer() {
        // new Handler() binds to the calling thread's Looper, so this constructor needs a thread
        // that has one.
        this(new Handler());
    }

    public void startWithInterval(long intervalMillis) {
        // detect invalid interval, no call
        if (intervalMillis == 0) {
            return;
        }

        // Removes every pending callback and message on the handler, not just ticks, then posts
        // the first tick right away.
        handler.removeCallbacksAndMessages(null);
        this.intervalMillis = intervalMillis;
        handler.post(tickRunnable);
    }

    public void restart() {
        startWithInterval(intervalMillis);
    }

    public void stop() {
        // Zeroing the interval stops a tick that is already running from reposting itself. The
        // running flag is left as it was.
        this.intervalMillis = 0;
        handler.removeCallbacks(tickRunnable);
    }

    public final RepeatingTimer start(boolean delay) {
        // running guards against double-posting, but startWithInterval neither reads nor sets it.
        if (!running) {
            running = true;
            updateSchedule(true, delay);
        }
        return this;
    }

    public final RepeatingTimer pause() {
        if (running) {
            running = false;
            updateSchedule(false, false);
        }
        return this;
    }

    protected void updateSchedule(boolean schedule, boolean delay) {
        handler.removeCallbacks(tickRunnable);
        if (schedule) {
            // delay true waits one full interval before the first tick; false runs it on the
            // handler's next turn.
            if (delay)
                handler.postDelayed(tickRunnable, intervalMillis);
            else
                handler.post(tickRunnable);
        }
    }

    public void setTask(ScheduledTask task) {
        this.task = task;
    }

    /**
     * Reposts itself after every run while the interval is non-zero, so ticks continue until a
     * callback removal or stop() ends them.
     */
    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (null != task) {
                task.schedule();
            }
            if (intervalMillis != 0) {
                handler.postDelayed(this, intervalMillis);
            }
        }
    };

    public interface ScheduledTask {
        void schedule();
    }
}
