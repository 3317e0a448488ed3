/*
 * Runs a repeating callback on a Handler. Subclasses do their work in nextInterval and return the
 * delay before the next run; a negative value ends the chain. The Handler binds to the Looper of
 * the thread that creates the object, so that thread needs one.
 */
package com.garlavo.media.control.assist;

import android.os.Handler;
import android.os.Message;

public abstract class PeriodicTask {

    /**
     * Each message runs nextInterval once; 0 re-queues immediately, and any negative value ends
     * the chain.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 00001) {
                long interval = nextInterval();
                if (interval >= 0) {
                    handler.sendEmptyMessageDelayed(00001, interval);
                }
                return true;
            }

            return false;
        }
    });

    /**
     * Smaller of two values, treating negatives as absent: (-1, 500) gives 500, (300, 500) gives
     * 300, and (-1, -2) gives -2, meaning none.
     */
    public static long minPositive(long val1, long val2) {
        return val1 >= 0 ? (val2 < 0 ? val1 : Math.min(val1, val2)) : val2;
    }

    protected abstract long nextInterval();

    public void start() {
        // Clearing first keeps repeated start calls from running two chains at once.
        this.stop();
        this.handler.sendEmptyMessage(00001);
    }

    public void stop() {
        this.handler.removeMessages(00001);
    }

    /**
     * Inside nextInterval no message is pending, so this returns false there.
     */
    public boolean isRunning() {
        return this.handler.hasMessages(00001);
    }

}
