/*
 * Robolectric tests of RefreshableTask and ExecutorTask that advance the main looper's clock.
 * CountTask records each delivered result or error name in the shared events list, so each test
 * checks the order of callbacks as plain strings. Its outcome field picks the path of a run:
 * "skip" vetoes it in onPreExecute, "parse" throws ParseException2, "null" returns no result, and
 * anything else returns the run count. The idle helper moves the main looper forward by a given
 * time and runs whatever is due by then.
 */
package com.garlavo.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garlavo.common.parser.error.ParseException2;
import com.garlavo.job.Job;
import com.garlavo.job.JobCanceledException;
import com.garlavo.job.JobExecutor;
import com.garlavo.task.async.ExecutorTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RefreshableTaskTest {

    /**
     * JUnit makes a new test instance for each test, so the context and the events list start
     * fresh every time.
     */
    private final TaskContext context = new TaskContext();
    private final List<String> events = new ArrayList<String>();

    /** Counts its runs; outcome "null" or "parse" makes the run fail. */
    class CountTask extends RefreshableTask<Integer> {
        String outcome = "";
        int runs;

        CountTask() {
            super(context);
            // Runnable::run makes doInBackground run inside the call that hands it to the
            // executor, so no worker thread is involved.
            setExecutor(Runnable::run);
        }

        @Override
        protected boolean onPreExecute(boolean fromRefresh) {
            return !"skip".equals(outcome);
        }

        @Override
        protected Integer doInBackground() throws ParseException2 {
            runs++;
            if ("parse".equals(outcome)) {
                throw new ParseException2("bad");
            }
            // The result is the running count, so the n-th run delivers n; the second run, for
            // example, yields 2.
            return "null".equals(outcome) ? null : runs;
        }

        @Override
        protected boolean refreshable(Integer result, TaskError error) {
            // Refreshing is allowed whatever the result or error.
            return true;
        }

        @Override
        protected void onPostExecute(Integer result, boolean fromRefresh) {
            // A result of 2 from a refresh is recorded as "2 refresh"; a first, non-refresh run of
            // 1 is recorded as "1".
            events.add(result + (fromRefresh ? " refresh" : ""));
        }

        @Override
        protected void onError(TaskError error, boolean fromRefresh) {
            events.add(error.name());
        }
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void refreshesOnPeriodUntilContextDestroyed() {
        CountTask task = new CountTask();
        task.refresh(1000);
        // idle(0) runs only what is due now, which yields "1"; the next idle(1000) reaches the
        // first period, which yields "2 refresh".
        idle(0);
        idle(1000);
        assertEquals(Arrays.asList("1", "2 refresh"), events);

        // The expected list gains nothing during the paused period. After resume, one more period
        // adds only "3 refresh", so no catch-up run is expected for the pause.
        context.pause();
        idle(1000);
        context.resume();
        idle(1000);
        assertEquals(Arrays.asList("1", "2 refresh", "3 refresh"), events);

        context.destroyAll();
        // Five periods pass after destroyAll while runs stays at 3, so no run is expected once the
        // context is destroyed.
        idle(5000);
        assertEquals(3, task.runs);
    }

    @Test
    public void executeDeliversOnceAndReportsErrors() {
        CountTask task = new CountTask();
        // Each outcome runs in turn. "" delivers 1, "null" reports DATA_NOT_FOUND and "parse"
        // reports DATA_PARSE_ERROR. "skip" neither runs nor reports anything, which is why runs
        // ends at 3.
        for (String outcome : new String[]{"", "null", "parse", "skip"}) {
            task.outcome = outcome;
            task.execute();
            idle(5000);
        }

        assertEquals(Arrays.asList("1", "DATA_NOT_FOUND", "DATA_PARSE_ERROR"), events);
        assertEquals(3, task.runs);
    }

    @Test
    public void executorTaskRunsJobOnItsExecutor() {
        // A one-element array lets the anonymous task see a flag that is changed after the task is
        // created.
        final boolean[] cancel = new boolean[1];
        ExecutorTask<Integer> task = new ExecutorTask<Integer>(context) {
            @Override
            protected Integer doInBackground(JobExecutor executor) throws JobCanceledException {
                Job.BackgroundJob job = new Job.BackgroundJob() {
                    @Override
                    protected JobStatus onStart() {
                        setJobResult(5);
                        return JobStatus.FINISHED;
                    }
                };
                if (cancel[0]) {
                    throw new JobCanceledException(job);
                }
                // The 5 comes from the job's onStart, through executeSync's returned job.
                return executor.executeSync(job).getJobResult();
            }

            @Override
            protected boolean onPreExecute(boolean fromRefresh) {
                return true;
            }

            @Override
            protected void onPostExecute(Integer result, boolean fromRefresh) {
                events.add(String.valueOf(result));
            }

            @Override
            protected void onError(TaskError error, boolean fromRefresh) {
                events.add(error.name());
            }
        };
        task.setExecutor(Runnable::run);
        task.execute();
        idle(0);
        // On the second execute, JobCanceledException is thrown before the job runs, and the test
        // expects it to be reported as DATA_NOT_FOUND.
        cancel[0] = true;
        task.execute();
        idle(0);

        assertEquals(Arrays.asList("5", "DATA_NOT_FOUND"), events);
    }
}
