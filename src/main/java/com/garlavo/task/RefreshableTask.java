package com.garlavo.task;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import com.garlavo.common.error.LegacyException;
import com.garlavo.common.parser.error.ParseException2;

import java.util.HashSet;
import java.util.concurrent.Executor;

public abstract class RefreshableTask<Result> {

    /**
     * Minimum delay, in milliseconds, between checks while the context is paused.
     */
    private static final int MIN_WAITING_DELAY = 100;
    private static TaskExecutor IMPL;
    private final TaskContext taskContext;
    private Executor mExecutor;
    private BackgroundTask mCurrentTask;
    private RefreshRunnable mRefreshRunnable;

    /**
     * Creates a new refreshable task.
     *
     * @param taskContext the shared task context
     */
    public RefreshableTask(TaskContext taskContext) {
        this.taskContext = taskContext;
    }

    /**
     * Overrides the default executor.
     *
     * @param executor the executor to set
     */
    public void setExecutor(Executor executor) {
        mExecutor = executor;
    }

    /**
     * Checks whether the current task is running.
     *
     * @return <code>true</code> when the task is running, <code>false</code> else.
     */
    public boolean isTaskRunning() {
        // Only RUNNING counts. A PENDING or FINISHED task reports false.
        return mCurrentTask != null && mCurrentTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    /**
     * Execute the refreshable.
     *
     * @see AsyncTask#execute(Object...)
     */
    public void execute() {
        // Cancels any refresh cycle and leaves this task with no refresh runnable, so the result
        // is delivered once and never rescheduled.
        destroy();
        executeTask(false);
    }

    /**
     * Executes the task and refreshes it after the specified period of time.
     *
     * @param delayMillis the delay in milliseconds
     * @see android.os.Handler#postDelayed(java.lang.Runnable, long)
     */
    public void refresh(long delayMillis) {
        refresh(delayMillis, false);
    }

    /**
     * Executes the task and refreshes it after the specified period of time.
     *
     * @param delayMillis            the delay in milliseconds
     * @param backgroundRefreshable the flag that determines whether the refresh could be run in the background
     * @see android.os.Handler#postDelayed(java.lang.Runnable, long)
     */
    public void refresh(long delayMillis, boolean backgroundRefreshable) {
        refresh(delayMillis, backgroundRefreshable, true);
    }

    /**
     * Cancel the refreshing and clears all refreshing references. Guarantees that {@link #onPostExecute(Object,
     * boolean)}
     * wouldn't be invoked after this method, until {@link #execute()} or {@link #refresh(long, boolean)} is called.
     */
    public void destroy() {
        destroy(true);
    }

    /**
     * Invoked on the UI thread before the background task starts. Decides whether the background task should be
     * executed.
     *
     * @param fromRefresh flag that indicates whether the task is started from the refresh
     * @return <code>true</code> when the background task should start
     */
    protected abstract boolean onPreExecute(boolean fromRefresh);

    /**
     * Override to process the task in a non-UI thread. Invoked on the background thread
     * immediately after {@link #onPreExecute(boolean)} finishes executing. This step is used to perform background
     * computation that can take a long time. The result of the computation will be returned by this step and will
     * be passed back to the {@link #onPostExecute(Object, boolean)} method.
     *
     * @return the result of computation in generic type
     * @see #execute()
     * @see #onPreExecute(boolean)
     * @see #onPostExecute(Object, boolean)
     * @see AsyncTask#doInBackground(Object[])
     */
    protected abstract Result doInBackground() throws LegacyException, ParseException2;

    /**
     * @param result the result of the background task's execution
     */
    protected boolean refreshable(Result result, TaskError error) {
        return false;
    }

    /**
     * Checks whether the result is valid. If it is not valid, an error will be posted to the {@link #onError(TaskError,
     * boolean)} event. Otherwise the {@link #onPostExecute(Object, boolean)} event will be triggered.
     *
     * @param result the result to validate.
     * @return <code>true</code> when the result is valid, <code>false</code> when it's invalid.
     */
    protected boolean validate(Result result) {
        return true;
    }

    /**
     * Invoked on the UI thread after the background task processing finished.
     *
     * @param result   the result of the background task's execution
     * @param fromRefresh flag that indicates whether the task is started from the refresh
     * @see #onPreExecute(boolean)
     */
    protected abstract void onPostExecute(Result result, final boolean fromRefresh);

    /**
     * If the refresh is not cancelled, invoked when an error occurs: the background computation failed, returned
     * <code>null</code>, or returned a value that is not valid (see {@link #validate(Object)}).
     *
     * @param error the error from task
     */
    protected abstract void onError(TaskError error, final boolean fromRefresh);

    // while waiting for the context to resume, the delay is at least MIN_WAITING_DELAY
    protected long delayMillis(final long delayMillis, final boolean returnImmediately) {
        // While paused the delay is raised to at least 100 ms: 30 becomes 100, 5000 stays 5000.
        // Scheduled refreshes use the delay as given.
        if (returnImmediately) {
            return Math.max(delayMillis, MIN_WAITING_DELAY);
        } else {
            return delayMillis;
        }
    }

    /**
     * Executes the task and refreshes it after the specified period of time.
     *
     * @param delayMillis            the delay in milliseconds
     * @param backgroundRefreshable the flag that determines whether the refresh could be run in the background
     * @param destroy                the flag that determines whether the task should be destroyed before it's made
     *                               active
     * @see android.os.Handler#postDelayed(java.lang.Runnable, long)
     */
    protected void refresh(long delayMillis, boolean backgroundRefreshable, boolean destroy) {

        // Destroy runs before the argument check, so a negative delay still cancels the current
        // cycle before throwing.
        if (destroy) {
            // cancel the current refreshing
            destroy();
        }

        if (delayMillis < 0) {
            throw new IllegalArgumentException("Error delayMillis.");
        }

        // new Handler() binds to the calling thread's looper, so the first refresh on a context
        // must come from a looper thread. The Handler is shared by all tasks of the context.
        if (taskContext.handler == null) {
            taskContext.handler = new Handler();
        }

        if (taskContext.activeTasks == null) {
            taskContext.activeTasks = new HashSet<RefreshableTask<?>>();
        }

        // Registered so destroyAll can stop it. The set ignores a repeated add.
        taskContext.activeTasks.add(this);

        // The runnable is not posted yet. The first run is immediate, and each later one is posted
        // from deliverResult only when refreshable returns true.
        mRefreshRunnable = new RefreshRunnable(delayMillis, backgroundRefreshable);
        executeTask(false);
    }

    /**
     * destroyAll passes false because it is iterating activeTasks, and removing from the set there
     * would throw ConcurrentModificationException.
     */
    void destroy(boolean removeFromSet) {

        if (mRefreshRunnable != null) {
            mRefreshRunnable.cancelRefresh();
            mRefreshRunnable = null;
        }

        if (mCurrentTask != null) {
            if (mCurrentTask.getStatus() != AsyncTask.Status.FINISHED) {
                // After cancel, AsyncTask skips onPostExecute, so deliverResult is never called
                // for this task.
                mCurrentTask.cancel(true);
            }
            mCurrentTask = null;
        }

        if (removeFromSet && taskContext.activeTasks != null) {
            taskContext.activeTasks.remove(this);
        }

    }

    protected void executeTask(boolean fromRefresh) {
        // Arguments are evaluated before execute2, so mCurrentTask is set before onPreExecute
        // runs. Its destroy can then cancel this very task.
        IMPL.execute2(mCurrentTask = new BackgroundTask(fromRefresh), mExecutor);
    }

    private class BackgroundTask extends AsyncTask<Void, Void, TaskResult<Result>> {

        /** The flag that determines whether the task is fired by the refresh. */
        private boolean fromRefresh;

        @Override
        protected TaskResult<Result> doInBackground(final Void... params) {
            return computeResult(params);
        }

        @Override
        protected void onPostExecute(final TaskResult<Result> result) {
            deliverResult(result);
        }

        private BackgroundTask(final boolean fromRefresh) {
            this.fromRefresh = fromRefresh;
        }

        @Override
        protected void onPreExecute() {
            // A destroyed context or a false from onPreExecute ends the whole cycle: the task is
            // cancelled, the refresh is dropped and the task leaves the active set.
            if (taskContext.destroyed || !RefreshableTask.this.onPreExecute(fromRefresh)) {
                destroy();
            }
        }

        protected TaskResult<Result> computeResult(final Void... params) {
            TaskResult<Result> result;

            try {
                final Result value = RefreshableTask.this.doInBackground();
                // A null value and an invalid value both become DATA_NOT_FOUND. A TaskResult with
                // a null value is treated as an error when delivered.
                if (value == null || !validate(value)) {
                    result = new TaskResult<Result>(TaskError.DATA_NOT_FOUND);
                } else {
                    result = new TaskResult<Result>(value);
                }
            } catch (LegacyException e) {
                result = new TaskResult<Result>(TaskError.CONNECTION_ERROR);
            } catch (ParseException2 e) {
                result = new TaskResult<Result>(TaskError.DATA_PARSE_ERROR);
            }

            return result;
        }

        protected void deliverResult(final TaskResult<Result> result) {

            // After destroyAll, no callback fires and the cycle is torn down.
            if (!taskContext.destroyed) {

                if (result.value != null) {
                    RefreshableTask.this.onPostExecute(result.value, fromRefresh);
                } else {
                    RefreshableTask.this.onError(result.error, fromRefresh);
                }

                // A callback that started or destroyed the task owns the new state; leave it intact.
                if (mCurrentTask != this) {
                    return;
                }

                // The next run is posted with the full delay. Returning here keeps the task
                // registered in the context.
                if (mRefreshRunnable != null && RefreshableTask.this.refreshable(result.value, result.error)) {
                    mRefreshRunnable.postRefresh(false);
                    return;
                }
            }

            // destroy the refresh ASAP
            destroy();
        }

    }

    /**
     * Its identity marks the live cycle. Any runnable other than mRefreshRunnable is stale.
     */
    private class RefreshRunnable implements Runnable {

        private final long delayMillis;
        private final boolean backgroundRefreshable;

        private RefreshRunnable(final long delayMillis, final boolean backgroundRefreshable) {
            this.delayMillis = delayMillis;
            this.backgroundRefreshable = backgroundRefreshable;
        }

        private void postRefresh(boolean returnImmediately) {
            if (taskContext.handler != null) {
                final long delayMillis = RefreshableTask.this.delayMillis(this.delayMillis, returnImmediately);
                taskContext.handler.postDelayed(this, delayMillis);
            }
        }

        private void cancelRefresh() {
            if (taskContext.handler != null) {
                taskContext.handler.removeCallbacks(this);
            }
        }

        @Override
        public void run() {
            // A stale or orphaned runnable removes its own pending posts and does nothing else.
            if (taskContext.destroyed || mRefreshRunnable != this) {
                cancelRefresh();
            } else {
                // While paused and not allowed in the background, this polls every max(delay, 100)
                // ms and runs once the context resumes.
                if (backgroundRefreshable || !taskContext.paused) {
                    executeTask(true);
                } else {
                    postRefresh(true);
                }
            }
        }

    }

    private interface TaskExecutor {

        void execute2(AsyncTask<Void, Void, ?> task, Executor executor);

    }

    @TargetApi(11)
    private static class ExecuteOnExecutorImpl implements TaskExecutor {

        @TargetApi(11)
        @Override
        public void execute2(final AsyncTask<Void, Void, ?> task, final Executor executor) {
            // Without an explicit executor, AsyncTask.THREAD_POOL_EXECUTOR is used, so tasks run
            // in parallel rather than on the serial default.
            task.executeOnExecutor(executor == null ? AsyncTask.THREAD_POOL_EXECUTOR : executor, (Void) null);
        }

    }

    private static class LegacyExecutorImpl implements TaskExecutor {

        @Override
        public void execute2(AsyncTask<Void, Void, ?> task, final Executor executor) {
            // Below API 11 the supplied executor is ignored.
            task.execute((Void) null);
        }

    }

    static {

        if (Build.VERSION.SDK_INT >= 11) {
            IMPL = new ExecuteOnExecutorImpl();
        } else {
            IMPL = new LegacyExecutorImpl();
        }

    }

}
