/*
 * Opens app screens and checks three tracking stores: the hits the GA tracker sent, the QoS
 * records the StubBackend collected, and the events Mixpanel saved to its SQLite database. Every
 * check runs inside TestApp.await, which keeps running the main looper until the record shows up.
 * QoS records map each field name to a list of values, so each expected value is compared as a
 * one-element list.
 */
package com.garlavo.etn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.garlavo.android.tracking.core.NLTracking;
import com.garlavo.android.tracking.ga.GATracker;
import com.garlavo.etn.ui.activity.MainActivity;
import com.garlavo.etn.ui.activity.PlayerActivity;
import com.garlavo.etn.ui.activity.SearchActivity;
import com.garlavo.services.bean.NLSProgram;
import com.garlavo.stub.backend.StubBackend;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Tracking from the app's screens: the GA stand-in's hits, the stand-in backend's QoS collector, Mixpanel's store.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    @After
    public void tearDown() {
        // Stops the backend each test started, so the next test's startBackend gets a fresh one.
        StubBackend.stop();
    }

    @Test
    public void aScreenTheUserOpensReachesGaAndQosAndTheAppOpenReachesMixpanel() throws Exception {
        StubBackend backend = TestApp.startBackend();
        MainActivity main = TestApp.launchToMain();
        // Clicks every ImageButton in the toolbar. TestApp.next then requires the first screen
        // started to be SearchActivity.
        for (int i = 0; i < main.getToolbar().getChildCount(); i++) {
            if (main.getToolbar().getChildAt(i) instanceof ImageButton) {
                main.getToolbar().getChildAt(i).performClick();
            }
        }
        TestApp.next(SearchActivity.class);

        GATracker ga = (GATracker) NLTracking.getInstance().getTracker(GATracker.DEFAULT_ID);
        // "&cd" is the screen-name parameter of a GA hit, so this waits for a hit naming the
        // Search screen.
        TestApp.await(() -> hasHit(ga.getTracker().getSentHits(), "&cd", "Search"));
        TestApp.await(() -> {
            for (Map<String, List<String>> record : backend.getQosRecords()) {
                // A PAGE record must name the Search page and the "etn" site, and carry some
                // networkType value.
                if (Arrays.asList("PAGE").equals(record.get("type")) && Arrays.asList("Search").equals(record.get("pageName"))
                        && Arrays.asList("etn").equals(record.get("siteID")) && record.get("networkType") != null) {
                    return true;
                }
            }
            return false;
        });
        File mixpanel = RuntimeEnvironment.getApplication().getDatabasePath("mixpanel");
        // The database file only exists once Mixpanel has written to it. The quotes make the text
        // match the JSON event name "App Open" rather than any text containing it.
        TestApp.await(() -> mixpanel.exists() && storedEvent(mixpanel, "\"App Open\""));
        // Checked only after the App Open event is stored. No one is signed in here, so the Active
        // Subscription property is "No".
        assertTrue(storedEvent(mixpanel, "\"Active Subscription\":\"No\""));
    }

    @Test
    public void playingAProgramFromTheLiveListSendsItsVideoTrackingToQos() throws Exception {
        StubBackend backend = TestApp.startBackend();
        MainActivity main = TestApp.launchToMain();
        SignIn.fromSettings(main, "ann@example.com", "secret1");
        // The live list fills asynchronously, so the wait is for a program row to exist. The row's
        // R.id.tag_item tag holds the NLSProgram whose ID and name are compared with the QoS
        // record.
        TestApp.await(() -> programRow(main.findViewById(R.id.vp_main)) != null);
        View item = programRow(main.findViewById(R.id.vp_main));
        NLSProgram program = (NLSProgram) item.getTag(R.id.tag_item);
        item.performClick();
        // Waits for the click to start an activity, then requires that activity to be
        // PlayerActivity.
        TestApp.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        TestApp.next(PlayerActivity.class);

        TestApp.await(() -> {
            for (Map<String, List<String>> record : backend.getQosRecords()) {
                // A VIDEO record with action START must carry the tapped program's ID as mediaID
                // and its name as mediaName.
                if (Arrays.asList("VIDEO").equals(record.get("type")) && Arrays.asList("START").equals(record.get("action"))
                        && Arrays.asList(program.getId()).equals(record.get("mediaID"))
                        && Arrays.asList(program.getName()).equals(record.get("mediaName"))) {
                    return true;
                }
            }
            return false;
        });
    }

    /** The first row of the live list (not its inline play button). */
    private static View programRow(View view) {
        // Searches depth-first, checking a view before its children. It returns the first view
        // tagged with an NLSProgram that is not the fragment_channel_watch view, or null when no
        // view matches.
        if (view.getTag(R.id.tag_item) instanceof NLSProgram && view.getId() != R.id.fragment_channel_watch) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = programRow(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * True when any hit maps key to value. An empty list gives false.
     */
    private static boolean hasHit(List<Map<String, String>> hits, String key, String value) {
        for (Map<String, String> hit : hits) {
            if (value.equals(hit.get(key))) {
                return true;
            }
        }
        return false;
    }

    /** Whether an event Mixpanel stored to send holds the text. */
    private static boolean storedEvent(File db, String text) {
        // The database is opened read-only, and each stored event's JSON sits in the data column
        // of the events table.
        try (SQLiteDatabase store = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor events = store.rawQuery("SELECT data FROM events", null)) {
            while (events.moveToNext()) {
                if (events.getString(0).contains(text)) {
                    return true;
                }
            }
        } catch (RuntimeException e) {
            return false;
        }
        return false;
    }
}
