/*
 * Works as a CommonActivity-based launch screen whose lifecycle goes to LaunchDelegate. The
 * delegate queues target intents from each incoming intent or a saved bundle, then starts them and
 * calls onLaunchCompleted, which finishes this screen.
 */
package com.garlavo.engine.ui.activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * <p>
 * The base launch activity, acts as the launch screen activity in application context.
 * </p>
 *
 * @deprecated
 */
@SuppressWarnings({"unused"})
@Deprecated
public class BaseLaunchActivity extends CommonActivity implements LaunchDelegate.LaunchCallbacks {

    private LaunchDelegate launchDelegate = new LaunchDelegate(this, this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launchDelegate.restorePendingIntents(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        launchDelegate.handleIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // If completion was requested while stopped, the delegate delivers it now that the screen
        // is visible again.
        launchDelegate.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marks the screen stopped, so a completion that arrives now is held until onRestart.
        launchDelegate.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps queued targets across recreation; onCreate reads them back.
        launchDelegate.savePendingIntents(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLaunchCompleted() {
        finish();
    }

}
