package com.garlavo.android.tracking.core;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.garlavo.android.tracking.core.param.NLTrackingBasicParams;
import com.garlavo.android.tracking.core.param.NLTrackingGlobalParams;
import com.garlavo.android.tracking.core.param.event.NLTrackingEventParams;
import com.garlavo.android.tracking.core.param.event.NLTrackingPageParams;
import com.garlavo.android.tracking.core.param.media.NLTrackingMediaParams;
import com.garlavo.android.tracking.core.tracker.JSDispatcher;
import com.garlavo.android.tracking.core.tracker.NLCollectorCenter;
import com.garlavo.android.tracking.core.tracker.NLCollectorExecutor;
import com.garlavo.android.tracking.core.tracker.NLCommonTracker;
import com.garlavo.android.tracking.core.tracker.NLMediaAnalytics;
import com.garlavo.android.tracking.core.tracker.NLTrackerLog;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The default entry of the library.
 * all the function only can called after the
 * {@link NLTracking#init} function called.
 */
public class NLTracking {

    /**
     * A lower number means a more severe level. UNKNOWN is 9, so as the default it lets levels 1
     * to 4 and 9 all pass checkVideoErrorTrackLevel.
     */
    public static final int VIDEO_ERROR_LEVEL_UNKNOWN = 9;
    public static final int VIDEO_ERROR_LEVEL_FATAL = 1;
    public static final int VIDEO_ERROR_LEVEL_ERROR = 2;
    public static final int VIDEO_ERROR_LEVEL_WARNING = 3;
    public static final int VIDEO_ERROR_LEVEL_INFO = 4;
    /**
     * the version name of this library.
     */
    public static final String VERSION = "4.6.0";
    /**
     * This is null until init and is never cleared afterwards.
     */
    private static NLTracking sInstance;
    /**
     * Insertion order decides the order in which trackers receive callbacks. Adding again under an
     * existing name replaces that tracker but keeps its original position.
     */
    private final Map<String, NLTracker> mTrackers = new LinkedHashMap<String, NLTracker>();
    private final Context mAppContext;
    private final NLTrackingGlobalParams mGlobalParams;
    private final JSDispatcher mJSDispatcher;
    /**
     * The empty default means getVideoErrorSeverity needs no null check.
     */
    private Map<String, Integer> mVideoSeverity = Collections.emptyMap();
    private int mVideoErrorLevel = VIDEO_ERROR_LEVEL_UNKNOWN;
    private boolean mApplicationBackground = false;
    private Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks;
    private int mActivityCreatedCounter;
    private int mActivityStartedCounter;

    /**
     * Initialize the NLTracking Library.
     * If the library has been initialized, do nothing till now.
     *
     * @param context The Context of the application.Must Not null!!!
     */
    public static void init(Context context) {
        init(context, null);
    }

    /**
     * Initialize the NLTracking Library. If the library has been initialized, do nothing till now.
     *
     * @param context  The Context of the application. Must Not null!!!
     * @param callback The callback when the library was initialized.
     */
    public static void init(Context context, OnInitializedListener callback) {
        // A second init is ignored, and its callback is never invoked.
        if (sInstance == null) {
            // Holding the application context keeps the singleton from retaining an Activity.
            sInstance = new NLTracking(context.getApplicationContext());
            if (callback != null) callback.onInitialized(sInstance);
        }
    }

    /**
     * Get the singleton of {@link NLTracking}.
     *
     * @return The singleton of {@link NLTracking} if the library is already initialized, otherwise return {@code null}
     * @see #init(Context)
     */
    public static NLTracking getInstance() {
        return sInstance;
    }

    private NLTracking(Context appContext) {
        mAppContext = appContext.getApplicationContext();
        mGlobalParams = new NLTrackingGlobalParams(appContext);
        mJSDispatcher = new JSDispatcher(mAppContext);
        mJSDispatcher.start();
        Log.d("GarlaVoTracking", "GarlaVoTracking Framework version " + VERSION);
    }

    /**
     * Turn debug mode on/off
     */
    public void setDebugMode(boolean debug) {
        NLTrackerLog.setDebugMode(debug);
    }

    /**
     * Get the current debug mode.
     *
     * @return {@code true} if the debug mode is on.
     */
    public boolean isDebugMode() {
        return NLTrackerLog.isDebugMode();
    }

    /**
     * get a tacker with specify name.
     *
     * @param name the name used to add this tracker.
     * @return the tacker with specify name.
     */
    public NLTracker getTracker(String name) {
        return mTrackers.get(name);
    }

    /**
     * add a tacker to receiver & dispatch the tracking event
     *
     * @param tracker A {@link NLTracker} instance.
     */
    public NLTracking addTracker(NLTracker tracker) {
        // The tracker must be non-null here, because its default id is read before it is stored.
        return addTracker(tracker.getDefaultId(), tracker);
    }

    /**
     * add a tacker to receiver & dispatch the tracking event
     *
     * @param name    the name can used by {@link #getTracker(String)}
     * @param tracker A {@link NLTracker} instance.
     */
    public NLTracking addTracker(String name, NLTracker tracker) {
        mTrackers.put(name, tracker);
        if (tracker instanceof NLCommonTracker) {
            ((NLCommonTracker) tracker).attachJSDispatcher(mJSDispatcher);
        }
        // A tracker added while an activity is started gets the foreground callback at once.
        // onApplicationStart is not replayed for it.
        if (tracker != null && mActivityStartedCounter > 0) {
            // The activity is already started.
            tracker.onApplicationInForeground();
        }
        return this;
    }

    public void setVideoErrorTrackLevel(int videoErrorLevel) {
        this.mVideoErrorLevel = videoErrorLevel;
    }

    public int getVideoErrorTrackLevel() {
        return mVideoErrorLevel;
    }

    public boolean checkVideoErrorTrackLevel(int errorLevel) {
        // Example: with the level set to WARNING (3), FATAL, ERROR and WARNING pass, while INFO
        // (4) and UNKNOWN (9) are rejected.
        return errorLevel <= mVideoErrorLevel;
    }


    public void setVideoErrorSeverityMapping(Map<String, Integer> severityMapping) {
        if (severityMapping != null) {
            // A null mapping is ignored. The given map is kept by reference, so later changes the
            // caller makes to it are seen here.
            mVideoSeverity = severityMapping;
        }
    }

    public int getVideoErrorSeverity(String key, int defValue) {
        // A null key or an unmapped key returns defValue.
        return (key != null && mVideoSeverity.containsKey(key)) ? mVideoSeverity.get(key) : defValue;
    }

    /**
     * Get the Global Param.
     *
     * @return The Global Param.
     */
    public NLTrackingGlobalParams getGlobalParams() {
        return mGlobalParams;
    }

    /**
     * ActivityLifecycleCallbacks needs API 14. The instance is created once and the same object is
     * always returned, so registering it and unregistering it refer to one listener. The counters
     * below move only if the caller registers it with the Application.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public Application.ActivityLifecycleCallbacks getActivityLifecycleCallbacks() {
        if (mActivityLifecycleCallbacks == null) {
            mActivityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    NLTracking.this.onActivityCreated(activity);
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    NLTracking.this.onActivityStarted(activity);
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    NLTracking.this.onActivityResumed(activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    NLTracking.this.onActivityPaused(activity);
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    NLTracking.this.onActivityStopped(activity);
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    NLTracking.this.onActivityDestroyed(activity);
                }
            };
        }
        return mActivityLifecycleCallbacks;
    }

    private void onActivityCreated(Activity activity) {
        for (NLTracker tracker : mTrackers.values()) {
            tracker.onActivityCreated(activity);
        }
        // Trackers get onActivityCreated before onApplicationStart. A fresh first activity resets
        // the background flag, so a cold start reports start, not foreground.
        if (mActivityCreatedCounter == 0) {
            for (NLTracker tracker : mTrackers.values()) {
                tracker.onApplicationStart();
            }
            mApplicationBackground = false;
        }
        mActivityCreatedCounter++;
    }

    private void onActivityStarted(Activity activity) {
        for (NLTracker tracker : mTrackers.values()) {
            tracker.onActivityStarted(activity);
        }
        // The first start after launch does not report foreground, because the flag is set only by
        // an earlier stop.
        if (mActivityStartedCounter == 0 && mApplicationBackground) {
            mApplicationBackground = false;
            for (NLTracker tracker : mTrackers.values()) {
                tracker.onApplicationInForeground();
            }
        }
        mActivityStartedCounter++;
    }

    private void onActivityResumed(Activity activity) {
        for (NLTracker tracker : mTrackers.values()) {
            tracker.onActivityResumed(activity);
        }
    }

    private void onActivityPaused(Activity activity) {
        for (NLTracker tracker : mTrackers.values()) {
            tracker.onActivityPaused(activity);
        }
    }

    private void onActivityStopped(Activity activity) {
        // A stop without a matching start, such as when the callbacks were registered late, is
        // dropped so the counter never goes negative. Trackers do not see that stop.
        if(mActivityStartedCounter > 0) {
            for (NLTracker tracker : mTrackers.values()) {
                tracker.onActivityStopped(activity);
            }
            mActivityStartedCounter--;
            if (mActivityStartedCounter == 0) {
                for (NLTracker tracker : mTrackers.values()) {
                    tracker.onApplicationInBackground();
                }
            }
            // This is set on every stop, but it only takes effect once the started counter is back
            // at 0.
            mApplicationBackground = true;
        }
    }

    private void onActivityDestroyed(Activity activity) {
        // A destroy without a matching create is dropped, and onApplicationStop fires only when
        // the last created activity is destroyed.
        if(mActivityCreatedCounter > 0) {
            for (NLTracker tracker : mTrackers.values()) {
                tracker.onActivityDestroyed(activity);
            }
            mActivityCreatedCounter--;
            if (mActivityCreatedCounter == 0) {
                for (NLTracker tracker : mTrackers.values()) {
                    tracker.onApplicationStop();
                }
            }
        }
    }


    /**
     * Track the page view
     *
     * @param params the page view params
     */
    public void trackPage(NLTrackingPageParams params) {
        // Disabled trackers are skipped on each call, and the rest are called in the order they
        // were added.
        for (NLTracker tracker : mTrackers.values()) {
            if (tracker.isEnabled()) {
                tracker.trackPage(params);
            }
        }
    }

    public void trackEvent(NLTrackingEventParams params) {
        for (NLTracker tracker : mTrackers.values()) {
            if (tracker.isEnabled()) {
                tracker.trackEvent(params);
            }
        }
    }

    /**
     * track the tracking information immediately.
     *
     * @param params the params for the tracking event.
     */
    public void track(NLTrackingBasicParams params) {
        for (NLTracker tracker : mTrackers.values()) {
            if (tracker.isEnabled()) {
                tracker.track(params);
            }
        }
    }

    /**
     * Track some media tracking block information immediately.
     *
     * @param params the params for the tracking event.
     */
    public void trackMedia(NLTrackingMediaParams params) {
        for (NLTracker tracker : mTrackers.values()) {
            if (tracker.isEnabled()) {
                tracker.trackMedia(params);
            }
        }
    }

    /**
     * create a media tracker , used to auto track the player event.
     */
    public NLMediaTracker createMediaTracker() {
        // Each call builds a new collector center. Only trackers that are enabled and are
        // NLCommonTracker at this moment contribute, later changes to trackers do not reach it,
        // and null executors are skipped.
        NLCollectorCenter collectorCenter = new NLCollectorCenter(mAppContext);
        for (NLTracker tracker : mTrackers.values()) {
            if (tracker.isEnabled() && tracker instanceof NLCommonTracker) {
                NLCollectorExecutor executor = ((NLCommonTracker) tracker).newCollectorExecutor();
                if (executor != null) collectorCenter.addCollectorExecutor(executor);
            }
        }
        return collectorCenter;
    }

    /**
     * Create a {@link NLMediaAnalytics}.
     *
     * @param param The initial tracking parameter for this session.
     * @return The {@link NLMediaAnalytics} instance.
     */
    public NLMediaAnalytics getMediaAnalytics(NLTrackingMediaParams param) {
        // Each call returns a new instance built from the given param alone.
        return new NLMediaAnalytics(param);
    }


    /**
     * A listener to listen the library initialized.
     */
    public interface OnInitializedListener {
        /**
         * Called when the library is initialized.
         *
         * @param tracking The finished initialized instance.
         */
        void onInitialized(NLTracking tracking);
    }

}
