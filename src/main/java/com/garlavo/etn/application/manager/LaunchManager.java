/*
 * Runs the app's launch sequence as a background task and reports its progress and outcome to
 * main-thread listeners. Launch modes are bit flags ORed into a shared mask; the task is created
 * on the first start call and destroyed once the mask drops to zero. The task resolves the remote
 * configuration, installs it through a handler job, notifies progress listeners, and then loads
 * account, live-event and package data in that order. It applies that data through a second
 * handler job before completion listeners run. Activity lifecycle callbacks start soft launches
 * when the UI returns, and stop the splash and soft modes when the UI is destroyed.
 */
package com.garlavo.etn.application.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.garlavo.android.tracking.core.NLTracking;
import com.garlavo.app.core.network.ResourceRequest;
import com.garlavo.app.core.network.NLSRequest;
import com.garlavo.app.core.network.SettingsRequest;
import com.garlavo.app.core.request.ProgramRequester;
import com.garlavo.common.net.NetworkClient;
import com.garlavo.engine.application.ApplicationManager;
import com.garlavo.engine.application.config.ConfigTree;
import com.garlavo.engine.application.configuration.ConfigurationManager;
import com.garlavo.engine.application.configuration.StartupManager;
import com.garlavo.engine.application.lifecycle.ActivityLifecycleCompat;
import com.garlavo.etn.bean.PurchasableItems;
import com.garlavo.etn.request.AppconfigRequest;
import com.garlavo.etn.request.DeviceLinkRequest;
import com.garlavo.etn.request.HomeRequest;
import com.garlavo.etn.request.LiveEventsRequest;
import com.garlavo.etn.request.NLServiceRequest;
import com.garlavo.etn.request.PackagesRequest;
import com.garlavo.etn.request.SubscribeRequest;
import com.garlavo.etn.request.listener.UVRequestListener;
import com.garlavo.etn.response.DeviceLinkResponse;
import com.garlavo.etn.response.HomeResponse;
import com.garlavo.etn.response.SubscribeResponse;
import com.garlavo.job.Job;
import com.garlavo.job.JobCanceledException;
import com.garlavo.job.JobExecutor;
import com.garlavo.services.request.CategoryProgramsRequest;
import com.garlavo.services.bean.NLSCategory;
import com.garlavo.services.bean.NLSLiveEvents;
import com.garlavo.services.response.NLSCategoryProgramsResponse;
import com.garlavo.task.TaskError;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manager registered under "lib.manager.launch"; each public start, stop and register method
 * throws IllegalStateException unless called on the main looper's thread.
 */
public class LaunchManager extends ApplicationManager
{
    public static final String TAG = "LaunchManager";

    /**
     * Bit flags combined into mLaunchMode, so several modes can be active at once, e.g.
     * SPLASH|WIDGET = 5.
     */
    public static final int LAUNCH_MODE_SPLASH = 1;
    public static final int LAUNCH_MODE_SOFT = 2;
    public static final int LAUNCH_MODE_WIDGET = 4;

    /**
     * Codes 0, 1 and 2 are the Integer values LaunchTask.doInBackground returns and hands to
     * completion listeners.
     */
    public static final int LAUNCH_RESULT_SUCCESS = 0;
    public static final int LAUNCH_RESULT_FAILED = 1;
    public static final int LAUNCH_RESULT_CANCELED = 2;
    public static final int LAUNCH_RESULT_FAILED_GEO = 3;

    /**
     * Counter used only during class initialisation: IDLE takes -1, CONFIGURATION_LOADED takes 0
     * and COUNT takes 1, so COUNT equals the number of real progress steps.
     */
    private static int sLaunchProgressCounter = -1;
    public static final int LAUNCH_PROGRESS_IDLE = sLaunchProgressCounter;
    public static final int LAUNCH_PROGRESS_CONFIGURATION_LOADED = ++sLaunchProgressCounter;
    public static final int COUNT_LAUNCH_PROGRESSES = ++sLaunchProgressCounter;

