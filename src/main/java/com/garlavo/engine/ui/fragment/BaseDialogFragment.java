/*
 * A DialogFragment base class that calls super in each lifecycle callback and then the same step
 * on its FragmentLifecycleDelegate, so the delegate always runs after the framework's own work.
 * The delegate gets this instance as both the fragment and the orientation listener, which closes
 * a loop: its orientation checks call back into onOrientationChanged here, where subclasses add
 * behaviour.
 */
package com.garlavo.engine.ui.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

/**
 * This is a {@link DialogFragment} that forwards its lifecycle callbacks to a {@link
 * FragmentLifecycleDelegate}.<br> If you want to define your own {@link DialogFragment}, inherits
 * from this class.<br/> You can override {@link #onOrientationChanged(int, boolean)} to custom
 * behaviors.
 */
public class BaseDialogFragment extends DialogFragment implements
        FragmentLifecycleDelegate.FragmentOrientationListener {
    /**
     * Created during field initialisation with this passed twice; the delegate constructor only
     * stores the references and calls nothing on them.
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

        delegate.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Orientation passed from here carries changed true and reaches onOrientationChanged only
        // if it differs from the stored one.
        delegate.onConfigChanged(newConfig);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Hiding pauses the delegate's task context and showing resumes it, without changing its
        // status value.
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

        delegate.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        delegate.onDetach();
    }

    /**
     * Receives the first orientation from onActivityCreated with isConfig false and later
     * differing ones with isConfig true; left empty so subclasses override it as needed.
     */
    @Override
    public void onOrientationChanged(int orientation, boolean isConfig) {
        // empty method
    }
}
