/*
 * Runs the onViewReady hook once per init call, and only for a non-null view. The constructor
 * calls init, which clears the flag and then runs the hook, so calling init again reruns it. The
 * constructor's call happens before subclass field initializers run.
 */
package com.garlavo.headerrecyclerview.composite;

import android.view.View;

/**
 * Init view with callback.
 */

public class ViewInitializer
{
    private final View view;
    private boolean initialized;

    public ViewInitializer(View view)
    {
        this.view = view;
        init();
    }

    public void init()
    {
        reset();
        runInitOnce();
    }

    protected void onViewReady(View view)
    {
    }

    protected void reset()
    {
        initialized = false;
    }

    private void runInitOnce()
    {
        if (!initialized)
        {
            initialized = true;
            if (view != null) onViewReady(view);
        }
    }

}