    /**
     * Both values are parsed from decimal strings when the class initialises, giving 60000 and
     * 3600000.
     */
    private static final long SOFT_BOOT_MINIMUM_INTERVAL = Long.parseLong("60000");
    private static final long SOFT_BOOT_REFRESH_INTERVAL= Long.parseLong("3600000");

    /**
     * Guards mLaunchMode, because getCurrentLaunchMode is public and has no thread check, unlike
     * the mutators.
     */
    private final Object mLaunchModeLock = new Object();
    private Logger mLogger = LoggerFactory.getLogger(TAG);
    private int mLaunchMode;
    private boolean mApplicationUIStarted;
    /**
     * Stays 0 until notifySplashShown runs, which is what isSplashRequested tests.
     */
    private long mSplashShownTime;
    private long mLaunchCompletedTime;
    /**
     * Set when a posted soft boot fires while no UI is started; the next startLaunchApplication
     * clears it.
     */
    private boolean mSoftBootRequested;
    /**
     * At most one task exists; it is non-null from its first start until the mode mask becomes 0
     * or the task completes.
     */
    private LaunchTask mLaunchTask;

    /**
     * Ties launches to UI visibility: a soft launch runs each time the UI starts after startup has
     * completed once.
     */
    private final ActivityLifecycleCompat.ActivityLifecycleAdapter mApplicationUILifecycleCallbacks
            = new ActivityLifecycleCompat.ActivityLifecycleAdapter()
    {
        @Override
        public void onApplicationUIStarted(Activity activity)
        {
            mApplicationUIStarted = true;
            // Before the first successful launch, StartupManager is not started, so a UI start
            // alone begins no soft launch.
            if (StartupManager.getInstance().isStarted())
            {
                startLaunchApplication(LAUNCH_MODE_SOFT);
                LiveEventsManager.getDefault().onResume();
            }
        }

        @Override
        public void onApplicationUIDestroyed(Activity activity)
        {
            mApplicationUIStarted = false;
            // Clears only bits 1 and 2, so a WIDGET launch survives: mode 7 becomes 7 & ~3 = 4,
            // and the task keeps running.
            stopLaunchApplication(LAUNCH_MODE_SPLASH | LAUNCH_MODE_SOFT);
            ShareDataManager.NLShareData.cleanFBAccountInfo();
        }

        @Override
        public void onApplicationUIStopped(Activity activity) {
            // The session poll is stopped only when a token is stored.
            if(AccessManager.NLAccess.hasStoredToken()) {
                ServiceManager.getDefault().stopSessionPoll();
            }
            LiveEventsManager.getDefault().onStop();
        }
    };

    /**
     * Looks up the registered instance by key; the cast fails if another manager type is
     * registered under that key.
     */
    public static LaunchManager getDefault()
    {
        return (LaunchManager) ApplicationManager.ManagerRegistry.getManager("lib.manager.launch");
    }

    @Override
    protected void onCreate(Application app)
    {
        super.onCreate(app);
        // Registering here means every later UI start, stop and destroy reaches the adapter above.
        ActivityLifecycleCompat.registerCallback(app, mApplicationUILifecycleCallbacks);
    }

    public boolean isSplashRequested()
    {
        // True until a launch has succeeded and a splash has been shown; either condition alone
        // keeps the splash requested.
        return !StartupManager.getInstance().isStarted() || mSplashShownTime == 0;
    }

    public void notifySplashShown()
    {
        mSplashShownTime = SystemClock.uptimeMillis();
    }

    /**
     * Adds the given mode bits and returns the running task's progress, or LAUNCH_PROGRESS_IDLE
     * (-1) when a new task is created.
     */
    public int startLaunchApplication(int configurations)
            throws IllegalStateException
    {
        if (Thread.currentThread() != Looper.getMainLooper().getThread())
        {
            throw new IllegalStateException("startLaunchApplication can only be called in main thread.");
        }

        mLogger.debug("LaunchManager::startLaunchApplication({})", configurations);

        // reset soft boot requested flag;
        mSoftBootRequested = false;

        // reset current launch mode before a splash launch.
        if ((configurations & LAUNCH_MODE_SPLASH) != 0)
            stopLaunchApplication(0);

        synchronized (mLaunchModeLock)
        {
            mLaunchMode = mLaunchMode | configurations;
        }

        int result = LAUNCH_PROGRESS_IDLE;

        if (mLaunchTask != null)
        {
            // Read under the listener-set lock because notifyLaunchProgressChanged writes the
            // progress under the same lock from the task thread.
            synchronized (mOnLaunchProgressChangedListeners)
            {
                result = mLaunchTask.getCurrentLaunchProgress();
            }
        }
        else
        {
            mLaunchTask = new LaunchTask();
            mLaunchTask.execute();
        }

        return result;

    }

