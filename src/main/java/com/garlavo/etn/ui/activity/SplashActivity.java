/*
 * Runs the splash screen while application start-up proceeds, and leaves it only when a strict
 * StepTracker has all three steps marked: launch success, a configured minimum display time and a
 * sponsor display time. startLaunch registers progress and completion listeners with the shared
 * LaunchManager. At the configuration-loaded phase, the progress callback starts tracking and may
 * show a greeting dialog that holds the launch job until it is dismissed. Completion codes lead to
 * success handling, an offline dialog, closing, or a geo-failure dialog. When every step is marked
 * the listener calls finishOnStart, and the overridden finishActivity forwards the splash intent
 * to MainActivity and records an app-open event.
 */
package com.garlavo.etn.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.garlavo.android.tracking.core.NLTracking;
import com.garlavo.android.tracking.ga.GATracker;
import com.garlavo.android.tracking.qos.QosTracker;
import com.garlavo.engine.application.configuration.ConfigurationManager.ConfigurationAccess;
import com.garlavo.engine.application.configuration.ConfigurationManager.ConfigurationAccess.LocalizationLookup;
import com.garlavo.engine.application.configuration.StartupManager;
import com.garlavo.engine.ui.activity.LaunchDelegate;
import com.garlavo.etn.R;
import com.garlavo.etn.application.AppApplication;
import com.garlavo.etn.application.manager.AccessManager;
import com.garlavo.etn.application.manager.AirshipManager;
import com.garlavo.etn.application.manager.DeviceManager;
import com.garlavo.etn.application.manager.LaunchManager;
import com.garlavo.etn.application.manager.ServiceManager;
import com.garlavo.etn.helper.MixpanelUtils;
import com.garlavo.etn.response.PurchaseCallback;
import com.garlavo.etn.support.StepTracker;
import com.garlavo.etn.ui.activity.base.TBaseLaunchActivity;
import com.garlavo.iab.util.util.RestoreHelper;
import com.garlavo.job.Job;
import com.garlavo.util.ValueParser;

import org.json.JSONObject;

public class SplashActivity extends TBaseLaunchActivity
{
    /**
     * Built in startLaunch and null before that, which is why onDestroy checks it before
     * cancelling.
     */
    private StepTracker stepsMarker;

    private int launchState = 0;

    /**
     * Same as createIntentWithPendingIntent with no pending intent, so the PENDING_INTENT extra is
     * stored as null.
     */
    public static Intent createIntent(Context context)
    {
        return createIntentWithPendingIntent(context, null);
    }

    /**
     * The given intent travels in the PENDING_INTENT extra, and finishActivity copies all extras
     * on to MainActivity.
     */
    public static Intent createIntentWithPendingIntent(Context context, Intent pendingIntent)
    {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra("com.garlavo.framework.intent.extra.PENDING_INTENT", pendingIntent);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        DeviceManager.getDefault().adjustOrientation(this);

        setContentView(R.layout.activity_splash);

        startLaunch();
    }

    private void prepareMain()
    {

    }

