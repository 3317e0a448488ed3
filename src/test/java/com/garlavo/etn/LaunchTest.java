/*
 * Exercises the start-up path that SplashActivity runs. With the backend up it ends on
 * MainActivity with two tabs; with the backend down it shows the offline message and starts
 * nothing. Two AppApplication subclasses store a greeting testing choice in shared preferences
 * right after attachBaseContext, and the splash then shows a greeting dialog or a forced-upgrade
 * dialog. A screen built before start-up finishes itself and hands a LAUNCH intent to the splash,
 * which opens that screen after the launch but not a target from another package. Start order is
 * read from Robolectric's started-activity queue.
 */
package com.garlavo.etn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.garlavo.engine.application.configuration.ConfigurationManager.ConfigurationAccess.LocalizationLookup;
import com.garlavo.etn.application.AppApplication;
import com.garlavo.etn.ui.activity.MainActivity;
import com.garlavo.etn.ui.activity.SearchActivity;
import com.garlavo.etn.ui.activity.SplashActivity;
import com.garlavo.stub.backend.StubBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start-up from its launcher, against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @After
    public void tearDown() {
        StubBackend.stop();
    }

    @Test
    public void splashRunsTheLaunchAndOpensMainWithLiveAndShowsTabs() throws Exception {
        TestApp.startBackend();
        MainActivity main = TestApp.launchToMain();
        TabLayout tabs = main.findViewById(R.id.tabs);
        // The tabs carry custom views, so each title is read from the tab's tv_tab text view.
        assertEquals(2, tabs.getTabCount());
        assertEquals("Live", ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.tv_tab)).getText().toString());
        assertEquals("Shows", ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.tv_tab)).getText().toString());
    }

    @Test
    public void withTheBackendDownTheSplashShowsTheOfflineDialog() throws Exception {
        // With no startBackend call, the backend is down for this test.
        TestApp.launch();
        TestApp.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        Dialog dialog = ShadowDialog.getLatestDialog();
        String offline = LocalizationLookup.getLocalizedValue("nl.message.offline");
        assertNotNull(offline);
        assertEquals(offline, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Nothing is started while the offline dialog shows, so the user stays on the splash.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    @Config(application = WelcomeTestingApp.class)
    public void aSelectedGreetingTestingShowsItsMessageAndOkGoesOnToMain() throws Exception {
        TestApp.startBackend();
        SplashActivity splash = TestApp.launch();
        AlertDialog greeting = awaitDialog();
        assertEquals("New shows every week.", ((TextView) greeting.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Dismissing the greeting with its negative button lets the launch go on to the main
        // screen, which the dialog was holding back.
        greeting.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestApp.await(splash::isFinishing);
        TestApp.next(MainActivity.class);
    }

    @Test
    @Config(application = UpgradeTestingApp.class)
    public void aForcedUpgradeOpensTheUpgradeLinkAndNeverTheMainScreen() throws Exception {
        TestApp.startBackend();
        SplashActivity splash = TestApp.launch();
        AlertDialog upgrade = awaitDialog();
        assertEquals("This version is too old.", ((TextView) upgrade.findViewById(android.R.id.message)).getText().toString());

        // The positive button sends the user to the upgrade link in a VIEW intent, and the splash
        // then finishes.
        upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.await(splash::isFinishing);
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://localhost:18080/pages/upgrade.html", view.getDataString());
        // The queue is empty after the link, so the main screen was never started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aScreenOpenedBeforeStartUpGoesThroughTheLaunchAndOpensAfterIt() throws Exception {
        TestApp.startBackend();
        // Finished in onCreate, the screen goes no further, as on a device.
        SearchActivity early = Robolectric.buildActivity(SearchActivity.class).create().get();
        assertTrue(early.isFinishing());
        Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The early screen hands over through this custom action, which the package manager must
        // resolve to the splash.
        assertEquals("com.garlavo.framework.intent.action.LAUNCH", launch.getAction());
        assertEquals(SplashActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0).activityInfo.name);

        // The splash gets that same launch intent, so it knows which screen to open once start-up
        // is done.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        TestApp.await(splash::isFinishing);
        // The target opens over the main screen: it is the last one started.
        TestApp.next(SearchActivity.class);
        TestApp.next(MainActivity.class);

        // A target naming another package's activity is not started.
        launch.putExtra("com.garlavo.framework.intent.extra.LAUNCH_TARGET", new Intent().setClassName("com.example.other", "com.example.other.Home"));
        // The same intent now names another package's activity as its target; the splash must
        // still finish, having started only the main screen.
        TestApp.await(Robolectric.buildActivity(SplashActivity.class, launch).setup().get()::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Waits for a showing dialog and casts it to the support AlertDialog; both the greeting and
     * the upgrade dialog are read this way.
     */
    private static AlertDialog awaitDialog() throws InterruptedException {
        TestApp.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The app as a user starts it who chose the greeting testing earlier: the choice is stored before the managers start. */
    public static class WelcomeTestingApp extends AppApplication {
        @Override
        protected void attachBaseContext(Context base) {
            super.attachBaseContext(base);
            selectTesting(this, "welcome");
        }
    }

    /** The same with the forced-upgrade testing chosen. */
    public static class UpgradeTestingApp extends AppApplication {
        @Override
        protected void attachBaseContext(Context base) {
            super.attachBaseContext(base);
            selectTesting(this, "upgrade");
        }
    }

    static void selectTesting(Context app, String testing) {
        // commit writes synchronously, so the choice is stored under the greeting key before
        // attachBaseContext returns.
        app.getSharedPreferences("lib.preferences.manager.configuration.testings", Context.MODE_PRIVATE)
                .edit().putString("greeting", testing).commit();
    }
}
