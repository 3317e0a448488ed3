/*
 * Covers the Live tab's list and its header's inline player. The first test reads every row's
 * visible texts by scrolling the RecyclerView to each adapter position, lets replies already sent
 * land, then moves the main looper's clock on by sixty seconds and waits for the adapter to hold a
 * new data list that shows the same texts. The other two tap the header's watch button: without
 * access it starts LandingPageActivity and plays nothing inline; after signIn goes through
 * settings and LoginActivity, it plays inline, starts no activity and seeks on a swipe.
 */
package com.garlavo.etn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garlavo.etn.player.APPVideoController;
import com.garlavo.etn.player.PlayerInlineLayout;
import com.garlavo.etn.ui.activity.LandingPageActivity;
import com.garlavo.etn.ui.activity.LoginActivity;
import com.garlavo.etn.ui.activity.MainActivity;
import com.garlavo.etn.ui.activity.SettingActivity;
import com.garlavo.etn.ui.adapter.ProgramAdapter;
import com.garlavo.stub.backend.StubBackend;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Live tab: the live events as the launch and the refresh timer fetch them, and the header's inline player.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTabTest {

    @After
    public void tearDown() {
        StubBackend.stop();
    }

    @Test
    public void theLiveTabListsLiveUpcomingAndArchivedEventsAndRefetchesThemOnTheTimer() throws Exception {
        TestApp.startBackend();
        MainActivity main = TestApp.launchToMain();
        RecyclerView list = main.findViewById(R.id.rv_program_live);
        TestApp.await(() -> list.getChildCount() > 0);

        List<String> rows = rows(list);
        // Texts are flattened across rows in view order, so the first two are the Live now label
        // and then the live event's title.
        assertEquals("Awards Night Live", rows.get(1));
        assertEquals("Live now", rows.get(0));
        assertTrue(rows.containsAll(Arrays.asList("Red Carpet Preview", "Premiere Party", "Morning Recap")));

        ProgramAdapter adapter = (ProgramAdapter) list.getAdapter();
        // Settling first lets the launch's replies land, so shown is the list in place before the
        // timer, not one still being replaced.
        settle();
        List<?> shown = adapter.getData();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // Compares identity, not content: the refresh must install a new list object, even if its
        // content is the same.
        TestApp.await(() -> adapter.getData() != shown);
        // The refetched list must show the same texts in the same order.
        assertEquals(rows, rows(list));
    }

    @Test
    public void aViewerWithoutAccessTappingThePaidLiveHeaderGetsTheLandingPage() throws Exception {
        TestApp.startBackend();
        MainActivity main = TestApp.launchToMain();
        RecyclerView list = main.findViewById(R.id.rv_program_live);
        TestApp.await(() -> list.getChildCount() > 0);

        // Child 0 is the header; its watch button either plays inline or opens the sales page.
        list.getChildAt(0).findViewById(R.id.fragment_channel_watch).performClick();
        assertEquals(LandingPageActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // The sales page opens in place of inline playback, so the header's player stays stopped.
        assertFalse(((PlayerInlineLayout) main.findViewById(R.id.default_inline_layout_id)).isPlaying());
    }

    @Test
    public void aSignedInViewerTappingTheLiveHeaderPlaysItInline() throws Exception {
        TestApp.startBackend();
        MainActivity main = TestApp.launchToMain();
        signIn(main, "ann@example.com", "secret1");
        RecyclerView list = main.findViewById(R.id.rv_program_live);
        TestApp.await(() -> list.getChildCount() > 0);

        list.getChildAt(0).findViewById(R.id.fragment_channel_watch).performClick();
        PlayerInlineLayout player = main.findViewById(R.id.default_inline_layout_id);
        TestApp.await(player::isPlaying);
        // Null means no activity was started: the signed-in viewer stays on the main screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A swipe across the inline video seeks, as it does full screen.
        APPVideoController controller = player.findViewById(R.id.ct_channel_video_controller);
        SearchAndPlaybackTest.play(controller);
        SearchAndPlaybackTest.swipeBack(controller);
    }

    /** Signs in the way a user does: settings from the menu, Sign in, e-mail and password. */
    static void signIn(MainActivity main, String email, String password) throws InterruptedException {
        // Settings are reached through the toolbar menu; the fragment with the sign-in preference
        // sits in R.id.container.
        main.<Toolbar>findViewById(R.id.toolbar).getMenu().performIdentifierAction(R.id.action_settings, 0);
        SettingActivity settings = TestApp.next(SettingActivity.class);
        ((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.container))
                .findPreference("key_sign_in").performClick();
        LoginActivity login = TestApp.next(LoginActivity.class);
        login.<EditText>findViewById(R.id.email_input).setText(email);
        login.<EditText>findViewById(R.id.password_input).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        TestApp.await(login::isFinishing);
        // Finishing settings returns the user to the main screen they came from.
        settings.finish();
    }

    /** Lets replies already on their way arrive without moving the clock on. */
    private static void settle() throws InterruptedException {
        // Forty rounds of idling with 25 ms sleeps give background replies about a second to be
        // posted; idle runs only tasks already due, so the clock stays where it is.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /** The texts of every row, scrolling the list down to each in turn. */
    static List<String> rows(RecyclerView list) throws InterruptedException {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Rows off screen have no view, so each position is scrolled to and laid out before
            // findViewByPosition reads it.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            texts.addAll(texts(list.getLayoutManager().findViewByPosition(i)));
        }
        return texts;
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Only a text view whose own visibility is VISIBLE counts; its parents' visibility is not
        // checked, and texts come out in depth-first order.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
