package com.garlavo.engine.ui.activity;

import android.os.Bundle;

/**
 * Activity that uses action bar and {@link ActivityDelegate} to handle data processing during
 * <tt>onCreate</tt>, <tt>onPostCreate</tt> and <tt>onDestroy</tt> phrase.
 * <p/>
 * Like {@link BaseActivity}, but based on {@link CommonActionBarActivity}.
 */
public class BaseActionBarActivity
        extends CommonActionBarActivity
        implements ActivityDelegate.ActivityCallbacks {

    /**
     * Created at field initialisation, before onCreate. This activity serves as both the target
     * and the callbacks.
     */
    private ActivityDelegate delegate = new ActivityDelegate(this, this);

    @Override
    @Deprecated
    protected final void onCreate(final Bundle savedInstanceState) {
        // Final so that subclasses override onCreateActivity instead; the base onCreate runs only
        // through the delegate's callbacks.
        delegate.handleCreate(savedInstanceState);
    }

    @Override
    @Deprecated
    protected final void onPostCreate(final Bundle savedInstanceState) {
        delegate.handlePostCreate(savedInstanceState);
    }

    @Override
    @Deprecated
    protected final void onDestroy() {
        delegate.handleDestroy();
    }

    @Override
    public void onCreateActivity(final Bundle savedInstanceState) {
        // Reaches CommonActionBarActivity.onCreate, which also drives the lifecycle delegate.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPostCreateActivity(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onDestroyActivity() {
        super.onDestroy();
    }

    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Android requires every onCreate to reach the base implementation, even when the activity is
     * being finished.
     */
    @Override
    public void onRedirectToLaunch() {
        // Completes the base creation without any saved state.
        super.onCreate(null);
    }

    /**
     * Bypasses onDestroyActivity so subclass teardown is skipped for a screen that was never
     * created.
     */
    @Override
    public void onDestroyRedirected() {
        // Destroys this activity finally.
        super.onDestroy();
    }

}
