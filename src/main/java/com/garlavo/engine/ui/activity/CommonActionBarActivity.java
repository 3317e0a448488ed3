/*
 * Gives each AppCompat activity its own ActivityLifecycleDelegate that receives every lifecycle
 * event just after the framework has handled it. Each override calls super first, so the delegate
 * always sees the activity already in the new state. The activity is also the delegate's
 * orientation listener, with an empty default that subclasses can override.
 */
package com.garlavo.engine.ui.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * <p>
 * The base action bar activity for all activities.
 * </p>
 *
 */
public class CommonActionBarActivity extends AppCompatActivity
        implements ActivityLifecycleDelegate.OrientationListener {

    /**
     * Created with the instance and passed this as both the activity and the orientation listener.
     */
    private final ActivityLifecycleDelegate lifecycleDelegate =
            new ActivityLifecycleDelegate(this, this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        // The delegate sees the new configuration only after the framework has applied it.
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
        // Runs after super, so whatever the delegate saves goes into the bundle the framework has
        // already filled.
        lifecycleDelegate.onSaveState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        lifecycleDelegate.onDestroy();
    }

    /**
     * Called by the lifecycle delegate; the empty body ignores orientation changes unless a
     * subclass overrides it.
     */
    @Override
    public void onOrientationChanged(int orientation, boolean fromUser) {
    }

}
