package com.garlavo.engine.ui.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.garlavo.engine.application.configuration.StartupManager;

import java.util.LinkedList;
import java.util.Queue;

/**
 * The launch activity delegate, handles the initialization process and puts relevant pending intent.
 *
 * @deprecated
 */
@SuppressWarnings({"unused"})
@Deprecated
public class LaunchDelegate {

    private final Activity      activity;
    private final LaunchCallbacks callbacks;

    // Targets are started in the order they were queued. A custom bounded queue may reject an
    // offer, which is only logged.
    private final Queue<Intent> pendingIntents;

    /**
     * Indicates a launch is pending; checked when the activity restarts.
     */
    private       boolean       launchPending;

    /**
     * Indicates the activity is stopped.
     */
    private       boolean       stopped;

    /**
     * Instantiates a new launch delegate.
     *
     * @param activity the activity
     */
    public LaunchDelegate(final Activity activity, final LaunchCallbacks callbacks) {
        this(activity, callbacks, null);
    }

    /**
     * Instantiates a new launch delegate.
     *
     * @param activity      the activity
     * @param pendingIntents the queue of pending intents. If <code>null</code>, internal queue used.
     */
    public LaunchDelegate(final Activity activity,
                          final LaunchCallbacks callbacks,
                          final Queue<Intent> pendingIntents) {
        if (pendingIntents == null) {
            // use default internal queue.
            this.pendingIntents = new LinkedList<>();
        } else {
            // use customized queue
            this.pendingIntents = pendingIntents;
        }
        this.activity = activity;
        this.callbacks = callbacks;
    }

    public void restorePendingIntents(final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            final Parcelable[] pendingArray = savedInstanceState
                    .getParcelableArray("com.garlavo.framework.ui.activity.BaseLaunchActivityDelegate"
                            + ".EXTRA_PENDING_INTENTS");
            if (pendingArray != null) {
                for (final Parcelable intent : pendingArray) {
                    // Non-Intent entries are skipped. Restored intents pass through the same
                    // package filter as new ones.
                    if (intent instanceof Intent) {
                        offerIntent((Intent) intent);
                    }
                }
            }
        } else {
            // On a fresh start, the target comes from the LAUNCH_TARGET extra that
            // ActivityDelegate puts in the launch intent.
            queueFromIntent(activity.getIntent());
        }
    }

    /**
     * Handle intent.
     *
     * @param intent the intent
     */
    public void handleIntent(final Intent intent) {
        // Queue the pending intent.
        queueFromIntent(intent);
    }

    /**
     * On restart.
     */
    public void onRestart() {
        stopped = false;
        if (launchPending) {
            // Cleared before completing, so re-entry cannot run the completion twice.
            launchPending = false;
            launchCompleted();
        }
    }

    /**
     * On stop.
     */
    public void onStop() {
        stopped = true;
    }

    /**
     * Save pending intents along with other important data, of course that intent queue.
     *
     * @param outState the bundle store for state.
     */
    public void savePendingIntents(final Bundle outState) {
        final int size = pendingIntents.size();
        if (size > 0) {
            // Copies to an array; the queue itself is left intact.
            final Intent[] intents = pendingIntents.toArray(new Intent[size]);
            // Nothing is written for an empty queue, so restoring finds null and the queue stays
            // empty.
            outState.putParcelableArray(
                    "com.garlavo.framework.ui.activity.BaseLaunchActivityDelegate.EXTRA_PENDING_INTENTS",
                    intents);
        }
    }

    /**
     * Notify that the launch completed, and now pending target activity can be started.
     */
    protected void launchCompleted() {
        if (stopped) {
            // The activity is stopped; completion is deferred until it restarts.
            launchPending = true;
            return;
        }
        final StartupManager startupManager = StartupManager.getInstance();
        if (!startupManager.isStarted()) {
            // Only logged: the pending targets are still dispatched.
            Log.e("BaseLaunchActivity", "Method onLaunchCompleted() called before application being initialized.");
        }
        // Drains the queue, so a repeated completion starts nothing twice.
        for (Intent pendingIntent; (pendingIntent = pendingIntents.poll()) != null; ) {
            // Dispatch the pending intents one by one.
            activity.startActivity(pendingIntent);
        }
        // The callbacks may be null; then only the targets are started.
        if (callbacks != null) {
            callbacks.onLaunchCompleted();
        }
    }

    private void queueFromIntent(final Intent intent) {
        if (intent != null) {
            // A missing extra yields null, which offerIntent drops.
            offerIntent((Intent) intent.getParcelableExtra("com.garlavo.framework.intent.extra.LAUNCH_TARGET"));
        }
    }

    private void offerIntent(final Intent pendingIntent) {
        if (pendingIntent == null) {
            return;
        }
        // Only intents resolving to an activity in this package are queued, so a target intent
        // cannot start another app's component.
        if (!isApplicationTarget(pendingIntent)) {
            Log.w("BaseLaunchActivity", "Ignored intent outside the application: " + pendingIntent);
            return;
        }
        if (!pendingIntents.offer(pendingIntent)) {
            Log.w("BaseLaunchActivity", "Failed to offer intent: " + pendingIntent);
        }
    }

    public boolean isApplicationTarget(final Intent intent) {
        // Null when no activity handles the intent; such intents are dropped.
        final ComponentName component = intent.resolveActivity(activity.getPackageManager());
        return component != null && activity.getPackageName().equals(component.getPackageName());
    }

    /**
     * The listener interface for receiving launch events.
     */
    public interface LaunchCallbacks {

        /**
         * Notify that the launch completed, and now pending target activity can be started.
         */
        void onLaunchCompleted();

    }

}