    /**
     * Clears the given mode bits and destroys the task once no mode remains; passing 0 clears all
     * bits.
     */
    public void stopLaunchApplication(int configurations)
            throws IllegalStateException
    {
        if (Thread.currentThread() != Looper.getMainLooper().getThread())
        {
            throw new IllegalStateException("stopLaunchApplication can only be called in main thread.");
        }

        mLogger.debug("LaunchManager::stopLaunchApplication({})", configurations);

        synchronized (mLaunchModeLock)
        {
            // With configurations 0, the mask is ANDed with 0; otherwise only the named bits drop,
            // e.g. 3 & ~2 = 1 when stopping SOFT.
            mLaunchMode = mLaunchMode & (configurations != 0 ? ~configurations : 0);
        }

        // A pending soft boot is dropped on every stop, even if other modes remain.
        getHandler().removeCallbacks(mSoftBootCallback);
        if (getCurrentLaunchMode() == 0)
        {
            if (mLaunchTask != null)
            {
                mLaunchTask.destroy();
                mLaunchTask = null;
            }
        }
    }

    public int getCurrentLaunchMode()
    {
        synchronized (mLaunchModeLock)
        {
            return mLaunchMode;
        }
    }

    /**
     * Posted through startSoftLaunch; when the UI is not up, it records the request instead of
     * launching.
     */
    public final Runnable mSoftBootCallback = new Runnable()
    {
        @Override
        public void run()
        {
            if (mApplicationUIStarted)
            {
                mSoftBootRequested = false;
                startLaunchApplication(LAUNCH_MODE_SOFT);
            }
            else
            {
                mSoftBootRequested = true;
            }
        }
    };

    public void startSoftLaunch()
    {
        if (mSoftBootCallback != null)
            getHandler().post(mSoftBootCallback);
    }

    /**
     * Insertion-ordered, so listeners are notified in registration order; the set also serves as
     * the lock for progress reads and writes.
     */
    private final Set<OnLaunchProgressChangedListener> mOnLaunchProgressChangedListeners =
            new LinkedHashSet<OnLaunchProgressChangedListener>();

    public interface OnLaunchProgressChangedListener
    {
        /**
         * The returned status becomes the status of the job that delivers the call.
         */
        public Job.JobStatus onLaunchProgressChanged(Job.HandlerJob job, int progress);
    }

    public void registerOnLaunchProgressChangedListener(OnLaunchProgressChangedListener listener)
            throws IllegalStateException
    {
        if (Thread.currentThread() != Looper.getMainLooper().getThread())
        {
            throw new IllegalStateException("registerOnLaunchProgressChangedListener can only be called in main thread.");
        }

        synchronized (mOnLaunchProgressChangedListeners)
        {
            if (listener != null) mOnLaunchProgressChangedListeners.add(listener);
        }
    }

    public void unregisterOnLaunchProgressChangedListener(OnLaunchProgressChangedListener listener)
            throws IllegalStateException
    {
        if (Thread.currentThread() != Looper.getMainLooper().getThread())
        {
            throw new IllegalStateException("unregisterOnLaunchProgressChangedListener can only be called in main thread.");
        }

        if (listener != null)
        {
            synchronized (mOnLaunchProgressChangedListeners)
            {
                mOnLaunchProgressChangedListeners.remove(listener);
            }
        }
    }

