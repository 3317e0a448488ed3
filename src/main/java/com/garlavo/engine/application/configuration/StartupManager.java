package com.garlavo.engine.application.configuration;

import android.app.Application;

import com.garlavo.engine.application.ApplicationManager;

import java.util.Set;

/**
 * The application initialization manager.
 */
public final class StartupManager extends ApplicationManager {

    /**
     * Obtain the instance of this initializer, which is registered as application manager.
     *
     * @return a <tt>StartupManager</tt> instance.
     */
    public static StartupManager getInstance() {
        // Looks up the manager registered under "lib.manager.application". The cast throws
        // ClassCastException if a manager of another type is registered under that key.
        return (StartupManager) ApplicationManager.ManagerRegistry.getManager("lib.manager.application");
    }

    private boolean           started;

    private Set<StartupListener> listeners;

    public StartupManager() {
        // use static method getInstance() to access the instance of this
        // manager.
    }

    @Override
    protected void onCreate(Application application) {
        super.onCreate(application);
    }

    public synchronized boolean isStarted() {
        return started;
    }

    /**
     * Listeners are notified only on the change from not started to started, so repeated calls do
     * nothing until stop() clears the flag.
     */
    public synchronized void start() {
        if (!started) {
            started = true;
            notifyListeners();
        }
    }

    /**
     * Clearing the flag notifies nobody; the next start() notifies again.
     */
    public synchronized void stop() {
        started = false;
    }

    protected void notifyListeners() {
        final Object[] contents;
        synchronized (this) {
            // The set is copied under the monitor, so a listener that changes the set does not
            // disturb the loop below.
            contents = listeners == null || listeners.size() <= 0 ? null : listeners.toArray();
        }

        if (contents != null) {
            for (final Object content : contents) {
                ((StartupListener) content).onStarted(this);
            }
        }
    }

    /**
     * The startup listener. It gets notified while the startup manager obtains the started
     * state.
     */
    public interface StartupListener {

        /**
         * Invoked while the {@link StartupManager} is initialized.
         * <p>
         * Never perform intensive operation in this method, since it's invoked from
         * {@link StartupManager#notifyListeners()} method.
         * </p>
         *
         * @param manager the <tt>StartupManager</tt> instance.
         */
        void onStarted(StartupManager manager);

    }

}
