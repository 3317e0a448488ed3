/*
 * Gives each FragmentActivity its own ActivityLifecycleDelegate and forwards every lifecycle step
 * to it after the framework's own handling. Because super always runs first, the delegate acts on
 * an activity already in the new state. The activity also listens for orientation changes from the
 * delegate, doing nothing unless a subclass overrides the hook.
 */
package com.garlavo.engine.ui.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * <p>
 * The base activity for all activities.
 * </p>
 *
 */
public class CommonActivity extends FragmentActivity
        implements ActivityLifecycleDelegate.OrientationListener {

    /**
     * Built once per activity with this as both the host and the listener, and never replaced.
     */
    private final ActivityLifecycleDelegate lifecycleDelegate =
            new ActivityLifecycleDelegate(this, this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the delegate sees a created activity and the same saved
        // state.
        lifecycleDelegate.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleDelegate.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleDelegate.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        lifecycleDelegate.onConfigChanged(newConfig);
    }

    @Override
    protected void onPause() {
        super.onPause();
        lifecycleDelegate.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        lifecycleDelegate.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Placed after super so the delegate adds to the bundle the framework has already written.
        lifecycleDelegate.onSaveState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        lifecycleDelegate.onDestroy();
    }

    /**
     * Empty by default; override to react to orientation changes the delegate reports.
     */
    @Override
    public void onOrientationChanged(int orientation, boolean fromUser) {
    }

}
