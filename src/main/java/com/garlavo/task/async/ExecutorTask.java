/*
 * Runs a task's background work with a JobExecutor made for that run, which is shut down in the
 * finally block whether the work returns, is canceled or throws. Cancellation is swallowed and
 * yields a null result. doInBackground is final, so subclasses implement only the variant that
 * takes the executor.
 */
package com.garlavo.task.async;

import com.garlavo.common.error.LegacyException;
import com.garlavo.common.parser.error.ParseException2;
import com.garlavo.job.JobCanceledException;
import com.garlavo.job.JobExecutor;
import com.garlavo.job.JobHandler;
import com.garlavo.task.RefreshableTask;
import com.garlavo.task.TaskContext;

public abstract class ExecutorTask<Result> extends RefreshableTask<Result>
{
    public ExecutorTask(TaskContext taskContext)
    {
        super(taskContext);
    }

    @Override
    protected final Result doInBackground() throws LegacyException, ParseException2
    {
        JobExecutor executor = new JobExecutor(new JobHandler.AndroidJobHandler());
        Result value = null;
        try
        {
            value = doInBackground(executor);
        } catch (JobCanceledException ex) {
            // The job is canceled
        }
        finally
        {
            executor.shutdown();
        }
        return value;
    }

    protected abstract Result doInBackground(JobExecutor executor) throws JobCanceledException;
}
