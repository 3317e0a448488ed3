/*
 * Calls a listener when every named step has been marked, either directly or after a delay through
 * a Handler. A Builder collects trimmed step names as unmarked entries and requires a listener and
 * at least one step; the tracker then shares that map, setting entries TRUE and rescanning it
 * after each mark. cancel stops further notifications and drops pending delayed marks.
 */
package com.garlavo.etn.support;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * this class will callback onAllMarked only when all steps are marked as completed.
 */

public class StepTracker {
    private static final int MSG_MARK = 1;

    private final Map<String, Boolean> steps;
    private final boolean strict;
    private final StepsMarkedListener listener;
    /**
     * Set only by cancel; completing the steps does not set it, so each mark made after all are
     * TRUE calls onAllMarked again.
     */
    private boolean finished;
    private Handler handler;

    private StepTracker(Builder builder) {
        steps = builder.steps;
        strict = builder.strict;
        listener = builder.listener;
    }

    public StepTracker markStep(String step) throws IllegalArgumentException {
        checkStep(step);

        steps.put(step.trim(), Boolean.TRUE);
        checkCompleted();
        return this;
    }

    public StepTracker markStepDelayed(String step, long delay) {
        checkStep(step);

        if (handler == null) {
            // Created on the first delayed mark; Handler(Callback) binds to the calling thread's
            // Looper, so that thread must have one and the marks run on it.
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    boolean handled = false;
                    switch (msg.what) {
                        case MSG_MARK:
                            steps.put((String) msg.obj, Boolean.TRUE);
                            checkCompleted();
                            handled = true;
                            break;
                    }

                    return handled;
                }
            });
        }

        Message msg = handler.obtainMessage(MSG_MARK, step.trim());
        // A zero or negative delay still goes through the message queue, so the mark lands after
        // this call returns.
        if (delay <= 0) {
            handler.sendMessage(msg);
        } else {
            handler.sendMessageDelayed(msg, delay);
        }
        return this;
    }

    public void cancel() {
        finished = true;
        if (handler != null) {
            handler.removeMessages(MSG_MARK);
        }
    }

    private void checkStep(String step) throws IllegalArgumentException {
        if (step == null || step.trim().length() == 0) {
            throw new IllegalArgumentException("Step is empty.");
        }

        step = step.trim();
        // In strict mode, the builder default, an unknown name throws; otherwise the caller simply
        // adds it as a new TRUE entry.
        if (strict && !steps.containsKey(step)) {
            throw new IllegalArgumentException("No such step: " + step);
        }
    }

    private void checkCompleted() {
        if (finished) {
            return;
        }

        // Example: steps a and b; marking a leaves b null, so the loop returns early; marking " b
        // " stores b, every value is TRUE and the listener runs.
        for (Map.Entry<String, Boolean> entry : steps.entrySet()) {
            Boolean marked = entry.getValue();
            if (marked == null || !marked) {
                return;
            }
        }

        listener.onAllMarked();
    }

    public interface StepsMarkedListener {
        void onAllMarked();
    }

    public static class Builder {
        final Map<String, Boolean> steps = new HashMap<>();
        boolean strict = true;
        StepsMarkedListener listener;

        public Builder setStrict(boolean strict) {
            this.strict = strict;
            return this;
        }

        public Builder setListener(StepsMarkedListener listener) throws NullPointerException {
            this.listener = listener;
            return this;
        }

        public Builder addStep(String step) throws NullPointerException {
            if (step == null || step.trim().length() == 0) {
                throw new NullPointerException("Step is empty.");
            }

            // null marks the step as pending; adding the same name twice keeps one entry and
            // resets it to pending.
            steps.put(step.trim(), null);
            return this;
        }

        public StepTracker build() throws IllegalStateException {
            if (listener == null) {
                throw new IllegalStateException("OnStepsMarkedListener has not been set.");
            }
            if (steps.isEmpty()) {
                throw new IllegalStateException("No steps added.");
            }
            return new StepTracker(this);
        }
    }
}
