/*
 * Robolectric tests for JobExecutor backed by an Android job handler. They cover synchronous runs
 * on the caller's thread, asynchronous runs on threads named with a "[JOB] " prefix, handler jobs
 * run on the main looper, and shutdown cancelling a job left waiting. Work records each lifecycle
 * callback in a synchronized list and counts down latches on start and on cancel, so tests can
 * wait for work on another thread. In the handler test the blocking call runs on a separate thread
 * while the test thread idles the main looper.
 */
package com.garlavo.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JobExecutorTest {

    private final JobExecutor executor = new JobExecutor(new JobHandler.AndroidJobHandler());

    /**
     * onStart marks success and returns WAITING when built with waiting true, leaving the job
     * unfinished until cancelled; otherwise it returns FINISHED and onFinish follows.
     */
    static class Work extends Job.BackgroundJob {
        /**
         * Synchronized because callbacks may run on a worker thread while the test reads the list.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch canceled = new CountDownLatch(1);
        final boolean waiting;
        /**
         * Volatile so the test thread sees the thread name written by the worker.
         */
        volatile String thread;

        Work(boolean waiting) {
            this.waiting = waiting;
        }

        @Override
        protected JobStatus onStart() {
            thread = Thread.currentThread().getName();
            events.add("start");
            setJobResult(JOB_RESULT_SUCCESS);
            started.countDown();
            return waiting ? JobStatus.WAITING : JobStatus.FINISHED;
        }

        @Override
        protected void onFinish() {
            events.add("finish");
        }

        @Override
        protected void onCancel() {
            events.add("cancel");
            canceled.countDown();
        }
    }

    @Test
    public void runsJobSynchronouslyAndAsynchronously() throws Exception {
        Work sync = executor.executeSync(new Work(false));
        assertEquals(Job.JOB_RESULT_SUCCESS, sync.getJobResult());
        // A synchronous run happens on the calling thread itself.
        assertEquals(Thread.currentThread().getName(), sync.thread);
        assertEquals(Arrays.asList("start", "finish"), sync.events);

        Work async = executor.awaitJob(executor.submitAsync(new Work(false)));
        assertEquals(Job.JOB_RESULT_SUCCESS, async.getJobResult());
        assertTrue(async.thread.startsWith("[JOB] "));

        // Executing an already-run job again is refused with IllegalStateException.
        assertThrows(IllegalStateException.class, () -> executor.executeSync(sync));
    }

    @Test
    public void runsHandlerJobOnMainThread() throws Exception {
        // seen[0] records whether onStart ran on the main looper; seen[1] records whether onFinish
        // ran at all.
        final boolean[] seen = new boolean[2];
        final Job.HandlerJob job = new Job.HandlerJob() {
            @Override
            protected JobStatus onStart() {
                seen[0] = Looper.myLooper() == Looper.getMainLooper();
                setJobResult(7);
                return JobStatus.FINISHED;
            }

            @Override
            protected void onFinish() {
                seen[1] = true;
            }
        };
        // runWithHandler blocks until the job is done. It is called from its own thread because
        // the test thread must keep idling the main looper for the job to run there.
        Thread caller = new Thread(() -> {
            try {
                executor.runWithHandler(job);
            } catch (JobCanceledException ignored) {
            }
        });
        caller.start();
        // For up to 5 seconds, each round runs the work posted to the main looper, then waits up
        // to 10 ms for the caller to end.
        long deadline = System.currentTimeMillis() + 5000;
        while (caller.isAlive() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            caller.join(10);
        }
        // A final idle runs anything posted just before the caller ended.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(caller.isAlive());
        assertEquals(7, job.getJobResult());
        assertTrue(seen[0]);
        assertTrue(seen[1]);
    }

    @Test
    public void shutdownCancelsWaitingJob() throws Exception {
        Work job = executor.submitAsync(new Work(true));
        // Waits until the worker has reached onStart, so shutdown finds the job waiting rather
        // than still queued.
        assertTrue(job.started.await(5, TimeUnit.SECONDS));

        executor.shutdown();

        assertTrue(job.canceled.await(5, TimeUnit.SECONDS));
        // Cancel replaces finish: onFinish never ran for the waiting job.
        assertEquals(Arrays.asList("start", "cancel"), job.events);
        assertThrows(JobCanceledException.class, () -> executor.awaitJob(job));
        // After shutdown even a new synchronous job is refused.
        assertThrows(JobCanceledException.class, () -> executor.executeSync(new Work(false)));
    }
}
