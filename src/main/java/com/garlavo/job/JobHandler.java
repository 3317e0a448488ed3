/*
 * Carries job lifecycle events to another thread: postEvent queues a type and job, and
 * dispatchEvent later maps MSG_START, MSG_FINISH and MSG_CANCEL to the job's dispatch methods.
 * AndroidJobHandler queues them as messages on a main-looper Handler that is created on the first
 * post, so every job callback it delivers runs on the main thread.
 */
package com.garlavo.job;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class JobHandler {

    public static final int MSG_START = 1;
    public static final int MSG_FINISH = 2;
    public static final int MSG_CANCEL = 3;

    /**
     * Returns false for unknown types and when onStart is interrupted. In the interrupted case the
     * latch is not released, so the waiting caller blocks until finishJob or an interrupt.
     */
    protected static boolean dispatchEvent(int msgType, Job job) {
        boolean valid = false;
        switch (msgType) {
            case MSG_START:
                try {
                    job.dispatchStart();
                    valid = true;
                } catch (InterruptedException ignored) {
                }
                break;
            case MSG_FINISH:
                job.dispatchFinish();
                valid = true;
                break;
            case MSG_CANCEL:
                job.dispatchCancel();
                valid = true;
                break;
        }
        return valid;
    }

    protected abstract void postEvent(int msgType, Job job);

    protected abstract void cancelEvent(int msgType);

    public static final class AndroidJobHandler extends JobHandler implements Handler.Callback {

        private Handler handler;

        public AndroidJobHandler() {
        }

        @Override
        public void postEvent(int msgType, Job job) {
            final Handler handler = getHandler(true);
            handler.sendMessage(handler.obtainMessage(msgType, job));
        }

        @Override
        public void cancelEvent(int msgType) {
            // Passes false so a cancel before any post creates no Handler, since nothing can be
            // queued yet.
            final Handler handler = getHandler(false);
            if (handler != null) {
                handler.removeMessages(msgType);
            }
        }

        @Override
        public boolean handleMessage(Message message) {
            boolean valid = false;
            if (message.obj instanceof Job) {
                valid = dispatchEvent(message.what, (Job) message.obj);
            }
            return valid;
        }

        /**
         * Synchronized so concurrent first posts share one Handler.
         */
        private synchronized Handler getHandler(boolean createIfNecessary) {
            Handler handler = this.handler;
            if (createIfNecessary && handler == null) {
                handler = new Handler(Looper.getMainLooper(), this);
                this.handler = handler;
            }
            return handler;
        }
    }
}
