/*
 * Delivers activity lifecycle events to ActivityLifecycleListener objects across API levels. A
 * CompatImpl picked once at class load handles registration: from API 14 each listener is wrapped
 * in a platform ActivityLifecycleCallbacks and registered on the Application, while older levels
 * keep listeners in a CallbackDispatcher that relays whatever events are passed to its own
 * methods. ActivityLifecycleAdapter is a listener that counts activities to turn per-activity
 * events into app-wide hooks. Callers of getDispatcher must handle null, which API 14 and above
 * return.
 */
package com.garlavo.engine.application.lifecycle;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;

public final class ActivityLifecycleCompat {

    /**
     * Has the same seven callbacks as the platform's ActivityLifecycleCallbacks, so the wrapper
     * can forward each one directly.
     */
    public interface ActivityLifecycleListener {
        void onActivityCreated(Activity activity, Bundle savedInstanceState);

        void onActivityStarted(Activity activity);

        void onActivityResumed(Activity activity);

        void onActivityPaused(Activity activity);

        void onActivityStopped(Activity activity);

        void onActivitySaveInstanceState(Activity activity, Bundle outState);

        void onActivityDestroyed(Activity activity);
    }

    /**
     * Turns per-activity events into app-wide ones by counting the activities between each pair of
     * events; a hook fires when a count leaves zero or returns to it. Subclasses override only the
     * onApplicationUI hooks they need.
     */
    public static class ActivityLifecycleAdapter implements ActivityLifecycleListener {

        private int mActivityCreatedCounter;
        private int mActivityStartedCounter;
        private int mActivityResumedCounter;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (mActivityCreatedCounter == 0) {
                onApplicationUICreated(activity, savedInstanceState);
            }
            mActivityCreatedCounter++;
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            mActivityCreatedCounter--;
            if (mActivityCreatedCounter == 0) {
                onApplicationUIDestroyed(activity);
            }
        }

        public void onApplicationUICreated(Activity activity, Bundle savedInstanceState) {
        }

