/*
 * Works as an AppCompat-based launch screen that hands its lifecycle to LaunchDelegate. The
 * delegate queues target intents from the start intent, from onNewIntent or from a saved bundle,
 * and tracks whether the screen is stopped. When launch completes, it starts the queued intents
 * and then calls onLaunchCompleted, which closes this screen.
 */
package com.garlavo.engine.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * <p>
 * The base launch action bar activity, acts as the launch screen activity in application context.
 * </p>
 *
 * @deprecated
 */
@SuppressWarnings("unused")
@Deprecated
public class BaseLaunchActionBarActivity extends AppCompatActivity
        implements LaunchDelegate.LaunchCallbacks {

    private LaunchDelegate launchDelegate = new LaunchDelegate(this, this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null bundle means a fresh start, so the target comes from getIntent(); after
        // recreation the saved queue is restored instead.
        launchDelegate.restorePendingIntents(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Further launch requests reaching this existing instance add their targets to the same
        // queue.
        launchDelegate.handleIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        launchDelegate.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        launchDelegate.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The delegate writes the queue only when it is not empty.
        launchDelegate.savePendingIntents(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLaunchCompleted() {
        // Called after the delegate has started every queued intent, so closing here leaves the
        // targets on screen.
        finish();
    }

}
