/*
 * Periodic ticker on an Android Handler that can be paused and resumed without losing the
 * remaining delay. state is 1 while running and 2 while paused, and 0 and 3 both mean stopped.
 * nextFireTime holds an absolute uptime while running and the remaining delay while paused. start
 * serves as both first start and resume. Each tick message queues the next one a period later and
 * then calls onTick with a count that starts at 0.
 */
package com.garlavo.android.tracking.qos;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.garlavo.android.tracking.core.tracker.NLTrackerLog;

class QoSTimer {
    private final TimerListener listener;
    private final TimerHandler handler;
    private long period;
    private int state = 0;
    private int callCount = 0;
    /**
     * Stays -1 until the first start, so a pause before any start is ignored.
     */
    private long nextFireTime = -1L;

    public QoSTimer(TimerListener listener, long period) {
        this.listener = listener;
        // The no-argument Handler binds to the Looper of the constructing thread, which must have
        // one, and ticks arrive on that thread.
        handler = new TimerHandler();
        setPeriod(period);
    }

    public void start() {
        scheduleNext(period);
    }

    private void scheduleNext(long timeout) {
        if (!hasPeriod()) {
            return;
        }

        // When running, keep the pending tick; when paused, continue with the saved remaining
        // delay instead of restarting.
        if (state == 1) {
            return;
        }
        if (state != 0 && state != 3) {
            resume();
        } else {
            state = 1;
            nextFireTime = SystemClock.uptimeMillis() + period;
            handler.schedule(timeout);
            NLTrackerLog.v("QoS_Timer", "Timer be started! period: " + period + " ms");
        }
    }

    public void pause() {
        if (hasPeriod() && nextFireTime > 0 && state != 2) {
            state = 2;
            // Turns the absolute fire time into what is left: with a period of 5000, a pause 1200
            // ms in leaves 3800, while anything under 1000, such as 600, becomes 0 so that resume
            // fires at once.
            nextFireTime = nextFireTime - SystemClock.uptimeMillis();
            if (nextFireTime < 0 || nextFireTime < 1000) {
                nextFireTime = 0;
            }
            handler.stop();
            NLTrackerLog.v("QoS_Timer", "Timer pause.");
        }
    }

    public void setPeriod(long period) {
        // Non-positive values are only logged; they leave hasPeriod false, so start, pause and
        // resume then do nothing.
        if (period <= 0) {
            NLTrackerLog.e("QoS_Timer", "period time is less or equal 0!");
        }
        // values up to 1000 are taken as seconds
        this.period = period <= 1000 ? period * 1000 : period;
    }

    public boolean isRunning() {
        // Also true while paused, since only 0 and 3 count as stopped.
        return hasPeriod() && state != 0 && state != 3;
    }

    private void resume() {
        if (hasPeriod() && nextFireTime >= 0) {
            state = 1;
            handler.schedule(nextFireTime);
            NLTrackerLog.v("QoS_Timer", "Timer resume ,next timer will be " + nextFireTime + " ms later.");
            // Back to an absolute uptime, so a later pause computes the remaining delay again.
            nextFireTime += SystemClock.uptimeMillis();
        }
    }

    private boolean hasPeriod() {
        return period > 0;
    }

    @SuppressLint("HandlerLeak")
    private class TimerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            sendEmptyMessageDelayed(1, period);
            nextFireTime = SystemClock.uptimeMillis() + period;
            if (isRunning()) {
                listener.onTick(callCount++);
            } else {
                NLTrackerLog.v("QoS_Timer", "Timer exit.");
            }
        }

        public void schedule(long timeout) {
            // Clearing first keeps at most one tick message queued; message 1 is the only kind
            // used.
            clearMessages();
            sendEmptyMessageDelayed(1, timeout);
        }

        public void stop() {
            clearMessages();
        }

        private void clearMessages() {
            removeMessages(1);
        }
    }

    public interface TimerListener {
        void onTick(int count);
    }
}
