/*
 * Base for application-wide managers and the static registry that drives their lifecycle. Managers
 * are registered by id, then startManagers gives every one of them its id, the application, one
 * main-thread Handler, one shared cached thread pool and one TaskContext before calling its
 * onCreate; postCreateManagers and configurationChanged then fan the later hooks out in
 * registration order. Until startManagers has run, the getters return null. ManagerTask lets a
 * manager run background tasks on the shared executor and task context.
 */
package com.garlavo.engine.application;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import com.garlavo.task.TaskContext;
import com.garlavo.task.async.ExecutorTask;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class ApplicationManager {

    /**
     * Package-private so only the registry sets them, once in startManagers; getResources
     * dereferences mApplication and so needs the manager started first.
     */
    String mId;
    Application mApplication;
    Handler mHandler;
    Executor mExecutor;
    TaskContext mTaskContext;

    public final String getId() {
        return mId;
    }

    public final Application getApplication() {
        return mApplication;
    }

    public final Resources getResources() {
        return mApplication.getResources();
    }

    public final Handler getHandler() {
        return mHandler;
    }

    public final Executor getExecutor() {
        return mExecutor;
    }

    public final TaskContext getTaskContext() {
        return mTaskContext;
    }

    protected void onCreate(final Application application) {
    }

    protected void onPostCreate(final Application application) {
    }

    protected void onConfigurationChanged(final Application application, final Configuration config) {
    }

    public static final class ManagerRegistry {

        /**
         * LinkedHashMap keeps registration order, which is the order every lifecycle hook runs in;
         * the map is static, so it is one registry per process.
         */
        private static final Map<String, ApplicationManager> managers = new LinkedHashMap<String, ApplicationManager>();

        /**
         * Returns null for an id that was never registered.
         */
        public static ApplicationManager getManager(String id) {
            return managers.get(id);
        }

        public static void registerManager(final String id, final ApplicationManager manager) {
            managers.put(id, manager);
        }

        public static void startManagers(final Application application) {
            // Created once per call and handed to every manager, so all managers post to the same
            // main-thread handler and share one pool and one task context.
            final Handler handler = new Handler(Looper.getMainLooper());
            // A cached pool creates threads on demand and reuses idle ones; the factory only names
            // them.
            final Executor executor = Executors.newCachedThreadPool(new BackgroundThreadFactory());
            final TaskContext taskContext = new TaskContext();

            for (Map.Entry<String, ApplicationManager> entry : managers.entrySet()) {
                final String id = entry.getKey();
                final ApplicationManager manager = entry.getValue();
                manager.mId = id;
                manager.mApplication = application;
                manager.mHandler = handler;
                manager.mExecutor = executor;
                manager.mTaskContext = taskContext;
                // Called right after this manager's own fields are set, so onCreate can use its
                // own getters, but managers registered later are not yet set up at that point.
                manager.onCreate(application);
            }
        }

        /**
         * Runs only after every manager's onCreate has finished.
         */
        public static void postCreateManagers(final Application application) {
            for (ApplicationManager manager : managers.values()) {
                manager.onPostCreate(application);
            }
        }

        public static void configurationChanged(final Application application, final Configuration config) {
            for (ApplicationManager manager : managers.values()) {
                manager.onConfigurationChanged(application, config);
            }
        }
    }

    private static class BackgroundThreadFactory implements ThreadFactory {

        /**
         * Starts at 1, so the first thread is named with #1 and each new one takes the next
         * number.
         */
        private final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "Application Background Task #" + counter.getAndIncrement());
        }
    }

    /**
     * An inner class, so it is created from a manager instance; the no-argument constructor takes
     * that manager's task context and executor, which are still null before startManagers.
     */
    public abstract class ManagerTask<Result> extends ExecutorTask<Result> {

        public ManagerTask() {
            this(mTaskContext, mExecutor);
        }

        public ManagerTask(final TaskContext taskContext, final Executor executor) {
            super(taskContext);
            setExecutor(executor);
        }

        @Override
        protected boolean onPreExecute(final boolean forced) {
            return true;
        }
    }
}