    private void startLaunch()
    {
        StepTracker.Builder builder = new StepTracker.Builder();
        // The listener fires only once all three steps added below are marked; the step names must
        // match the strings passed to markStep and markStepDelayed elsewhere in this class.
        builder.setListener(minimumTimeListener).setStrict(true);
        builder.addStep("launch_succeed");
        builder.addStep("minimum_splash_time");
        builder.addStep("minimum_splash_advertisement_time");
        stepsMarker = builder.build();

        //start min time counting
        stepsMarker.markStepDelayed("minimum_splash_time", ValueParser.parseLong(ConfigurationAccess.resolveKey("minimum_splash_time")));

        //start launching
        final LaunchManager launchManager = LaunchManager.getDefault();
        // Registered before any launch is started below, so callbacks from that launch reach this
        // activity; onDestroy removes both again.
        launchManager.registerOnLaunchProgressChangedListener(launchProgressListener);
        launchManager.registerOnLaunchCompletedListener(launchCompletedListener);

        // When start-up has already run, all progress phases are replayed and success is marked
        // directly instead of waiting for a completion callback.
        if (StartupManager.getInstance().isStarted())
        {
            runProgressUpTo(LaunchManager.COUNT_LAUNCH_PROGRESSES - 1);
            onLaunchSucceeded();
        }
        else
        {
            // The returned phase is the one the launch has reached, and runProgressUpTo shows the
            // status for it.
            int targetPhase = launchManager.startLaunchApplication(1);
            runProgressUpTo(targetPhase);
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // Strips the launch target from an intent delivered to the running splash before the base
        // class handles it.
        intent.removeExtra("com.garlavo.framework.intent.extra.LAUNCH_TARGET");
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Stops the step tracker, which may still have delayed marks pending from startLaunch or
        // applySponsorTime.
        if (stepsMarker != null)
            stepsMarker.cancel();

        // LaunchManager is a shared default instance, so without this the listeners would keep
        // referring to a destroyed activity.
        LaunchManager launchManager = LaunchManager.getDefault();
        launchManager.unregisterOnLaunchProgressChangedListener(launchProgressListener);
        launchManager.unregisterOnLaunchCompletedListener(launchCompletedListener);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        handleConfigChange(newConfig);
    }

    @Override
    protected void finishActivity()
    {
        LaunchManager.getDefault().notifySplashShown();

        prepareMain();

        Intent intent = new Intent(this, MainActivity.class);

        // Copies every extra and the data URI, so a link and the pending intent extra given to the
        // splash reach MainActivity.
        if (getIntent() != null)
        {
            intent.putExtras(getIntent());
            intent.setData(getIntent().getData());
        }

        startActivity(intent);

        // A screen opened before start-up was done comes back here as the launch target; it opens
        // over MainActivity (MainActivity itself, single top, takes it as a new intent with its link).
        // Only a target of this application is started, as LaunchDelegate queues them.
        Intent target = getIntent() != null ? (Intent) getIntent().getParcelableExtra("com.garlavo.framework.intent.extra.LAUNCH_TARGET") : null;
        if (target != null && new LaunchDelegate(this, null).isApplicationTarget(target))
        {
            startActivity(target);
        }

        // The "Active Subscription" flag is "Yes" only when a token is stored and a subscription
        // exists. Any exception from building or sending the event is caught, so the rest of the
        // hand-off still runs.
        MixpanelAPI mixpanel = MixpanelUtils.getMixpanelInstance(this);

        if (mixpanel != null)
        {
            try
            {
                JSONObject params = new JSONObject();

                params.put("Last App Open", AppApplication.appOpenDate);

                if (AccessManager.NLAccess.hasStoredToken() && AccessManager.NLAccess.hasSubScription())
                {
                    params.put("Active Subscription", "Yes");
                }
                else
                {
                    params.put("Active Subscription", "No");
                }

                mixpanel.track("App Open", params);

            }
            catch (Exception e)
            {

            }

        }

        AirshipManager.getDefault().sendTagsToServer();

        // Called after startActivity so that the splash enter and exit animations apply to this
        // switch.
        overridePendingTransition(R.anim.activity_splash_enter, R.anim.activity_splash_exit);

        // Runs last, after MainActivity and any launch target have been started.
        super.finishActivity();
    }

    /**
     * Acts only when delay is true; runProgressUpTo passes true just for its target phase, so
     * earlier phases are skipped without showing a status. At the configuration-loaded phase the
     * sponsor timer also starts.
     */
    void showLaunchProgress(int launchProgress, boolean delay)
    {
        if (delay)
        {
            if (launchProgress == LaunchManager.LAUNCH_PROGRESS_IDLE)
                showStatus("Loading Configuration");
            else if (launchProgress == LaunchManager.LAUNCH_PROGRESS_CONFIGURATION_LOADED)
            {
                showStatus("Loading Contents");
                applySponsorTime();
            }
        }
    }

    private void applySponsorTime()
    {
        // The value is parsed with a default of 0. For example, "3000" marks the sponsor step
        // after a delay of 3000, while a missing, unparsable or non-positive value marks it at
        // once. This is the only place the sponsor step is marked, so the splash cannot finish
        // before the configuration-loaded phase has been shown.
        String str = ConfigurationAccess.getStringForKey("nl.app.settings", "splashSponsorTime");
        int time = ValueParser.parseInt(str, 0);
        if (time > 0)
            stepsMarker.markStepDelayed("minimum_splash_advertisement_time", time);
        else
            stepsMarker.markStep("minimum_splash_advertisement_time");
    }

    /**
     * Reached both from completion code 0 and from the already-started path in startLaunch; it
     * marks the launch step, then either restores purchases (no stored token) or checks the
     * receipt and binds the device.
     */
    void onLaunchSucceeded()
    {
        stepsMarker.markStep("launch_succeed");
        if(!ServiceManager.getDefault().hasStoredToken())
            restorePurchases();
        else
            ServiceManager.getDefault().checkReceiptAndBindDevice();
    }

    private void restorePurchases()
    {
        RestoreHelper restoreHelper = new RestoreHelper(getApplication(), "YOUR_LICENSE_PUBLIC_KEY");
        // Runs asynchronously; the launch step is already marked, so the splash does not wait for
        // the restore.
        restoreHelper.doRestoreAsync(new PurchaseCallback());
    }

    /**
     * The OK button and a cancel both go through ClickCancelListener to onCancel, which finishes
     * the splash.
     */
    void showOfflineDialog()
    {
        final ClickCancelListener listener = new ClickCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                finish();
            }
        };

