/*
 * Exercises search and playback against the backend that each test starts. Search tests open the
 * search screen through the main toolbar, type queries into the toolbar's SearchView and find
 * result rows by title with the item and text helpers from CategoryAndDetailTest; they cover
 * paging, empty and fruitless queries, and a paid result tapped by a guest. Playback tests tap
 * events in the main screen's live list and expect one of three outcomes. The outcome is either
 * the player, where play fakes surface creation and swipeBack drags across the video, or an alert
 * dialog with a localized message and no started activity, or the subscribe screen for a signed-in
 * user without a subscription.
 */
package com.garlavo.etn;

import static com.garlavo.etn.CategoryAndDetailTest.item;
import static com.garlavo.etn.CategoryAndDetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SearchView;
import android.widget.TextView;

import com.garlavo.engine.application.configuration.ConfigurationManager.ConfigurationAccess.LocalizationLookup;
import com.garlavo.etn.player.APPVideoController;
import com.garlavo.etn.ui.activity.LandingPageActivity;
import com.garlavo.etn.ui.activity.LoginActivity;
import com.garlavo.etn.ui.activity.MainActivity;
import com.garlavo.etn.ui.activity.PlayerActivity;
import com.garlavo.etn.ui.activity.SearchActivity;
import com.garlavo.etn.ui.activity.SecondActivity;
import com.garlavo.etn.ui.activity.SubscribeActivity;
import com.garlavo.stub.backend.StubBackend;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Search from the home screen's search button, and playing a program.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchAndPlaybackTest {

    @After
    public void tearDown() {
        StubBackend.stop();
    }

    @Test
    public void searchPagesThroughTheResultsAndAResultOpensItsDetail() throws Exception {
        TestApp.startBackend();
        SearchActivity search = openSearch();
        View content = search.findViewById(android.R.id.content);
        RecyclerView list = search.findViewById(R.id.list);
        // Passing true submits the query, as pressing search on the keyboard does.
        searchView(search).setQuery("cooking", true);
        TestApp.await(() -> item(content, "Kitchen Diaries 1") != null);
        // The size of the first page is read once the first result shows, and the later checks
        // count from it.
        int firstPage = list.getAdapter().getItemCount();

        // Scrolling to the end of the first page of 15 asks for the next one.
        list.smoothScrollToPosition(firstPage - 1);
        TestApp.await(() -> list.getAdapter().getItemCount() > firstPage);
        // Jumping to the new last row gets it laid out so that item can find it.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        TestApp.await(() -> item(content, "Kitchen Diaries 16") != null);
        // The next page adds exactly one row: with a first page of 15 the list ends at 16, the
        // last matching episode.
        assertEquals(firstPage + 1, list.getAdapter().getItemCount());
        item(content, "Kitchen Diaries 16").performClick();

        SecondActivity detail = TestApp.next(SecondActivity.class);
        // The detail screen shows the description of episode 16, so the tapped row opened its own
        // item.
        TestApp.await(() -> text(detail.findViewById(android.R.id.content), "A cooking series, episode 16."));
    }

    @Test
    public void anEmptyQueryIsNotSentAndOneWithoutResultsSaysSo() throws Exception {
        TestApp.startBackend();
        SearchActivity search = openSearch();
        View content = search.findViewById(android.R.id.content);
        String noData = LocalizationLookup.getLocalizedValue("nl.message.nodatamessage");

        // A submitted empty query sends nothing: no no-data message appears, and the list never
        // gets an adapter.
        searchView(search).setQuery("", true);
        assertFalse(text(content, noData));
        assertNull(((RecyclerView) search.findViewById(R.id.list)).getAdapter());

        // A query with no matches shows the no-data message instead of rows.
        searchView(search).setQuery("xylophone", true);
        TestApp.await(() -> text(content, noData));

        // Clearing the field after a search empties the list, and the list stays empty.
        searchView(search).setQuery("cooking", true);
        TestApp.await(() -> item(content, "Kitchen Diaries 1") != null);
        // Passing false changes the text without submitting it, so only the app's own reaction to
        // the cleared field can empty the list.
        searchView(search).setQuery("", false);
        // Fifty rounds of 100 ms advance the main looper by 5 seconds in all, with short real
        // sleeps that give other threads time, so a late result arriving after the clear would
        // show up before the check.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertNull(item(content, "Kitchen Diaries 1"));
    }

    @Test
    public void aPaidResultTappedByAGuestOpensTheLandingPage() throws Exception {
        TestApp.startBackend();
        SearchActivity search = openSearch();
        View content = search.findViewById(android.R.id.content);
        searchView(search).setQuery("sitcom", true);
        TestApp.await(() -> item(content, "Office Hours") != null);
        item(content, "Office Hours").performClick();
        // The intent is taken from the queue without any wait, so the landing page must be started
        // during the click itself.
        assertEquals(LandingPageActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLiveEventTappedInTheLiveTabPlaysFullScreenAndASwipeSeeksBack() throws Exception {
        TestApp.startBackend();
        View live = TestApp.launchToMain().findViewById(android.R.id.content);
        RecyclerView list = live.findViewById(R.id.rv_program_live);
        // The list needs more than two rows before position 2 can be scrolled to.
        TestApp.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 2);
        // item only finds rows that have views, so row 2 is scrolled into view first.
        list.scrollToPosition(2);
        TestApp.await(() -> item(live, "Red Carpet Preview") != null);
        item(live, "Red Carpet Preview").performClick();
        // The publish point comes from the backend before the player starts.
        TestApp.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        PlayerActivity player = TestApp.next(PlayerActivity.class);
        APPVideoController controller = player.findViewById(R.id.ct_channel_video_controller);
        play(controller);
        // The stream must report itself as live before the swipe back is tried.
        assertTrue(controller.isLive());
        swipeBack(controller);
    }

    /** Lets the opened media play: the device would create the video surface once the view is laid out. */
    static void play(APPVideoController controller) throws InterruptedException {
        // Idling first runs pending main-thread work, so the video view and its surface callbacks
        // exist before they are used.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Each callback registered on Robolectric's fake surface holder is told surfaceCreated by
        // hand, then the player is awaited until it reports playing.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(controller.getVideoView().getVideoSurfaceView()).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        TestApp.await(controller::isPlaying);
    }

    /** A swipe to the left across the video goes back in the live window. */
    static void swipeBack(APPVideoController controller) throws InterruptedException {
        // This position before the swipe is the baseline, and the wait below needs the position to
        // fall more than 5000 under it.
        long before = controller.getCurrentPosition();
        View video = controller.getVideoView();
        long down = SystemClock.uptimeMillis();
        // Eleven events for steps 0 to 10: one down, nine moves and one up, each 20 ms after the
        // last, 200 ms in all. x runs from 0.9 to 0.1 of the width, so on a 1000-pixel view it
        // goes 900, 820, … 100 at half the height, a leftward drag across 80 percent of the video.
        for (int step = 0; step <= 10; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float x = video.getWidth() * (0.9f - 0.08f * step);
            video.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * step, action, x, video.getHeight() / 2f, 0));
        }
        // The seek can land after the gesture ends, so the position is awaited rather than
        // asserted at once.
        TestApp.await(() -> controller.getCurrentPosition() < before - 5000);
    }

    @Test
    public void aLiveEventBlackedOutHereShowsTheBlackoutDialogInsteadOfPlaying() throws Exception {
        TestApp.startBackend();
        View live = TestApp.launchToMain().findViewById(android.R.id.content);
        RecyclerView list = live.findViewById(R.id.rv_program_live);
        // More than four rows are needed before the blacked-out event can be reached.
        TestApp.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 4);
        // Each round scrolls one row further and idles 100 ms of looper time, until the event's
        // row has a view.
        for (int i = 1; item(live, "Harbour Fireworks") == null; i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        item(live, "Harbour Fireworks").performClick();

        // BlackoutMsgKey is the key of the localized message the dialog must show.
        assertDialogAndNoPlayer("BlackoutMsgKey");
    }

    @Test
    public void withTheBackendGoneATappedLiveEventSaysItCannotPlay() throws Exception {
        TestApp.startBackend();
        View live = TestApp.launchToMain().findViewById(android.R.id.content);
        RecyclerView list = live.findViewById(R.id.rv_program_live);
        TestApp.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 2);
        list.scrollToPosition(2);
        TestApp.await(() -> item(live, "Red Carpet Preview") != null);
        // The backend is stopped after the list has loaded but before the tap, so only the request
        // made by the tap fails.
        StubBackend.stop();
        item(live, "Red Carpet Preview").performClick();

        assertDialogAndNoPlayer("PPTNULLKey");
    }

    /** The dialog shows the localized message of this key, and no player starts. */
    private static void assertDialogAndNoPlayer(String key) throws InterruptedException {
        // Both conditions must hold: the latest dialog is an AlertDialog and is on screen, not one
        // shown and dismissed earlier.
        TestApp.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(LocalizationLookup.getLocalizedValue(key),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // An empty queue shows that neither a player nor any other screen was started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void signedInWithoutASubscriptionAPaidLiveEventOpensSubscribe() throws Exception {
        TestApp.startBackend();
        MainActivity main = TestApp.launchToMain();
        LoginActivity.start(main, false);
        LoginActivity login = TestApp.next(LoginActivity.class);
        ((EditText) login.findViewById(R.id.email_input)).setText("bob@example.com");
        ((EditText) login.findViewById(R.id.password_input)).setText("secret2");
        login.findViewById(R.id.login_btn).performClick();
        // The login screen finishing marks a completed sign-in before the live list is used.
        TestApp.await(login::isFinishing);

        View live = main.findViewById(android.R.id.content);
        TestApp.await(() -> item(live, "Awards Night Live") != null);
        // The queue is checked to be empty before the tap, so the start checked below can only
        // come from that tap.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        item(live, "Awards Night Live").performClick();
        // The backend refuses the publish point; the signed-in user is offered the subscription.
        TestApp.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(SubscribeActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** From the launcher to the main screen, then its toolbar's search button. */
    private static SearchActivity openSearch() throws InterruptedException {
        // Every ImageButton placed directly in the toolbar is clicked, and one of them must open
        // the search screen.
        Toolbar toolbar = TestApp.launchToMain().getToolbar();
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        SearchActivity search = TestApp.next(SearchActivity.class);
        // The SearchView is the action view of a toolbar menu item that may not be present yet, so
        // the wait runs until searchView finds it.
        TestApp.await(() -> searchView(search) != null);
        return search;
    }

    private static SearchView searchView(SearchActivity search) {
        // Returns null instead of throwing while the menu item is absent, which lets openSearch
        // wait on it.
        return search.getToolbar().getMenu().findItem(R.id.action_search) == null ? null
                : (SearchView) search.getToolbar().getMenu().findItem(R.id.action_search).getActionView();
    }
}
