package com.garlavo.etn;

import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ImageButton;

import com.garlavo.android.tracking.core.NLTracking;
import com.garlavo.android.tracking.ga.GATracker;
import com.garlavo.etn.ui.activity.MainActivity;
import com.garlavo.etn.ui.activity.SearchActivity;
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
        StubBackend.stop();
    }

    @Test
    public void aScreenTheUserOpensReachesGaAndQosAndTheAppOpenReachesMixpanel() throws Exception {
        StubBackend backend = TestApp.startBackend();
        MainActivity main = TestApp.launchToMain();
        for (int i = 0; i < main.getToolbar().getChildCount(); i++) {
            if (main.getToolbar().getChildAt(i) instanceof ImageButton) {
                main.getToolbar().getChildAt(i).performClick();
            }
        }
        TestApp.next(SearchActivity.class);

        GATracker ga = (GATracker) NLTracking.getInstance().getTracker(GATracker.DEFAULT_ID);
        TestApp.await(() -> hasHit(ga.getTracker().getSentHits(), "&cd", "Search"));
        TestApp.await(() -> {
            for (Map<String, List<String>> record : backend.getQosRecords()) {
                if (Arrays.asList("PAGE").equals(record.get("type")) && Arrays.asList("Search").equals(record.get("pageName"))
                        && Arrays.asList("etn").equals(record.get("siteID"))) {
                    return true;
                }
            }
            return false;
        });
        File mixpanel = RuntimeEnvironment.getApplication().getDatabasePath("mixpanel");
        TestApp.await(() -> mixpanel.exists() && storedEvent(mixpanel, "\"App Open\""));
        assertTrue(storedEvent(mixpanel, "\"Active Subscription\":\"No\""));
    }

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
