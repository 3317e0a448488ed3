/*
 * Groups a burst of trigger calls into one start, an update per call, and one end. The first call
 * while inactive runs onStart. Each call runs onUpdate and restarts a delayed message on the
 * handler's looper. onEnd runs only after a gap longer than the system double-tap timeout. The
 * handler binds to the looper of the thread that constructs the object.
 */
package com.garlavo.media.control.assist;

import android.os.Handler;
import android.os.Message;
import android.view.ViewConfiguration;

/**
 * A timer-based sequential trigger for {@linkplain Handler}/{@linkplain Message} async framework.
 */
public abstract class TimeoutAction {
    private static final int MSG_TIMEOUT = 1;
    /**
     * Read once, when the class is initialised.
     */
    private static final int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();

    private boolean active;
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TIMEOUT:
                    // Cleared before onEnd, so a trigger made from onEnd starts a new round.
                    active = false;
                    onEnd();
                    return true;
            }
            return false;
        }
    });

    /**
     * Posts a trigger to current looper.
     *
     * @param unit An user-spec relative flag.
     */
    public final void trigger(int unit) {
        if (!active) {
            active = true;
            onStart();
        }

        onUpdate(unit);

        final Handler handler = this.handler;
        // Removing the pending message first leaves at most one queued, so each trigger moves the
        // end later. With a 300 ms timeout, triggers at 0 and 200 ms end at 500 ms.
        handler.removeMessages(MSG_TIMEOUT);
        handler.sendMessageDelayed(handler.obtainMessage(MSG_TIMEOUT), doubleTapTimeout);
    }

    protected abstract void onStart();

    protected abstract void onEnd();

    protected abstract void onUpdate(int unit);

    protected abstract void onCancel();
}
