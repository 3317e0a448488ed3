/*
 * A support ListFragment base with the same forwarding pattern: each lifecycle override calls
 * super, then the matching FragmentLifecycleDelegate method, so delegate state always follows the
 * framework's. With this as the delegate's listener, orientation reports come back into
 * onOrientationChanged; unlike the plain fragment base it adds no readiness or back-press hooks.
 */
package com.garlavo.engine.ui.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;

/**
 * This is a {@link android.support.v4.app.ListFragment} that forwards its lifecycle callbacks to a
 * {@link FragmentLifecycleDelegate}.<br> If you want to define your own {@link
 * android.support.v4.app.ListFragment}, inherits from this class.<br/> You can override {@link
 * #onOrientationChanged(int, boolean)} to custom behaviors.
 */
public class BaseListFragment extends ListFragment implements
        FragmentLifecycleDelegate.FragmentOrientationListener {
    /**
     * One delegate per fragment instance, holding this as host and listener for the fragment's
     * whole life.
     */
    private FragmentLifecycleDelegate delegate = new FragmentLifecycleDelegate(this, this);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        delegate.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        delegate.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        delegate.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // First point at which the delegate reads the fragment's resources for orientation, so the
        // first onOrientationChanged call arrives here with isConfig false.
        delegate.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        delegate.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        delegate.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        delegate.onConfigChanged(newConfig);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Passes the hidden state on so the task context pauses while hidden and resumes when
        // shown.
        delegate.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();

        delegate.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

        delegate.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        delegate.onSaveState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        delegate.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Sets the delegate status to 0 and destroys its tasks, after super.onDestroy.
        delegate.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        delegate.onDetach();
    }

    /**
     * Empty hook; overriding it is how a subclass reacts to orientation, because the delegate
     * calls it directly.
     */
    @Override
    public void onOrientationChanged(int orientation, boolean isConfig) {
        // empty method
    }
}
