package com.garlavo.etn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavo.engine.application.configuration.ConfigurationManager.ConfigurationAccess.LocalizationLookup;
import com.garlavo.etn.application.manager.AppCastManager;
import com.garlavo.etn.cast.AppQueueListViewActivity;
import com.garlavo.etn.cast.VideoCastControllerActivity;
import com.garlavo.etn.ui.activity.MainActivity;
import com.garlavo.media.control.MediaConfigurator;
import com.garlavo.services.bean.NLSProgram;
import com.garlavo.stub.backend.StubBackend;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.SimulatedReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Casting from the app to the Cast stand-in's receiver: the cast button (for subscribers), connect, play and queue,
 * the expanded controller and queue screens, captions on the receiver, stopping the cast.
 */
@RunWith(RobolectricTestRunner.class)
public class CastTest {

    @Before
    public void setUp() throws Exception {
        // The app caches its cast manager in a static field; a new application (each test) makes a new manager.
        java.lang.reflect.Field cached = AppCastManager.class.getDeclaredField("sCastManager");
        cached.setAccessible(true);
        cached.set(null, null);
    }

    @After
    public void tearDown() {
        StubBackend.stop();
    }

    @Test
    public void aSubscriberCastsAnInlineProgramThenOpensTheQueueAndTheController() throws Exception {
        TestApp.startBackend();
        MainActivity main = TestApp.launchToMain();
        MediaRouteButton castButton = ((MediaRouteActionProvider) MenuItemCompat.getActionProvider(
                shadowOf(main).getOptionsMenu().findItem(R.id.media_route_menu_item))).getMediaRouteButton();

        // Without a subscription the cast button only tells so.
        castButton.performClick();
        assertEquals(LocalizationLookup.getLocalizedValue("ChromeCastNoRight"), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        SignIn.fromSettings(main, "ann@example.com", "secret1");

        castButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(chooser).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppCastManager.CastManager.getInstance().isConnected());

        // The Live tab's inline program goes to the receiver: the cast panel offers it, Play now plays it.
        RecyclerView list = main.findViewById(R.id.rv_program_live);
        TestApp.await(() -> list.getChildCount() > 0);
        NLSProgram program = (NLSProgram) list.getChildAt(0).findViewById(R.id.fragment_channel_watch).getTag(R.id.tag_item);
        list.getChildAt(0).findViewById(R.id.fragment_channel_watch).performClick();
        View panel = main.findViewById(R.id.fragment_channel_cast_panel);
        TestApp.await(() -> panel.getVisibility() == View.VISIBLE);
        panel.findViewById(R.id.cast_play_btn).performClick();
        // The queue choices pop up from the panel's button; the first is Play now.
        ListView choices = (ListView) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        choices.performItemClick(null, 0, 0);
        TestApp.await(() -> SimulatedReceiver.getInstance().getMediaStatus() != null
                && SimulatedReceiver.getInstance().getMediaStatus().getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING);
        MediaInfo media = SimulatedReceiver.getInstance().getMediaStatus().getMediaInfo();
        assertEquals(program.getId(), media.getCustomData().getString("contentId"));
        assertEquals(program.getName(), media.getMetadata().getString(MediaMetadata.KEY_TITLE));
        // The receiver asks for the publish point the app loaded.
        assertEquals(program.getId(), media.getCustomData().getJSONObject("ppt").getString("id"));
        assertEquals(VideoCastControllerActivity.class.getName(),
                shadowOf(main.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // The main menu's queue item, shown while connected, opens the queue screen.
        Menu menu = main.getToolbar().getMenu();
        assertTrue(menu.findItem(R.id.action_show_queue).isVisible());
        menu.performIdentifierAction(R.id.action_show_queue, 0);
        ListView queue = TestApp.next(AppQueueListViewActivity.class).findViewById(com.garlavo.android.chromecast.R.id.ccl_nl_queue_list);
        assertEquals(program.getName(), queue.getAdapter().getItem(0));

        // The cast button's dialog opens the expanded controller; its caption button turns captions on at the receiver.
        castButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        VideoCastControllerActivity controller = TestApp.next(VideoCastControllerActivity.class);
        assertEquals(program.getName(),
                ((TextView) controller.findViewById(com.garlavo.android.chromecast.R.id.ccl_nl_controller_title)).getText().toString());
        controller.findViewById(com.garlavo.android.chromecast.R.id.ccl_nl_controller_cc).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SimulatedReceiver.getInstance().getMediaStatus().getMediaInfo().getCustomData().optBoolean("cc608"));
        assertEquals(1, MediaConfigurator.SharedPreferencesConfigurator.getVideoConfigurator(controller).getClosedCaption());

        // Stopping the cast from the cast button's dialog plays the program here again, the cast view gone.
        castButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppCastManager.CastManager.getInstance().isConnected());
        View castView = main.findViewById(R.id.fragment_channel_cast_view);
        TestApp.await(() -> castView.getVisibility() == View.GONE);
        SearchAndPlaybackTest.play(main.findViewById(R.id.ct_channel_video_controller));
    }
}
