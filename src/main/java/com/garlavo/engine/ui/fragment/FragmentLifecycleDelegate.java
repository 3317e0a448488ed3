/*
 * Tracks a fragment's lifecycle in a status value and a task context, and reports orientation to a
 * listener. The host fragment calls each method from its matching callback after super; unlike the
 * activity delegate it forwards nothing to a global dispatcher, and several callbacks are empty
 * hooks. Orientation is first read in onActivityCreated and afterwards only on configuration
 * changes.
 */
package com.garlavo.engine.ui.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.garlavo.task.TaskContext;
import com.garlavo.engine.ui.status.StatusDispatcher;

public class FragmentLifecycleDelegate {
    protected final Fragment fragment;
    private final StatusDispatcher stateTracker;
    private final TaskContext sessionTracker;
    private final FragmentOrientationListener listener;
    private int orientation;

    public FragmentLifecycleDelegate(Fragment fragment, FragmentOrientationListener callbacks) {
        this.fragment = fragment;
        listener = callbacks;
        stateTracker = new StatusDispatcher();
        sessionTracker = new TaskContext();
    }

    public void onAttach(Activity activity) {}

    public void onCreate(Bundle savedInstanceState) {
        stateTracker.setStatus(1);
        sessionTracker.reset();
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {}

    public void onActivityCreated(Bundle savedInstanceState) {
        // getResources on a support Fragment needs the fragment attached to an activity, as it is
        // by this callback.
        int orientation = fragment.getResources().getConfiguration().orientation;
        dispatchOrientation(orientation, false);
    }

    public void onStart() {
        stateTracker.setStatus(2);
    }

    public void onResume() {
        stateTracker.setStatus(3);
        sessionTracker.resume();
    }

    public void onConfigChanged(Configuration newConfig) {
        dispatchOrientation(newConfig.orientation, true);
    }

    /**
     * Only the task context reacts to hiding; the status value stays where onResume or onPause
     * left it.
     */
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            sessionTracker.pause();
        } else {
            sessionTracker.resume();
        }
    }

    public void onPause() {
        stateTracker.setStatus(2);
        sessionTracker.pause();
    }

    public void onStop() {
        stateTracker.setStatus(1);
    }

    public void onSaveState(Bundle outState) {}

    public void onDestroyView() {}

    public void onDestroy() {
        stateTracker.setStatus(0);
        sessionTracker.destroyAll();
    }

    public void onDetach() {}

    /**
     * Always false here; a subclass of this delegate must override it for any other answer.
     */
    public boolean isReady() {
        return false;
    }

    /**
     * A first report always goes out and stores the value; a config report goes out only if the
     * value moved, so stored 2 followed by a config change with 2 gives no call.
     */
    protected void dispatchOrientation(int newOrientation, boolean changed) {
        if (!changed || orientation != newOrientation) {
            orientation = newOrientation;

            if (listener != null) {
                listener.onOrientationChanged(newOrientation, changed);
            }
        }
    }

    public interface FragmentOrientationListener {
        void onOrientationChanged(int newOrientation, boolean changed);
    }
}