    /**
     * Returns false only when at least one listener job ran and none of them ended with result -1;
     * with no listeners it returns true.
     */
    private boolean notifyLaunchProgressChanged(LaunchTask task, JobExecutor executor, int progress)
            throws JobCanceledException
    {
        mLogger.debug("LaunchManger::notifyLaunchProgressChanged({})", progress);

        Object[] listenerArray = null;
        // Listeners are copied under the lock, so register and unregister calls during delivery do
        // not affect this pass; the progress is stored in the same critical section.
        synchronized (mOnLaunchProgressChangedListeners)
        {
            if (mOnLaunchProgressChangedListeners.size() > 0)
            {
                listenerArray = mOnLaunchProgressChangedListeners.toArray();
            }
            task.setCurrentLaunchProgress(progress);
        }

        boolean notified = false;
        boolean shouldContinue = false;
        if (listenerArray != null)
        {
            for (Object listener : listenerArray)
            {
                // Each job is given the live set, so a listener removed after the snapshot is
                // skipped when its job starts, and its result never becomes -1.
                NotifyLaunchProgressChangedJob job =
                        new NotifyLaunchProgressChangedJob(mOnLaunchProgressChangedListeners, progress);
                job.apply((OnLaunchProgressChangedListener) listener);
                executor.runWithHandler(job);
                notified = true;
                // One job with result -1 is enough to continue; e.g. with two listeners, both
                // already unregistered, the result is false and the task returns 2.
                shouldContinue = shouldContinue || (job.getJobResult() == -1);
            }
        }

        if (notified && !shouldContinue)
            return false;
        return true;
    }

    /**
     * Not synchronized; register, unregister and the completion loop rely on the main-thread
     * checks.
     */
    private final Set<OnLaunchCompletedListener> mOnLaunchCompletedListeners =
            new LinkedHashSet<OnLaunchCompletedListener>();

    public interface OnLaunchCompletedListener
    {
        public void onLaunchCompleted(int result);
    }

    public void registerOnLaunchCompletedListener(OnLaunchCompletedListener listener)
            throws IllegalStateException
    {
        if (Thread.currentThread() != Looper.getMainLooper().getThread())
        {
            throw new IllegalStateException("registerOnLaunchCompletedListener can only be called in main thread.");
        }

        if (listener != null) mOnLaunchCompletedListeners.add(listener);
    }

    public void unregisterOnLaunchCompletedListener(OnLaunchCompletedListener listener)
            throws IllegalStateException
    {
        if (Thread.currentThread() != Looper.getMainLooper().getThread())
        {
            throw new IllegalStateException("unregisterOnLaunchCompletedListener can only be called in main thread.");
        }

        if (listener != null) mOnLaunchCompletedListeners.remove(listener);
    }

    /**
     * Runs the launch sequence and returns 0 for success, 1 for failure or 2 for cancellation,
     * matching the LAUNCH_RESULT codes.
     */
    private class LaunchTask extends ManagerTask<Integer>
    {
        private int mCurrentLaunchProgress = LAUNCH_PROGRESS_IDLE;