        new AlertDialog.Builder(this).setTitle(LocalizationLookup.getLocalizedValue("nl.ui.error"))
                                     .setMessage(LocalizationLookup.getLocalizedValue("nl.message.offline"))
                                     .setNegativeButton(LocalizationLookup.getLocalizedValue("nl.ui.ok"), listener)
                                     .setOnCancelListener(listener).show();
    }

    void showGeoFailedDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // setCancelable(false) means that only the OK button closes the dialog, and it also
        // finishes the splash.
        builder.setTitle(LocalizationLookup.getLocalizedValue("nl.ui.alert")).setMessage(LocalizationLookup.getLocalizedValue("nl.message.failedgeo")).setCancelable(false)
               .setPositiveButton(LocalizationLookup.getLocalizedValue("nl.ui.ok"), new DialogInterface.OnClickListener()
               {
                   @Override
                   public void onClick(DialogInterface dialog, int id)
                   {
                       dialog.cancel();
                       finish();
                   }
               }).show();
    }

    void closeSplash()
    {
        finish();
    }

    /**
     * With no greeting title, returns FINISHED with result -1. Otherwise it shows a dialog and
     * returns WAITING, and a dialog listener later sets the result and calls finishJob. For
     * example, with forceUpgrade "true" the dialog offers Update now, which opens upgradeUrl with
     * result -2, and No thanks; No thanks or a cancel also gives -2, because forceUpgrade is
     * always true in that branch.
     */
    Job.JobStatus showGreeting(final Job.HandlerJob job)
    {
        final String title = ConfigurationAccess.getStringForKey("nl.app.greeting", "title");

        if (title == null)
        {
            job.setJobResult(-1);
            return Job.JobStatus.FINISHED;
        }

        final String message = ConfigurationAccess.getStringForKey("nl.app.greeting", "message");
        final boolean forceUpgrade = ValueParser.parseBoolean(ConfigurationAccess.getStringForKey("nl.app.greeting", "forceUpgrade"));
        final String upgradeUrl = ConfigurationAccess.getStringForKey("nl.app.greeting", "upgradeUrl");

        if (!forceUpgrade)
        {
            final ClickCancelListener listener = new ClickCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    job.setJobResult(-1);
                    job.finishJob();
                }
            };

            new AlertDialog.Builder(this).setTitle(title).setMessage(message).setNegativeButton(LocalizationLookup.getLocalizedValue("nl.ui.ok"), listener)
                                         .setOnCancelListener(listener).show();
            return Job.JobStatus.WAITING;
        }
        else
        {
            final ClickCancelListener listener = new ClickCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    job.setJobResult(forceUpgrade ? -2 : -1);
                    job.finishJob();
                }
            };

            new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                                         .setPositiveButton(LocalizationLookup.getLocalizedValue("nl.ui.updatenow"), new DialogInterface.OnClickListener()
                                         {
                                             @Override
                                             public void onClick(DialogInterface dialog, int which)
                                             {
                                                 startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(upgradeUrl)));
                                                 job.setJobResult(-2);
                                                 job.finishJob();
                                             }
                                         }).setNegativeButton(LocalizationLookup.getLocalizedValue("nl.ui.nothanks"), listener)
                                         .setOnCancelListener(listener).show();
            return Job.JobStatus.WAITING;
        }
    }

    /**
     * Called once every step in stepsMarker is marked, and hands the finish over to the base
     * class.
     */
    private final StepTracker.StepsMarkedListener minimumTimeListener = new StepTracker.StepsMarkedListener()
    {
        @Override
        public void onAllMarked()
        {
            finishOnStart(false);
        }
    };

    /**
     * Called once per launch phase with the launch job. Returning WAITING from showGreeting keeps
     * the job open until the greeting dialog finishes it; every other phase finishes straight
     * away.
     */
    private final LaunchManager.OnLaunchProgressChangedListener launchProgressListener = new LaunchManager.OnLaunchProgressChangedListener()
    {
        @Override
        public Job.JobStatus onLaunchProgressChanged(Job.HandlerJob job, int phase)
        {
            showLaunchProgress(phase, true);

            if (phase == LaunchManager.LAUNCH_PROGRESS_CONFIGURATION_LOADED)
            {
                // Placed at the configuration-loaded phase because initTracking reads its settings
                // from the loaded configuration.
                initTracking();

                return showGreeting(job);
            }

            return Job.JobStatus.FINISHED;
        }
    };

    private final LaunchManager.OnLaunchCompletedListener launchCompletedListener = new LaunchManager.OnLaunchCompletedListener()
    {
        @Override
        public void onLaunchCompleted(int resultCode)
        {
            // Only codes 0 to 3 are handled; any other code does nothing and leaves the splash
            // showing.
            switch (resultCode)
            {
                case 0:
                    onLaunchSucceeded();
                    break;

                case 1:
                    showOfflineDialog();
                    break;

                case 2:
                    closeSplash();
                    break;

                case 3:
                {
                    showGeoFailedDialog();
                    break;
                }
            }
        }
    };

    /**
     * debugLog turns debug mode on when the value is missing or unparsable (default true). The QoS
     * interval is read in seconds and converted to milliseconds; a missing or empty sampleInterval
     * gives 60 × 1000 = 60000, and "30" gives 30000. A non-numeric value makes Long.parseLong
     * throw NumberFormatException. The QoS and GA trackers are added before the lifecycle
     * callbacks are registered.
     */
    private void initTracking()
    {
        int qosInterval = 60;

        NLTracking.init(getApplicationContext());

        final String debugLogString = ConfigurationAccess.resolveKey("debugLog");
        boolean enable = ValueParser.parseBoolean(debugLogString, true);
        final NLTracking tracking = NLTracking.getInstance();
        tracking.setDebugMode(enable);

        final QosTracker.QosTrackerBuilder builder = new QosTracker.QosTrackerBuilder(getApplication());
        builder.setServerUrl(ConfigurationAccess.getUrl("nl.service.qos"))
               .setInterval(Long.parseLong(getQosSetting("sampleInterval", String.valueOf(qosInterval))) * 1000L)
               .setSiteId(ConfigurationAccess.getStringForKey("nl.service.qos", "siteID", null))
               .setProductId(ConfigurationAccess.getStringForKey("nl.service.qos", "productID", null));
        tracking.addTracker(builder.create());

        final GATracker.GATrackerBuilder gaBuilder = new GATracker.GATrackerBuilder(getApplication());
        gaBuilder.setGaa(ConfigurationAccess.getStringForKey("nl.service.gaa", "gaa"));
        tracking.addTracker(gaBuilder.buildTracker());
        getApplication().registerActivityLifecycleCallbacks(tracking.getActivityLifecycleCallbacks());
    }

    /**
     * Both null and empty configuration values fall back to defaultValue.
     */
    private String getQosSetting(String key, String defaultValue)
    {
        String value = ConfigurationAccess.getStringForKey("nl.service.qos", key);
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    /**
     * Walks every phase from IDLE up to targetPhase inclusive, and only the last one gets delay
     * true. For example, with a target of CONFIGURATION_LOADED, the IDLE step shows nothing and
     * the final step sets the status and starts the sponsor timer. A target below IDLE makes no
     * calls.
     */
    private void runProgressUpTo(int targetPhase)
    {
        for (int phase = LaunchManager.LAUNCH_PROGRESS_IDLE; phase <= targetPhase; phase++)
        {
            showLaunchProgress(phase, phase == targetPhase);
        }
    }

    /**
     * Routes button clicks to onCancel, so one handler covers both a button press and a dialog
     * cancellation.
     */
    public abstract class ClickCancelListener implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            onCancel(dialog);
        }
    }

    private void showStatus(String s)
    {
    }

    private void handleConfigChange(Configuration newConfig)
    {
    }
}
