package com.garlavo.etn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.garlavo.etn.ui.activity.MainActivity;
import com.garlavo.etn.ui.activity.SplashActivity;
import com.garlavo.stub.backend.StubBackend;

import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * What the app's tests share: the stand-in backend, the main looper run until a condition holds, and the app
 * started from its launcher the way a user starts it.
 */
public final class TestApp {

    private TestApp() {
    }

    /**
     * Starts the stand-in backend; a run before this one may still be letting go of the port. The app's AsyncTasks
     * (publish point, account) wait for replies the main looper delivers; one left waiting when a test before this
     * one ended would hold AsyncTask's serial executor, so each test gets a serial executor of its own.
     */
    public static StubBackend startBackend() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
        for (int i = 0; ; i++) {
            try {
                return StubBackend.start();
            } catch (java.net.BindException e) {
                if (i == 300) {
                    throw e;
                }
                Thread.sleep(10);
            }
        }
    }

    /** Runs the main looper (and its clock) until the condition holds; replies arrive on other threads. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Starts SplashActivity from the launcher intent of the manifest. */
    public static SplashActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    /** The activity the app started last, created and resumed; it must be of the given class. */
    public static <T extends Activity> T next(Class<T> type) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Launches the app against the running backend and follows it to the main screen. */
    public static MainActivity launchToMain() throws InterruptedException {
        SplashActivity splash = launch();
        await(splash::isFinishing);
        return next(MainActivity.class);
    }
}
