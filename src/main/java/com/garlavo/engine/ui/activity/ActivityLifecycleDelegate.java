/*
 * Mirrors an Activity's lifecycle into a status value, a task context and any global lifecycle
 * dispatcher, and reports orientation to a listener. The host activity calls each on* method from
 * its matching callback. Each one that touches the StatusDispatcher or TaskContext does so first,
 * then forwards the event to ActivityLifecycleCompat's dispatcher when one is registered. onCreate
 * reports the starting orientation unconditionally; onConfigChanged reports a later one only when
 * it differs from the stored field.
 */
package com.garlavo.engine.ui.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.garlavo.task.TaskContext;
import com.garlavo.engine.application.lifecycle.ActivityLifecycleCompat;
import com.garlavo.engine.ui.status.StatusDispatcher;

public class ActivityLifecycleDelegate {
    private final StatusDispatcher stateTracker;
    private final TaskContext sessionTracker;
    private final Activity activity;
    private final OrientationListener listener;
    /**
     * Last orientation passed to the listener; it is 0 until onCreate stores the real value.
     */
    private int orientation;

    public ActivityLifecycleDelegate(Activity activity, OrientationListener callbacks) {
        this.activity = activity;
        listener = callbacks;
        stateTracker = new StatusDispatcher();
        sessionTracker = new TaskContext();
    }

    public void onCreate(Bundle savedInstanceState) {
        // Opposite callbacks set equal values: onCreate and onStop set 1, onStart and onPause set
        // 2, onResume sets 3 and onDestroy sets 0.
        stateTracker.setStatus(1);
        sessionTracker.reset();

        int orientation = activity.getResources().getConfiguration().orientation;
        dispatchOrientation(orientation, false);

        // The dispatcher is looked up on every call, so one registered or cleared later is seen by
        // the next callback; null means the event is dropped.
        ActivityLifecycleCompat.ActivityLifecycleListener dispatcher = ActivityLifecycleCompat.getDispatcher();
        if(dispatcher != null) {
            dispatcher.onActivityCreated(activity, savedInstanceState);
        }
    }

    public void onStart() {
        stateTracker.setStatus(2);

        ActivityLifecycleCompat.ActivityLifecycleListener dispatcher = ActivityLifecycleCompat.getDispatcher();
        if(dispatcher != null) {
            dispatcher.onActivityStarted(activity);
        }
    }

    public void onResume() {
        stateTracker.setStatus(3);
        sessionTracker.resume();

        ActivityLifecycleCompat.ActivityLifecycleListener dispatcher = ActivityLifecycleCompat.getDispatcher();
        if(dispatcher != null) {
            dispatcher.onActivityResumed(activity);
        }
    }

    public void onConfigChanged(Configuration newConfig) {
        dispatchOrientation(newConfig.orientation, true);
    }

    public void onPause() {
        stateTracker.setStatus(2);
        sessionTracker.pause();

        ActivityLifecycleCompat.ActivityLifecycleListener dispatcher = ActivityLifecycleCompat.getDispatcher();
        if(dispatcher != null) {
            dispatcher.onActivityPaused(activity);
        }
    }

    public void onStop() {
        stateTracker.setStatus(1);

        ActivityLifecycleCompat.ActivityLifecycleListener dispatcher = ActivityLifecycleCompat.getDispatcher();
        if(dispatcher != null) {
            dispatcher.onActivityStopped(activity);
        }
    }

    public void onSaveState(Bundle outState) {
        ActivityLifecycleCompat.ActivityLifecycleListener dispatcher = ActivityLifecycleCompat.getDispatcher();
        if(dispatcher != null) {
            dispatcher.onActivitySaveInstanceState(activity, outState);
        }
    }

    public void onDestroy() {
        stateTracker.setStatus(0);
        sessionTracker.destroyAll();

        ActivityLifecycleCompat.ActivityLifecycleListener dispatcher = ActivityLifecycleCompat.getDispatcher();
        if(dispatcher != null) {
            dispatcher.onActivityDestroyed(activity);
        }
    }

    /**
     * With changed false the value is stored and reported regardless; with changed true it is
     * reported only if it differs. Example: stored 1, onConfigChanged with 1 does nothing, while 2
     * stores 2 and calls onOrientationChanged(2, true).
     */
    protected void dispatchOrientation(int newOrientation, boolean changed) {
        if (!changed || orientation != newOrientation) {
            orientation = newOrientation;

            if (listener != null) {
                listener.onOrientationChanged(newOrientation, changed);
            }
        }
    }

    public interface OrientationListener {
        void onOrientationChanged(int newOrientation, boolean changed);
    }
}