        @Override
        protected Integer doInBackground(JobExecutor executor)
                throws JobCanceledException
        {
            // The resolver starts from the feed named in the local configuration and is tagged
            // with the device id and app version.
            ConfigurationManager.FeedResolver resolver = new ConfigurationManager.FeedResolver(
                    ConfigurationManager.ConfigurationAccess.resolveKey("dynamic_configuration_feed"));
            resolver.setDeviceId(DeviceManager.getDefault().getDeviceId());
            resolver.setVersionName(DeviceManager.getDefault().getApplicationVersionName());

            // Repeats fetch-and-resolve until the resolver reports resolved; each pass may return
            // a new feed to fetch.
            while (!resolver.isResolved())
            {
                RequestJob<ConfigTree> getConfigurationJob = RequestJob.newJob();
                executor.executeSync(getConfigurationJob.setRequest(new AppconfigRequest(resolver.getFeed(),
                        getConfigurationJob.getFuture())));
                // A failed configuration fetch ends the launch with result 1.
                if (getConfigurationJob.getJobResult() != -1) return 1;

                resolver.setConfiguration(getConfigurationJob.getResult());
                resolver.resolve();
                // A failed testings fetch is ignored and leaves the resolver without testings for
                // that pass.
                if (resolver.hasTestingsFeed())
                {
                    RequestJob<ConfigTree.Section> getTestingsJob = RequestJob.newJob();
                    executor.executeSync(getTestingsJob.setRequest(new ResourceRequest(resolver.getTestingsFeed(),
                            getTestingsJob.getFuture())));
                    if (getTestingsJob.getJobResult() == -1)
                    {
                        resolver.setTestings(getTestingsJob.getResult());
                        resolver.resolve();
                    }
                }
            }
            String localizeSrc = resolver.fetchLocalizationFeed();
            ConfigurationManager.LocalizationProvider localization = null;
            // Localization is optional, but if a feed is named, a failed fetch fails the launch.
            if (localizeSrc != null)
            {
                RequestJob<ConfigurationManager.LocalizationProvider> getLocalizationProviderJob =
                        RequestJob.newJob();
                executor.executeSync(getLocalizationProviderJob.setRequest(new SettingsRequest(
                        localizeSrc, getLocalizationProviderJob.getFuture())));

                if (getLocalizationProviderJob.getJobResult() != -1) return 1;

                localization = getLocalizationProviderJob.getResult();
            }

            SetConfigurationJob setConfigurationJob = new SetConfigurationJob();
            setConfigurationJob.configuration = resolver.getConfiguration();
            setConfigurationJob.configurationTestings = resolver.getTestings();
            setConfigurationJob.localizationProvider = localization;
            // Installing the configuration runs as a handler job; later steps read it through
            // ConfigurationAccess, so this must finish before the URLs below are built.
            executor.runWithHandler(setConfigurationJob);
            if (setConfigurationJob.getJobResult() != -1) return 1;

            // Returning 2 here yields LAUNCH_RESULT_CANCELED for completion listeners.
            if (!notifyLaunchProgressChanged(this, executor, LAUNCH_PROGRESS_CONFIGURATION_LOADED))
                return 2;

            try
            {
                // This call blocks, which is acceptable on this background thread; any of the
                // three exceptions is only printed, and the launch goes on without an ad id.
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(getApplication());
                if(info != null) {
                    String adId = info.getId();
                    if(!TextUtils.isEmpty(adId)) {
                        NLTracking.getInstance().getGlobalParams().put("adId", adId);
                    }
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (GooglePlayServicesNotAvailableException e)
            {
                e.printStackTrace();
            }
            catch (GooglePlayServicesRepairableException e)
            {
                e.printStackTrace();
            }

            SetContentsJob setContentsJob = new SetContentsJob();

            // The account steps never fail the launch: each result is stored only when its request
            // succeeded.
            if(AccessManager.NLAccess.hasStoredToken()) {
                String tkn = AccessManager.NLAccess.getStoredToken();
                RequestJob<DeviceLinkResponse> accountInfoRequest = RequestJob.newJob();
                // Submitted and then awaited at once, so the device link finishes before the
                // subscription request, which runs only when the link response reports success.
                executor.submitAsync(accountInfoRequest.setRequest(new NLServiceRequest<>(new DeviceLinkRequest(tkn),accountInfoRequest.getFuture())));
                int result = executor.awaitJob(accountInfoRequest).getJobResult();
                if(result == -1) {
                    setContentsJob.setAccountInfo(accountInfoRequest.getResult());
                    if(accountInfoRequest.getResult().isSuccess()) {
                        RequestJob<SubscribeResponse> subscriptionRequest = RequestJob.newJob();
                        executor.submitAsync( subscriptionRequest.setRequest(new NLServiceRequest<>(new SubscribeRequest(), subscriptionRequest.getFuture()) ) );
                        int subscribeResult = executor.awaitJob(subscriptionRequest).getJobResult();
                        if(subscribeResult == -1) {
                            setContentsJob.saveSubscriptionData(subscriptionRequest.getResult());

                        }
                    }
                }
            }

            // The live-events and packages requests are both submitted before either is awaited,
            // so they run concurrently.
            RequestJob<NLSLiveEvents> channelsRequest = RequestJob.newJob();
            String liveSEOName = ConfigurationManager.ConfigurationAccess.getStringForKey("nl.app.settings", "liveSEOName");
            if (TextUtils.isEmpty(liveSEOName))
            {
                liveSEOName = "live-events";
            }
            // With no liveSEOName setting, the URL is the "nl.service.app" base followed by
            // "/category/live-events?format=json".
            String url = ConfigurationManager.ConfigurationAccess.getUrl("nl.service.app") + "/category/" + liveSEOName + "?format=json";
            executor.submitAsync(channelsRequest.setRequest(new LiveEventsRequest(url, channelsRequest.getFuture())));

            RequestJob<PurchasableItems> packagesRequest = RequestJob.newJob();
            executor.submitAsync(packagesRequest.setRequest(new PackagesRequest(ConfigurationManager.ConfigurationAccess.getUrl("nl.service.app") + "/packages?format=xml", packagesRequest.getFuture())));

            // Both loaders only enqueue requests with their own listeners; the task does not wait
            // for them, and their outcome does not affect the result.
            loadCategory();
            loadHomeFeed();

            // Live events are required: a failed request returns 1 before any content is applied.
            if (executor.awaitJob(channelsRequest).getJobResult() != -1) return 1;

            // a failed packages request does not fail the launch
            if(executor.awaitJob(packagesRequest).getJobResult() != -1) {

            }

            setContentsJob.setChannels(channelsRequest.getResult());
            // When the packages request failed, getResult is null and that null is what reaches
            // setPurchasableItems.
            setContentsJob.setPurchasableItems(packagesRequest.getResult());
            executor.runWithHandler(setContentsJob);
            // Maps the setter job's -1 to success 0 and anything else to failure 1.
            return setContentsJob.getJobResult() != -1 ? 1 : 0;
        }

        @Override
        protected void onError(TaskError error, boolean cancel)
        {
            // Any task error is reported as LAUNCH_RESULT_FAILED, whether or not it came from a
            // cancellation.
            onLaunchCompleted(LAUNCH_RESULT_FAILED);
        }

        @Override
        protected void onPostExecute(Integer result, boolean cancel)
        {
            onLaunchCompleted(result);
        }

        int getCurrentLaunchProgress()
        {
            return mCurrentLaunchProgress;
        }

        void setCurrentLaunchProgress(int launchProgress)
        {
            mCurrentLaunchProgress = launchProgress;
        }

        /**
         * Runs for every outcome: it clears all modes and the task reference, so the next start
         * call creates a new task.
         */
        private void onLaunchCompleted(int result)
        {
            mLogger.debug("LaunchManger::onLaunchCompleted({})", result);
            stopLaunchApplication(0);

            // Only success records the completion time and starts StartupManager, which enables
            // soft launches on later UI starts and lets isSplashRequested depend only on the
            // splash time.
            if (result == LAUNCH_RESULT_SUCCESS)
            {
                mLaunchCompletedTime = SystemClock.uptimeMillis();
                StartupManager.getInstance().start();
            }

            // Iterates the live set, so a listener must not register or unregister from inside
            // onLaunchCompleted.
            for (OnLaunchCompletedListener listener : mOnLaunchCompletedListeners)
            {
                listener.onLaunchCompleted(result);
            }

            // The broadcast goes out after the listeners have been called, whatever the result.
            final String LANGUAGE_CH = "com.univision.univisionnow.Language_Changed";
            Intent intent = new Intent(LANGUAGE_CH);
            getApplication().sendBroadcast(intent);

        }
    }

    /**
     * Delivers one progress value to one listener; the listener receives this job so it can
     * control it.
     */
    private static class NotifyLaunchProgressChangedJob
            extends BaseListenerJob<OnLaunchProgressChangedListener>
    {
        private final int mLaunchProgress;

        public NotifyLaunchProgressChangedJob(Set<OnLaunchProgressChangedListener> listenersSet,
                                              int launchProgress)
        {
            super(listenersSet);
            mLaunchProgress = launchProgress;
        }

        @Override
        protected JobStatus call(OnLaunchProgressChangedListener listener)
        {
            return listener.onLaunchProgressChanged(this, mLaunchProgress);
        }
    }


    /**
     * Carries the data the task gathered and applies it to the other managers in a single handler
     * job.
     */
    static class SetContentsJob extends BaseSetterJob
    {
        private NLSLiveEvents nlsLiveEvents;
        private PurchasableItems purchasableItems;
        private DeviceLinkResponse deviceLinkResponse;
        private SubscribeResponse subscribeResponse;
        public void saveSubscriptionData(SubscribeResponse response) {
            this.subscribeResponse = response;
        }

        public void setAccountInfo(DeviceLinkResponse deviceLinkResponse) {
            this.deviceLinkResponse = deviceLinkResponse;
        }
        public void setChannels(NLSLiveEvents nlsLiveEvents)
        {
            this.nlsLiveEvents = nlsLiveEvents;
        }


        public void setPurchasableItems(PurchasableItems items) {
            this.purchasableItems = items;
        }


        @Override
        protected boolean set()
        {
            // nlsLiveEvents is non-null here because the task returns before this job when the
            // live-events request fails.
            LiveEventsManager.getDefault().setLiveEvents(nlsLiveEvents.getPrograms());
            IABManager.getDefault().setPurchaseItems(purchasableItems);
            // Subscription and device-link data are applied only when their requests succeeded;
            // link data is applied after the subscription.
            if(subscribeResponse != null) {
                ServiceManager.getDefault().saveSubscriptionData(subscribeResponse);
            }
            if(deviceLinkResponse != null) {
                ServiceManager.getDefault().deviceLinkSuccess(deviceLinkResponse,true);
            }
            return true;
        }
    }

    /**
     * Inner class so it can run after the configuration resolver finishes; the testings and
     * localization fields may be null.
     */
    class SetConfigurationJob extends BaseSetterJob
    {
        ConfigTree configuration;
        ConfigTree.Section configurationTestings;
        ConfigurationManager.LocalizationProvider localizationProvider;

        @Override
        protected boolean set()
        {
            // The localization provider is installed before the configuration.
            if (localizationProvider != null)
                ConfigurationManager.getInstance().setLocalizationProvider(2, localizationProvider);

            ConfigurationManager.getInstance().setConfiguration(configuration, configurationTestings);
            return true;
        }
    }

    /**
     * Wraps one Volley request in a background job that blocks on a RequestFuture until the
     * response or an error arrives.
     */
    static class RequestJob<Result> extends Job.BackgroundJob
    {
        /**
         * The future must be passed into the Request constructor as its listener and then bound
         * back with setRequest before the job runs; otherwise onStart adds a null request.
         */
        private RequestFuture<Result> mFuture = RequestFuture.newFuture();
        private Request<?> mRequest;
        private Result mResult;

        private RequestJob()
        {
        }

        /**
         * A static factory lets the caller's target type infer Result, e.g. RequestJob<ConfigTree>
         * from the declaration.
         */
        static <E> RequestJob<E> newJob()
        {
            return new RequestJob<E>();
        }

        RequestJob<Result> setRequest(Request<?> request)
        {
            mRequest = request;
            // Binding the request to the future lets the future's cancel also cancel the queued
            // request.
            mFuture.setRequest(request);
            return this;
        }

        Result getResult()
        {
            return mResult;
        }

        RequestFuture<Result> getFuture()
        {
            return mFuture;
        }

        @Override
        protected JobStatus onStart()
                throws InterruptedException
        {
            // The request is enqueued only when the job starts, so building the job sends nothing.
            NetworkClient.getRequestQueue().add(mRequest);

            try
            {
                // Blocks this job's thread until Volley delivers; an interrupt or error leaves
                // mResult null.
                mResult = mFuture.get();
            }
            catch (InterruptedException e)
            {
                trackException(this, e);
            }
            catch (ExecutionException e)
            {
                trackException(this, e);
            }

            // -1 marks a successful job, -2 a failed one
            setJobResult(mResult != null ? -1 : -2);
            return JobStatus.FINISHED;
        }

        @Override
        protected void onCancel()
        {
            // Cancels the pending request through the future and marks the job failed, so awaiting
            // callers see a result other than -1.
            mFuture.cancel(true);
            setJobResult(-2);
            finishJob();
        }

        /**
         * Logs only the class simple names, then the stack trace.
         */
        private static void trackException(Object target, Exception e)
        {
            String targetName = target.getClass().getSimpleName();
            String exceptionName = e.getClass().getSimpleName();
            LoggerFactory.getLogger(TAG).error("Failed to execute job. Target: " + targetName
                        + ", Exception: " + exceptionName);
            e.printStackTrace();

        }
    }

    /**
     * Handler-thread job whose result mirrors the boolean returned by set().
     */
    static abstract class BaseSetterJob extends Job.HandlerJob
    {
        @Override
        protected JobStatus onStart()
                throws InterruptedException
        {
            boolean result = set();
            setJobResult(result ? -1 : -2);
            return JobStatus.FINISHED;
        }

        protected abstract boolean set();
    }

    /**
     * Delivers to one listener, and only if it is still registered when the job starts.
     */
    static abstract class BaseListenerJob<Listener> extends Job.HandlerJob
    {
        private final Set<Listener> mListenersSet;
        private Listener mListener;

        public BaseListenerJob(Set<Listener> listenersSet)
        {
            mListenersSet = listenersSet;
        }

        @Override
        protected JobStatus onStart()
                throws InterruptedException
        {
            // Checked under the set's own lock, the same one register and unregister use, so an
            // unregister that completes first always prevents the call.
            synchronized (mListenersSet)
            {
                if (!mListenersSet.contains(mListener))
                {
                    return JobStatus.FINISHED;
                }
            }

            // Result -1 is set before the call, so the listener's return status does not change
            // it.
            setJobResult(-1);
            return call(mListener);
        }

        /**
         * Must be called before the job runs; a null listener is never in the set, so the job
         * would finish without a call.
         */
        void apply(Listener listener)
        {
            mListener = listener;
        }

        protected abstract JobStatus call(Listener listener);
    }

    /**
     * Loads the show category asynchronously and stores its subcategories by lowercased SEO name;
     * errors are ignored.
     */
    public void loadCategory() {
        // Falls back to "show" when the setting is missing or empty.
        String showSEOName = ConfigurationManager.ConfigurationAccess.getStringForKey("nl.app.settings","showSEOName");
        if(TextUtils.isEmpty(showSEOName)) {
            showSEOName = "show";
        }
        CategoryProgramsRequest request = new CategoryProgramsRequest(showSEOName);
        ProgramRequester videosDAO = new ProgramRequester();

        videosDAO.loadCategoryPrograms(request, new UVRequestListener<NLSCategoryProgramsResponse>() {
            @Override
            public void onResponse(NLSCategoryProgramsResponse categoryProgramsResponse) {
                if(categoryProgramsResponse != null) {
                    Map<String, NLSCategory> CategoryMap = new HashMap<String, NLSCategory>();
                    if (categoryProgramsResponse != null) {
                        List<NLSCategory> children = categoryProgramsResponse
                                .getSubCategories();
                        // The map is saved only when there is at least one subcategory; if two
                        // names match after lowercasing, the later one replaces the earlier.
                        if (children.size() > 0) {
                            for (int i = 0; i < children.size(); i++) {
                                CategoryMap.put(children.get(i).getSeoName().toLowerCase(), children
                                        .get(i));
                            }
                            ShareDataManager.getDefault().saveCategoryMap(CategoryMap);
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError volleyError, String localizeErrorMessage) {

            }
        });
    }

    /**
     * Loads the home feed asynchronously and stores its navigation; errors are ignored.
     */
    private void loadHomeFeed() {
        ProgramRequester videosDAO = new ProgramRequester();
        HomeRequest request = new HomeRequest();
        UVRequestListener<HomeResponse> uvRequestListener = new UVRequestListener<HomeResponse>() {
            @Override
            public void onResponse(HomeResponse homeResponse) {
                if(homeResponse != null) {
                    ShareDataManager.getDefault().setNavigations(homeResponse.getNavigation());
                }
            }

            @Override
            public void onError(VolleyError volleyError, String localizeErrorMessage) {

            }
        };
        // One listener object serves as both the response and the error listener for the request.
        videosDAO.addRequest(new NLSRequest<HomeResponse>(request, uvRequestListener, uvRequestListener));
    }
}
