/*
 * Passes an activity's create, post-create and destroy steps to ActivityDelegate, which either
 * runs them normally or sends the user to the launch screen if startup has not finished. The
 * lifecycle overrides are final, and the callbacks call the CommonActivity versions, so subclasses
 * hook in through the callbacks.
 */
package com.garlavo.engine.ui.activity;

import android.os.Bundle;

/**
 * Activity that uses {@link ActivityDelegate} to handle data processing during <tt>onCreate</tt>,
 * <tt>onPostCreate</tt> and <tt>onDestroy</tt> phrase.
 */
public class BaseActivity
        extends CommonActivity
        implements ActivityDelegate.ActivityCallbacks {

    /**
     * Built in the field initializer so it exists before onCreate; this activity is both the host
     * and the callbacks.
     */
    private ActivityDelegate delegate = new ActivityDelegate(this, this);

    @Override
    @Deprecated
    protected final void onCreate(final Bundle savedInstanceState) {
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
     * Runs on the redirect path before the delegate finishes the activity, because Android
     * requires super.onCreate even then.
     */
    @Override
    public void onRedirectToLaunch() {
        // Completes the base creation without any saved state.
        super.onCreate(null);
    }

    /**
     * Both destroy callbacks end in super.onDestroy; overriding this one lets a subclass act
     * differently for a redirected instance.
     */
    @Override
    public void onDestroyRedirected() {
        // Destroys this activity finally.
        super.onDestroy();
    }

}
