/*
 * Runs the app's launch sequence off the main thread and repeats it on a timer while the UI is
 * visible. startLaunch and stopLaunch run only on the main thread; they track requested mode bits
 * and create or destroy a single LaunchTask. The task fetches and resolves configuration,
 * localization, the menu and a geo check through RequestJobs, applies them through handler jobs
 * and hands a result code to finishLaunch. finishLaunch clears the mode, starts StartupManager on
 * result 0, updates the refresh interval from configuration and schedules refreshRunnable, which
 * either relaunches or marks a launch as pending for the next UI start.
 */
package com.garlavo.app.core.application.managers;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.garlavo.app.core.network.ConfigRequest;
import com.garlavo.app.core.network.GeoCheckRequest;
import com.garlavo.app.core.network.MenuRequest;
import com.garlavo.app.core.network.ResourceRequest;
import com.garlavo.app.core.network.SettingsRequest;
import com.garlavo.common.net.NetworkClient;
import com.garlavo.engine.application.ApplicationManager;
import com.garlavo.engine.application.config.ConfigTree;
import com.garlavo.engine.application.config.Menu2;
import com.garlavo.engine.application.configuration.ConfigurationManager;
import com.garlavo.engine.application.configuration.StartupManager;
import com.garlavo.engine.application.lifecycle.ActivityLifecycleCompat;
import com.garlavo.task.TaskError;
import com.garlavo.job.Job;
import com.garlavo.job.JobCanceledException;
import com.garlavo.job.JobExecutor;
import com.garlavo.util.UserAgentHelper;
import com.garlavo.util.ValueParser;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LaunchManager extends ApplicationManager
{
    public static final int LAUNCH_NONE = -1;

    public static final int LAUNCH_CONFIG = 0;

    public static final int LAUNCH_MENU = 1;

    /**
     * Lower bound for a configured refresh interval: 60 seconds.
     */
    private static final long MIN_CONFIG_INTERVAL = Long.parseLong("60000");

    /**
     * Refresh interval used until configuration supplies one: 30 minutes.
     */
    private static final long DEFAULT_CONFIG_INTERVAL = Long.parseLong("1800000");

    private long configIntervalMs = DEFAULT_CONFIG_INTERVAL;

    /**
     * At most one LaunchTask exists at a time; it is created and cleared only on the main thread
     * by startLaunch and stopLaunch.
     */
    private LaunchTask task;

    private final Object lock = new Object();

    private long lastLaunchTime;

    /**
     * Set while the application UI is started; refreshRunnable checks it to choose between
     * launching now and deferring.
     */
    private boolean uiStarted;

    /**
     * Records a refresh that came due while the UI was not started, so the next UI start launches
     * at once.
     */
    private boolean pendingSoftBoot;

    private Logger logger = LoggerFactory.getLogger("LaunchManager");

    /**
     * Starts a timed relaunch when the UI comes back and stops launching when it goes away.
     */
    private final ActivityLifecycleCompat.ActivityLifecycleAdapter uiCallbacks = new ActivityLifecycleCompat.ActivityLifecycleAdapter()
    {
        @Override
        public void onApplicationUIStarted(Activity activity)
        {
            uiStarted = true;
            // Timed relaunches happen only once StartupManager reports started, which finishLaunch
            // brings about on result 0.
            if (StartupManager.getInstance().isStarted())
            {
                boolean startLaunch = pendingSoftBoot;

                if (!startLaunch)
                {
                    // Example: with the last launch at uptime 1000 ms and the default interval of
                    // 1800000 ms, a UI start at uptime 1801000 gives an offset of 1800000 and
                    // launches.
                    long offset = SystemClock.uptimeMillis() - lastLaunchTime;
                    if (configIntervalMs > -1)
                    {
                        if (offset >= configIntervalMs)
                        {
                            startLaunch = true;
                        }
                    }
                }

                if (startLaunch)
                {
                    startLaunch(2);
                }
            }
        }

        @Override
        public void onApplicationUIDestroyed(Activity activity)
        {
            uiStarted = false;
            // Clears mode bits 1 and 2; when no bit remains the running task is destroyed, and the
            // scheduled refresh is cancelled in every case.
            stopLaunch(3);
        }
    };

    /**
     * Posted by finishLaunch to fire configIntervalMs after a launch ends. While the UI is down it
     * defers by setting pendingSoftBoot instead of launching.
     */
    private final Runnable refreshRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (uiStarted)
            {
                pendingSoftBoot = false;
                startLaunch(2);
            }
            else
            {
                pendingSoftBoot = true;
            }
        }
    };

    @Override
    protected void onCreate(Application application)
    {
        super.onCreate(application);
        ActivityLifecycleCompat.registerCallback(application, uiCallbacks);
    }

    /**
     * Adds mode bits to the requested launch mode and starts a LaunchTask when none exists. Bit 1
     * forces a fresh start: stopLaunch(0) first clears every bit and destroys any running task.
     * Returns the running task's progress when a task already exists, or LAUNCH_NONE when a new
     * task was just started.
     */
    public int startLaunch(int mode)
            throws IllegalStateException
    {
        // Task and pendingSoftBoot are read and written without locking, so calls from any other
        // thread are rejected.
        if (Thread.currentThread() != Looper.getMainLooper().getThread())
        {
            throw new IllegalStateException("startLaunchApplication can only be called in main thread.");
        }

        logger.debug("LaunchManager::startLaunchApplication({})", mode);

        // Any explicit start consumes a deferred refresh.
        pendingSoftBoot = false;
        if ((mode & 1) != 0)
        {
            stopLaunch(0);
        }

        synchronized (lock)
        {
            launchMode |= mode;
        }

        if (task != null)
        {
            // Progress is written under the progressListeners lock in notifyProgress, so it is
            // read under the same lock.
            synchronized (progressListeners)
            {
                mode = task.getProgress();
            }
        }
        else
        {
            task = new LaunchTask();
            task.execute();
            mode = LAUNCH_NONE;
        }

        return mode;
    }

    public void stopLaunch(int mode)
            throws IllegalStateException
    {
        if (Thread.currentThread() != Looper.getMainLooper().getThread())
        {
            throw new IllegalStateException("stopLaunchApplication can only be called in main thread.");
        }

        logger.debug("LaunchManager::stopLaunchApplication({})", mode);
        synchronized (lock)
        {
            // A mode of 0 clears every bit; any other mode clears only its own bits, e.g.
            // launchMode 3 with mode 2 leaves 1.
            launchMode &= (mode != 0 ? ~mode : 0);
        }

        // Every stop cancels the pending timed refresh, even when other mode bits keep the task
        // alive.
        getHandler().removeCallbacks(refreshRunnable);
        if (getLaunchMode() == 0 && task != null)
        {
            task.destroy();
            task = null;
        }
    }

    private int launchMode;

    public int getLaunchMode()
    {
        synchronized (lock)
        {
            return launchMode;
        }
    }

    /**
     * Supplies the work to run for a launch progress change. It is called from a job that the
     * launch task runs with its JobExecutor.
     */
    public interface ProgressJobFactory
    {
        Job.JobStatus createJob(Job.HandlerJob job, int progress);
    }

    /**
     * Insertion-ordered set whose monitor guards both its membership and the task's progress.
     */
    private final Set<ProgressJobFactory> progressListeners = new LinkedHashSet<ProgressJobFactory>();

    /**
     * Records the progress on the task and runs a ProgressJob for every registered
     * ProgressJobFactory.
     *
     * @param task     a LaunchTask
     * @param executor the JobExecutor that runs the jobs
     * @param progress any one of {@link #LAUNCH_CONFIG} and {@link #LAUNCH_MENU}
     * @return true if no job was run or at least one of the jobs has the result -1
     * @throws JobCanceledException the JobExecutor is canceled
     */
    private boolean notifyProgress(LaunchTask task, JobExecutor executor, int progress) throws JobCanceledException
    {
        logger.debug("LaunchManger::notifyLaunchProgressChanged({})", progress);
        boolean executed = false;
        boolean ok = false;
        Object[] listeners = null;
        // Taking a snapshot lets factories be added or removed while the jobs run; each job
        // rechecks membership before it calls its factory.
        synchronized (progressListeners)
        {
            if (progressListeners.size() > 0)
            {
                listeners = progressListeners.toArray();
            }

            task.setProgress(progress);
        }

        if (listeners != null)
        {
            ProgressJob job;
            for (Object listener : listeners)
            {
                job = new ProgressJob(progressListeners, progress);
                job.setListener((ProgressJobFactory) listener);
                executor.runWithHandler(job);
                executed = true;
                ok = ok || (job.getJobResult() == -1);
            }
        }

        return !executed || ok;
    }

    /**
     * Wraps one ProgressJobFactory so it runs as a handler job; the factory receives the job
     * itself, and the status it returns becomes the job's status.
     */
    private static class ProgressJob extends ListenerJob
    {
        private final int progress;

        public ProgressJob(Set<ProgressJobFactory> listeners, int progress)
        {
            super(listeners);
            this.progress = progress;
        }

        protected Job.JobStatus invokeListener(ProgressJobFactory listener)
        {
            return listener.createJob(this, progress);
        }

        @Override
        protected Job.JobStatus dispatch(Object listener)
        {
            return invokeListener((ProgressJobFactory) listener);
        }
    }

    private final Set<LaunchListener> completeListeners = new LinkedHashSet<LaunchListener>();

    public interface LaunchListener
    {
        void onLaunchCompleted(int result);
    }

    /**
     * Background part of a launch: doInBackground runs on the task's JobExecutor, and its Integer
     * result reaches finishLaunch through onPostExecute, while an error reaches finishLaunch with
     * result 1.
     */
    private class LaunchTask extends ApplicationManager.ManagerTask
    {
        /**
         * Starts at 0, the value of LAUNCH_CONFIG, until notifyProgress sets it.
         */
        private int launchProgress;

        private LaunchTask()
        {
            super();
        }

        @Override
        protected Object doInBackground(JobExecutor jobExecutor) throws JobCanceledException
        {
            return runLaunch(jobExecutor);
        }

        /**
         * Returns 0 when configuration, menu and contents were all applied; 1 when the
         * configuration or menu request or a handler job fails; 2 when progress jobs ran for
         * LAUNCH_CONFIG and none of them ended with -1; 3 when the geo check succeeded and
         * returned true.
         */
        protected Integer runLaunch(JobExecutor executor) throws JobCanceledException
        {
            Integer result;

            ConfigurationManager.FeedResolver redirect = new ConfigurationManager.FeedResolver(
                    ConfigurationManager.ConfigurationAccess.resolveKey("dynamic_configuration_feed"));
            redirect.setDeviceId(UserAgentHelper.getDeviceId(getApplication()));
            redirect.setVersionName(UserAgentHelper.getVersionName(getApplication()));

            // Each pass fetches the feed the resolver currently points to, and the loop ends only
            // when the resolver reports itself resolved after applying what was fetched.
            while (!redirect.isResolved())
            {
                RequestJob<ConfigTree> config = RequestJob.create();

                executor.executeSync(config.setRequest(new ConfigRequest(redirect.getFeed(), config.getFuture())));
                // In these jobs -1 marks success, so any other value ends the launch with 1.
                if (config.getJobResult() != -1)
                {
                    result = 1;
                    return result;
                }

                redirect.setConfiguration(config.getResult());
                redirect.resolve();

                if (redirect.hasTestingsFeed())
                {
                    RequestJob<ConfigTree.Section> testings = RequestJob.create();
                    executor.executeSync(testings.setRequest(new ResourceRequest(redirect.getTestingsFeed(), testings.getFuture())));
                    // A failed testing request does not end the launch; the resolver simply gets
                    // no testing data on this pass.
                    if (testings.getJobResult() == -1)
                    {
                        redirect.setTestings(testings.getResult());
                        redirect.resolve();
                    }
                }
            }

            ConfigurationManager.LocalizationProvider provider = null;
            // Localization is optional: with no feed, or when the request fails, provider stays
            // null.
            String feed = redirect.fetchLocalizationFeed();
            if (feed != null)
            {
                RequestJob<ConfigurationManager.LocalizationProvider> localization = RequestJob.create();
                executor.executeSync(localization.setRequest(new SettingsRequest(feed, localization.getFuture())));
                provider = localization.getResult();
            }

            SetConfigurationJob setlocation = new SetConfigurationJob();
            setlocation.configuration = redirect.getConfiguration();
            setlocation.testing = redirect.getTestings();
            setlocation.provider = validProvider(provider);
            // The configuration is applied in a handler job, so ConfigurationManager is changed
            // through the executor's handler rather than on this background thread.
            executor.runWithHandler(setlocation);
            if (setlocation.getJobResult() == -1)
            {
                // Progress jobs get LAUNCH_CONFIG only after the new configuration is in place, so
                // the menu URL read below comes from it.
                if (!notifyProgress(this, executor, LAUNCH_CONFIG))
                {
                    result = Integer.valueOf(2);
                }
                else
                {
                    // The menu and geo requests are submitted together so they run in parallel;
                    // the geo check is awaited first because its answer can end the launch.
                    RequestJob<Menu2> menu = RequestJob.create();
                    executor.submitAsync(menu.setRequest(new MenuRequest(ConfigurationManager.ConfigurationAccess.getUrl("nl.feed.menu"), menu
                            .getFuture())));

                    RequestJob<Boolean> appgeo = RequestJob.create();
                    GeoCheckRequest appgeoRequest = new GeoCheckRequest(appgeo.getFuture());
                    executor.submitAsync(appgeo.setRequest(appgeoRequest));
                    if ((executor.awaitJob(appgeo).getJobResult() == -1) && appgeo.getResult().booleanValue())
                    {
                        result = 3;
                    }
                    else
                    {
                        // The date reported with the geo response becomes ApiManager's server time
                        // before the menu result is examined.
                        ApiManager.getInstance().setDate(appgeoRequest.getCurrentDate());
                        if (executor.awaitJob(menu).getJobResult() != -1)
                        {
                            result = 1;
                        }
                        else
                        {
                            ContentsJob contents = new ContentsJob(getApplication());
                            contents.setMenu(menu.getResult());
                            executor.runWithHandler(contents);
                            // ContentsJob hands the menu to MenuManager, and only its success
                            // gives result 0.
                            result = contents.getJobResult() != -1 ? 1 : 0;
                        }
                    }
                }
            }
            else
            {
                result = 1;
            }

            return result;
        }

        @Override
        protected void onError(TaskError error, boolean parts)
        {
            finishLaunch(1);
        }

        @Override
        protected void onPostExecute(Object result, boolean parts)
        {
            onLaunchResult((Integer) result, parts);
        }

        protected void onLaunchResult(Integer result, boolean parts)
        {
            finishLaunch(result);
        }

        int getProgress()
        {
            return launchProgress;
        }

        void setProgress(int progress)
        {
            launchProgress = progress;
        }

        /**
         * Clears the mode, records success, updates the interval, tells listeners and schedules
         * the next refresh, in that order. The interval is read in seconds: values of 0 or less,
         * including the -1 fallback, keep the current interval, and values up to 60 are raised to
         * 60000 ms, e.g. 30 gives 60000 and 900 gives 900000.
         */
        private void finishLaunch(int result)
        {
            logger.debug("LaunchManger::onLaunchCompleted({})", result);

            // Stopping with 0 clears every bit and destroys this task, so task is null before
            // listeners run and a later startLaunch creates a new one.
            stopLaunch(0);

            if (result == 0)
            {
                lastLaunchTime = SystemClock.uptimeMillis();
                StartupManager.getInstance().start();
            }

            long ms = ValueParser
                    .parseInt(ConfigurationManager.ConfigurationAccess.getStringForKey("nl.service.interval", "config"), -1) * 1000L;

            if (ms > 0)
            {
                if (ms > MIN_CONFIG_INTERVAL)
                {
                    configIntervalMs = ms;
                }
                else
                {
                    configIntervalMs = MIN_CONFIG_INTERVAL;
                }
            }

            for (LaunchListener listener : completeListeners)
            {
                listener.onLaunchCompleted(result);
            }

            if (configIntervalMs > 0)
            {
                // The refresh timer starts counting at the end of each launch, whether it
                // succeeded or not.
                getHandler().postDelayed(refreshRunnable, configIntervalMs);
            }
        }

        // A provider without values is dropped.
        private ConfigurationManager.LocalizationProvider validProvider(ConfigurationManager.LocalizationProvider provider)
        {
            // Null passes through unchanged, so SetConfigurationJob then hands null to
            // setLocalizationProvider.
            if (provider == null || provider.getProperties() != null && !provider.getProperties().isEmpty())
            {
                return provider;
            }
            else
            {
                return null;
            }
        }
    }

    /**
     * Runs one listener taken from a shared set and skips it if it has left the set since the job
     * was built, which ends the job without setting a result. Before dispatching it sets -1, so a
     * dispatch that never sets a result counts as success.
     */
    abstract static class ListenerJob<Listener> extends Job.HandlerJob
    {
        private Listener listener;

        private final Set<Listener> listeners;

        public ListenerJob(Set<Listener> listeners)
        {
            this.listeners = listeners;
        }

        @Override
        protected Job.JobStatus onStart() throws InterruptedException
        {
            synchronized (listeners)
            {
                if (!listeners.contains(listener))
                {
                    return Job.JobStatus.FINISHED;
                }
            }

            setJobResult(-1);
            return dispatch(listener);
        }

        protected abstract Job.JobStatus dispatch(Listener listener);

        void setListener(Listener listener)
        {
            this.listener = listener;
        }
    }

    /**
     * Maps the outcome of check onto the job result, -1 for true and -2 for false, and always
     * finishes in one step.
     */
    static abstract class BooleanJob extends Job.HandlerJob
    {
        @Override
        protected Job.JobStatus onStart() throws InterruptedException
        {
            setJobResult(check() ? -1 : -2);
            return Job.JobStatus.FINISHED;
        }

        protected abstract boolean check();
    }

    static class SetConfigurationJob extends BooleanJob
    {
        ConfigTree configuration;

        ConfigTree.Section testing;

        ConfigurationManager.LocalizationProvider provider;

        @Override
        protected boolean check()
        {
            // The provider is replaced first, null included; then the configuration and testing
            // data are applied together.
            ConfigurationManager.getInstance().setLocalizationProvider(2, provider);
            ConfigurationManager.getInstance().setConfiguration(configuration, testing);
            return true;
        }
    }

    /**
     * Connects a Volley request to the job system. The request must be built with getFuture as its
     * listener and passed to setRequest before the job starts; onStart then queues it and blocks
     * on the future. A null response counts as failure, just as an exception does.
     */
    static class RequestJob<Result> extends Job.BackgroundJob
    {
        private Request<?> request;

        private Result result;

        private final RequestFuture<Result> future = RequestFuture.newFuture();

        private RequestJob()
        {
        }

        static <E> RequestJob<E> create()
        {
            return new RequestJob<E>();
        }

        RequestJob<Result> setRequest(Request<?> request)
        {
            this.request = request;
            // Linking the request lets cancelling the future also cancel the queued request.
            future.setRequest(request);
            return this;
        }

        Result getResult()
        {
            return result;
        }

        RequestFuture<Result> getFuture()
        {
            return future;
        }

        @Override
        protected Job.JobStatus onStart() throws InterruptedException
        {
            NetworkClient.getRequestQueue().add(request);
            Result result = null;
            try
            {
                // Blocks the job's thread until Volley delivers a response or an error.
                result = future.get();
            }
            catch (InterruptedException | ExecutionException e)
            {
                logFailure(this, e);
            }

            this.result = result;
            setJobResult(result != null ? -1 : -2);
            return Job.JobStatus.FINISHED;
        }

        @Override
        protected void onCancel()
        {
            // Interrupts the waiting get, marks the job as failed and finishes it at once.
            future.cancel(true);
            setJobResult(-2);
            finishJob();
        }

        private static void logFailure(Object creator, Exception e)
        {
            String name = creator.getClass().getSimpleName();
            String key = e.getClass().getSimpleName();

            final Logger logger = LoggerFactory.getLogger("LaunchManager");
            final String msg = "Failed to execute job. Target: " + name + ", Exception: " + key;

            logger.error(msg);
            e.printStackTrace();
        }
    }

    static class ContentsJob extends BooleanJob
    {
        private Context context;

        private Menu2 menu;

        public ContentsJob(Context context)
        {
            this.context = context;
        }

        public void setMenu(Menu2 menu)
        {
            this.menu = menu;
        }

        @Override
        protected boolean check()
        {
            MenuManager.getInstance().setMenu(menu);
            return true;

        }
    }
}
