/*
 * Starts the StubBackend and launches SplashActivity from the manifest's launcher intent. It waits
 * for the splash screen to finish and prints each activity the launch starts, plus each tab label
 * of the main screen with the selected one marked. The backend is stopped in finally, so it stops
 * even when a step throws.
 */
package com.garlavo.etn;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.garlavo.etn.ui.activity.MainActivity;
import com.garlavo.etn.ui.activity.SplashActivity;
import com.garlavo.stub.backend.StubBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a user does (README: mvn -q test -Dtest=StartApp): the stand-in backend, then SplashActivity from
 * the launcher under Robolectric; prints each screen it opens and what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubBackend backend = TestApp.startBackend();
        System.out.println("Stand-in backend at " + backend.getBaseUrl());
        try {
            SplashActivity splash = TestApp.launch();
            System.out.println("Opened " + splash.getClass().getSimpleName());
            TestApp.await(splash::isFinishing);
            // Peeking leaves the intent in the shadow's queue, so TestApp.next can still take it
            // below.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            System.out.println("Splash finished the launch and opened " + next.getComponent().getShortClassName());
            MainActivity main = TestApp.next(MainActivity.class);
            TabLayout tabs = main.findViewById(R.id.tabs);
            // The tab labels sit in each tab's custom view under R.id.tv_tab.
            for (int i = 0; i < tabs.getTabCount(); i++) {
                TextView tab = tabs.getTabAt(i).getCustomView().findViewById(R.id.tv_tab);
                System.out.println("  tab: " + tab.getText() + (tabs.getSelectedTabPosition() == i ? " (selected)" : ""));
            }
            printStarted();
        } finally {
            StubBackend.stop();
        }
    }

    private static void printStarted() {
        // getNextStartedActivity removes one intent per call and returns null when the queue is
        // empty. This loop therefore prints and drains every start still queued.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            System.out.println("Opened " + intent.getComponent().getShortClassName());
        }
    }
}
