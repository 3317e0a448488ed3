/*
 * A support Fragment base that runs super first in every lifecycle callback and then forwards the
 * same event to a FragmentLifecycleDelegate. The delegate holds this fragment as both host and
 * orientation listener, so orientation reports from onActivityCreated and onConfigurationChanged
 * come back to onOrientationChanged. isReady and onBackPressed give subclasses hooks with fixed
 * default answers.
 */
package com.garlavo.engine.ui.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * This is a {@link android.support.v4.app.Fragment} that forwards its lifecycle callbacks to a
 * {@link FragmentLifecycleDelegate}.<br> If you want to define your own {@link
 * android.support.v4.app.Fragment}, inherits from this class.<br/> You can override {@link
 * #onOrientationChanged(int, boolean)} and {@link #isReady()} to custom behaviors.
 */
public class BaseFragment extends Fragment implements
        FragmentLifecycleDelegate.FragmentOrientationListener {
    /**
     * Built while the fields initialise; the delegate constructor only stores this and calls
     * nothing on it.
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

        // The delegate sets its status and resumes its task context only after super.onResume has
        // returned.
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

        // The delegate's onSaveState is empty, so nothing is added to outState on its side.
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

        delegate.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        delegate.onDetach();
    }

    /**
     * Answers false unless a subclass overrides it, because the delegate's isReady always returns
     * false.
     */
    public boolean isReady() {
        return delegate.isReady();
    }

    /**
     * Called by the activity on back; true when the fragment consumed the event.
     */
    public boolean onBackPressed() {
        // Returning false by default leaves every back press unconsumed until a subclass overrides
        // this.
        return false;
    }

    /**
     * Gets isConfig false for the first report and true only for a configuration change whose
     * orientation differs from the stored one.
     */
    @Override
    public void onOrientationChanged(int orientation, boolean isConfig) {
        // empty method
    }
}
