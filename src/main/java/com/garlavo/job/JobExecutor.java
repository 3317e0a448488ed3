/*
 * Runs jobs three ways: submitAsync hands a background job to a lazily built thread pool,
 * executeSync runs one on the calling thread, and runWithHandler posts a handler job's start
 * through the JobHandler and blocks until it finishes. Each path prepares the job, waits on its
 * latch, then dispatches finish if the wait returned or cancel if it threw. Once shutdown clears
 * accepting, new submissions and waits fail with JobCanceledException.
 */
package com.garlavo.job;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class JobExecutor {

    private final JobHandler eventHandler;
    private ExecutorService executorService;
    /**
     * Callers blocked in runWithHandler, which shutdown interrupts; every access synchronizes on
     * the set itself.
     */
    private final Set<Thread> handlerWaiters = new HashSet<>();
    private boolean accepting = true;

    public JobExecutor(JobHandler handler) {
        eventHandler = handler;
    }

    /**
     * START is posted before the caller registers and waits, and the caller is deregistered
     * whether the wait returns or throws. Finish or cancel is posted as an event rather than
     * called here. If the wait throws, CANCEL goes out, but onCancel runs only if START was
     * dispatched.
     */
    static void runHandlerJob(JobExecutor executor, Job.HandlerJob job, JobHandler handler) throws JobCanceledException {
        boolean active = false;
        try {
            handler.postEvent(JobHandler.MSG_START, job);
            synchronized (executor.handlerWaiters) {
                executor.handlerWaiters.add(Thread.currentThread());
            }
            try {
                executor.awaitJob(job);
            } finally {
                synchronized (executor.handlerWaiters) {
                    executor.handlerWaiters.remove(Thread.currentThread());
                }
            }
            active = true;
        } finally {
            if (active) {
                handler.postEvent(JobHandler.MSG_FINISH, job);
            } else {
                handler.postEvent(JobHandler.MSG_CANCEL, job);
            }
        }
    }

    /**
     * Start, wait and finish or cancel all run on the calling thread. An interrupt in onStart
     * becomes JobCanceledException; dispatchStart has already set the started flag, so the finally
     * block still reaches onCancel.
     */
    static void runBackgroundJob(JobExecutor executor, Job.BackgroundJob job) throws JobCanceledException {
        boolean active = false;
        try {
            try {
                job.dispatchStart();
            } catch (InterruptedException e) {
                throw new JobCanceledException(job, e);
            }
            executor.awaitJob(job);
            active = true;
        } finally {
            if (active) {
                job.dispatchFinish();
            } else {
                job.dispatchCancel();
            }
        }
    }

    /**
     * Returns once the job is queued; pass the returned job to awaitJob to block until it
     * finishes.
     */
    public <T extends Job.BackgroundJob> T submitAsync(T job) throws JobCanceledException, IllegalStateException {
        prepareJob(job);
        getExecutorService().submit(new JobRunnable(this, job));
        return job;
    }

    /**
     * Blocks until the job finishes, so it must not run on the thread that delivers the handler's
     * events, or START could never be dispatched.
     */
    public <T extends Job.HandlerJob> T runWithHandler(T job) throws JobCanceledException, IllegalStateException {
        prepareJob(job);
        runHandlerJob(this, job, eventHandler);
        return job;
    }

    public <T extends Job.BackgroundJob> T executeSync(T job) throws JobCanceledException, IllegalStateException {
        prepareJob(job);
        runBackgroundJob(this, job);
        return job;
    }

    public <T extends Job> T awaitJob(T job) throws JobCanceledException, IllegalStateException {
        ensureAccepting(job);
        try {
            job.await();
            return job;
        } catch (InterruptedException e) {
            throw new JobCanceledException(job, e);
        }
    }

    /**
     * Pending MSG_START events are dropped, callers waiting for their start are interrupted, and
     * shutdownNow interrupts pool threads. Their await then fails and their jobs get onCancel.
     */
    public void shutdown() {
        accepting = false;
        eventHandler.cancelEvent(JobHandler.MSG_START);
        synchronized (handlerWaiters) {
            for (Thread waiter : handlerWaiters) {
                waiter.interrupt();
            }
        }
        if (executorService != null) {
            executorService.shutdownNow();
        }
    }

    /**
     * The pool is built on the first submitAsync, so the other run paths never create threads.
     */
    private ExecutorService getExecutorService() {
        ExecutorService executorService = this.executorService;
        if (executorService == null) {
            executorService = Executors.newCachedThreadPool(new JobThreadFactory());
            this.executorService = executorService;
        }
        return executorService;
    }

    private void prepareJob(Job job) throws JobCanceledException {
        ensureAccepting(job);
        job.prepare();
    }

    private void ensureAccepting(Job job) throws JobCanceledException {
        if (!accepting) {
            throw new JobCanceledException(job);
        }
    }

    private static final class JobRunnable implements Runnable {

        private final JobExecutor executor;
        private final Job.BackgroundJob job;

        JobRunnable(JobExecutor executor, Job.BackgroundJob job) {
            this.executor = executor;
            this.job = job;
        }

        /**
         * No caller on the pool thread can receive the exception, and cancel has already been
         * dispatched.
         */
        public void run() {
            try {
                runBackgroundJob(executor, job);
            } catch (JobCanceledException ignored) {
            }
        }
    }

    private static final class JobThreadFactory implements ThreadFactory {

        private final ThreadFactory defaultFactory;

        JobThreadFactory() {
            defaultFactory = Executors.defaultThreadFactory();
        }

        public Thread newThread(Runnable runnable) {
            final Thread result = defaultFactory.newThread(runnable);
            // Prefixes the default name, e.g. pool-1-thread-2 becomes [JOB] pool-1-thread-2.
            result.setName("[JOB] " + result.getName());
            return result;
        }
    }
}
