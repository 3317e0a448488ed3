package com.garlavo.engine.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.garlavo.engine.application.configuration.StartupManager;

/**
 * The activity delegate, handles data processing in {@link Activity#onCreate(Bundle)},
 * {@link Activity#onPostCreate(Bundle)} and {@link Activity#onDestroy()} methods.
 */
public class ActivityDelegate {

    private final Activity           activity;
    private final ActivityCallbacks  callbacks;
    /**
     * Set only on the redirect path; it selects which destroy callback runs.
     */
    private       boolean            redirectedToLaunch;
    /**
     * Carries the create-time state to handlePostCreate and is cleared there.
     */
    private       Bundle             pendingState;

    public ActivityDelegate(final Activity activity, final ActivityCallbacks callbacks) {
        this.activity = activity;
        this.callbacks = callbacks;
    }

    protected void handleCreate(final Bundle savedInstanceState) {
        // Until startup has finished, every screen is redirected to the launch screen instead of
        // being created.
        if (StartupManager.getInstance().isStarted()) {
            // The Application has been initialized, continue current task.
            final Bundle stateToDispatch = savedInstanceState != null ? savedInstanceState :
                    activity.getIntent().getBundleExtra("com.garlavo.framework.intent.extra.LAUNCH_TARGET_STATE");
            // Keep the state so that it can be delivered in onPostCreate.
            pendingState = stateToDispatch;
            // Without real saved state, the state captured at redirect time and carried in the
            // target intent is used.
            callbacks.onCreateActivity(stateToDispatch);
        } else {
            Log.d("BaseActivityDelegate", "Application has not been initialized, open the launch activity.");
            // Make the flag to indicate we have redirected user to launch activity.
            redirectedToLaunch = true;
            // The app has not been initialized: launch the launch screen, passing the current
            // intent and state as the launch target.
            final Intent pending = new Intent(activity.getIntent());
            // Attached to a copy of the original intent, so its other extras still reach the
            // screen when it is started again. A null state stores a null extra.
            pending.putExtra("com.garlavo.framework.intent.extra.LAUNCH_TARGET_STATE", savedInstanceState);
            final Intent launchIntent = new Intent();
            launchIntent.setAction("com.garlavo.framework.intent.action.LAUNCH");
            launchIntent.setPackage(activity.getPackageName());
            // The launch screen is resolved by action within this package. SINGLE_TOP lets an
            // existing top instance receive the target through onNewIntent instead of a second
            // instance being created.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            launchIntent.putExtra("com.garlavo.framework.intent.extra.LAUNCH_TARGET", pending);
            activity.startActivity(launchIntent);
            // Suppresses the transition so the redirect is not visible.
            activity.overridePendingTransition(0, 0);

            // Invoke callback to install redirection.
            callbacks.onRedirectToLaunch();
            // Always finish current activity.
            activity.finish();
        }
    }

    protected void handlePostCreate(final Bundle savedInstanceState) {
        // Real saved state takes precedence over the state carried through the launch.
        final Bundle dispatchState = savedInstanceState != null ? savedInstanceState : pendingState;
        pendingState = null;
        if (dispatchState != null) {
            // Called only with non-null state.
            callbacks.onRestoreInstanceState(dispatchState);
        }
        callbacks.onPostCreateActivity(dispatchState);
    }

    protected void handleDestroy() {
        if (!redirectedToLaunch) {
            // Normal destroy process, just stop current lifecycle.
            callbacks.onDestroyActivity();
        } else {
            // After a redirect, the base onCreate ran with null state, so normal teardown is
            // skipped.
            callbacks.onDestroyRedirected();
        }
    }

    /**
     * The callbacks through which the delegate drives the activity lifecycle.
     */
    public interface ActivityCallbacks {

        /**
         * On create activity.
         *
         * @param savedInstanceState the state to create the activity with, may be <tt>null</tt>.
         */
        void onCreateActivity(Bundle savedInstanceState);

        void onRedirectToLaunch();

        void onPostCreateActivity(Bundle savedInstanceState);

        void onDestroyRedirected();

        void onDestroyActivity();

        void onRestoreInstanceState(Bundle savedInstanceState);

    }

}