        public void onApplicationUIDestroyed(Activity activity) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Example: A starts (0 to 1, onApplicationUIStarted fires), B starts (1 to 2), A stops
            // (2 to 1), B stops (1 to 0, onApplicationUIStopped fires).
            if (mActivityStartedCounter == 0) {
                onApplicationUIStarted(activity);
            }
            mActivityStartedCounter++;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // The count drops before the test, so the hook fires as the last activity leaves.
            mActivityStartedCounter--;
            if (mActivityStartedCounter == 0) {
                onApplicationUIStopped(activity);
            }
        }

        public void onApplicationUIStarted(Activity activity) {
        }

        public void onApplicationUIStopped(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (mActivityResumedCounter == 0) {
                onApplicationUIResumed(activity);
            }
            mActivityResumedCounter++;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // The platform pauses the outgoing activity before resuming the incoming one, so this
            // count touches zero on each switch and the paused and resumed hooks fire. The started
            // count usually stays above zero, since the old activity stops after the new one
            // starts.
            mActivityResumedCounter--;
            if (mActivityResumedCounter == 0) {
                onApplicationUIPaused(activity);
            }
        }

        /**
         * Saving state has no app-wide counterpart, so nothing is counted.
         */
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        public void onApplicationUIResumed(Activity activity) {
        }

        public void onApplicationUIPaused(Activity activity) {
        }
    }

    /**
     * Passes each event to every listener added so far, in the order they were added.
     */
    public static final class CallbackDispatcher implements ActivityLifecycleListener {

        /**
         * Guarded by its own monitor in both addCallback and snapshot.
         */
        private final ArrayList<ActivityLifecycleListener> callbacks = new ArrayList<ActivityLifecycleListener>();

        /**
         * Package-private, so instances come from within this package, as LegacyImpl does.
         */
        CallbackDispatcher() {

        }

        /**
         * There is no deduplication, so a listener added twice gets every event twice.
         */
        void addCallback(ActivityLifecycleListener callback) {
            synchronized (callbacks) {
                callbacks.add(callback);
            }
        }

        /**
         * Copies under the lock so that listeners run outside it and can add listeners
         * mid-dispatch without disturbing the loop; null means there is no one to call.
         */
        private Object[] snapshot() {
            synchronized (callbacks) {
                if (callbacks.size() > 0) {
                    return callbacks.toArray();
                }

                return null;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // A listener added during this loop first hears the next event.
            Object[] objects = snapshot();
            if (objects != null) {
                for (Object o : objects) {
                    ((ActivityLifecycleListener) o).onActivityCreated(
                            activity, savedInstanceState);
                }
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            Object[] objects = snapshot();
            if (objects != null) {
                for (Object o : objects) {
                    ((ActivityLifecycleListener) o).onActivityStarted(activity);
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Object[] objects = snapshot();
            if (objects != null) {
                for (Object o : objects) {
                    ((ActivityLifecycleListener) o).onActivityResumed(activity);
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Object[] objects = snapshot();
            if (objects != null) {
                for (Object o : objects) {
                    ((ActivityLifecycleListener) o).onActivityPaused(activity);
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Object[] objects = snapshot();
            if (objects != null) {
                for (Object o : objects) {
                    ((ActivityLifecycleListener) o).onActivityStopped(activity);
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            Object[] objects = snapshot();
            if (objects != null) {
                for (Object o : objects) {
                    ((ActivityLifecycleListener) o).onActivitySaveInstanceState(activity, outState);
                }
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Object[] objects = snapshot();
            if (objects != null) {
                for (Object o : objects) {
                    ((ActivityLifecycleListener) o).onActivityDestroyed(activity);
                }
            }
        }
    }

    /**
     * Strategy for registering listeners, picked per API level.
     */
    interface CompatImpl {

        void registerCallback(Application application, ActivityLifecycleListener callback);

        CallbackDispatcher getDispatcher();
    }

    /**
     * Chosen once when the class loads and shared by all static calls.
     */
    static CompatImpl impl;

    static {
        // Application.registerActivityLifecycleCallbacks exists from API 14 on, so older devices
        // use the dispatcher instead.
        if (Build.VERSION.SDK_INT >= 14) {
            impl = new ApiLevel14Impl();
        } else {
            impl = new LegacyImpl();
        }
    }

    /**
     * Returns null from API 14 on, where the platform calls listeners directly.
     */
    public static ActivityLifecycleListener getDispatcher() {
        return impl.getDispatcher();
    }

    public static void registerCallback(Application application, ActivityLifecycleListener callback) {
        impl.registerCallback(application, callback);
    }

    // Below API 14 callbacks are only collected; they receive events through the dispatcher.
    static class LegacyImpl implements CompatImpl {

        private final CallbackDispatcher dispatcher = new CallbackDispatcher();

        @Override
        public CallbackDispatcher getDispatcher() {
            return dispatcher;
        }

        @Override
        public void registerCallback(Application application, ActivityLifecycleListener callback) {
            dispatcher.addCallback(callback);
        }
    }

    @TargetApi(14)
    static class ApiLevel14Impl implements CompatImpl {

        /**
         * Adapts a listener to the platform callback interface, forwarding each call unchanged.
         */
        static class CallbackWrapper implements android.app.Application.ActivityLifecycleCallbacks {

            private final ActivityLifecycleListener callback;

            CallbackWrapper(ActivityLifecycleListener callback) {
                this.callback = callback;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                callback.onActivityCreated(activity, savedInstanceState);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                callback.onActivityStarted(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                callback.onActivityResumed(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                callback.onActivityPaused(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                callback.onActivityStopped(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                callback.onActivitySaveInstanceState(activity, outState);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                callback.onActivityDestroyed(activity);
            }

            /**
             * Equality follows the wrapped listener's identity, so a new wrapper around the same
             * listener equals the registered one, which lets equality-based removal find it;
             * hashCode agrees because equal wrappers share a listener.
             */
            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (!(o instanceof CallbackWrapper)) {
                    return false;
                }
                return ((CallbackWrapper) o).callback == callback;
            }

            @Override
            public int hashCode() {
                return callback.hashCode();
            }
        }

        @Override
        public void registerCallback(Application application, ActivityLifecycleListener callback) {
            // Null listeners are ignored.
            if (callback != null) {
                application.registerActivityLifecycleCallbacks(new CallbackWrapper(callback));
            }
        }

        @Override
        public CallbackDispatcher getDispatcher() {
            return null;
        }
    }
}
