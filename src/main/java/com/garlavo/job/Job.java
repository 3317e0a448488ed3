/*
 * Tracks a job's completion with a one-shot latch: prepare creates it, await blocks on it and
 * finishJob releases it, so prepare must run first or the other two throw IllegalStateException.
 * dispatchStart marks the job started and runs onStart. A FINISHED return releases the latch at
 * once, while WAITING leaves that to a later finishJob call. onFinish and onCancel run only after
 * a start.
 */
package com.garlavo.job;

import java.util.concurrent.CountDownLatch;

public abstract class Job {

    public static final int JOB_RESULT_SUCCESS = -1;
    public static final int JOB_RESULT_FAILED = -2;

    private boolean mStarted;
    private volatile CountDownLatch mCountDownLatch;
    /**
     * Stays JOB_RESULT_FAILED until setJobResult is called; volatile so the awaiting thread sees a
     * value set on another thread.
     */
    private volatile int mResult = JOB_RESULT_FAILED;

    /**
     * Package-private, so outside this package only BackgroundJob or HandlerJob can be subclassed.
     */
    Job() {
    }

    public static enum JobStatus {
        FINISHED, WAITING
    }

    public static abstract class BackgroundJob extends Job {
    }

    public static abstract class HandlerJob extends Job {
    }

    protected abstract JobStatus onStart() throws InterruptedException;

    protected void onFinish() {
    }

    protected void onCancel() {
    }

    final void prepare() throws IllegalStateException {
        if (mCountDownLatch != null) {
            throw new IllegalStateException("Cannot prepare job: the job has already been prepared.");
        } else {
            mCountDownLatch = new CountDownLatch(1);
        }
    }

    final void await() throws InterruptedException, IllegalStateException {
        if (mCountDownLatch == null) {
            throw new IllegalStateException("Cannot await job: the job has not been prepared.");
        } else {
            mCountDownLatch.await();
        }
    }

    final void dispatchStart() throws InterruptedException {
        mStarted = true;
        JobStatus status = onStart();
        if (JobStatus.FINISHED == status) {
            finishJob();
        }
    }

    final void dispatchFinish() {
        if (mStarted) {
            onFinish();
        }
    }

    final void dispatchCancel() {
        if (mStarted) {
            onCancel();
        }
    }

    public int getJobResult() {
        return mResult;
    }

    public void setJobResult(int result) {
        mResult = result;
    }

    public final void finishJob() throws IllegalStateException {
        if (mCountDownLatch == null) {
            throw new IllegalStateException("Cannot finish job: the job has not been prepared.");
        } else {
            mCountDownLatch.countDown();
        }
    }
}
