package com.garlavo.etn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.app.MediaRouteButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavo.android.chromecast.provider.NLCastProvider;
import com.garlavo.engine.application.configuration.ConfigurationManager.ConfigurationAccess.LocalizationLookup;
import com.garlavo.etn.application.manager.AppCastManager;
import com.garlavo.etn.application.manager.LiveEventsManager;
import com.garlavo.etn.cast.AppQueueListViewActivity;
import com.garlavo.etn.cast.VideoCastControllerActivity;
import com.garlavo.etn.ui.activity.MainActivity;
import com.garlavo.media.control.MediaConfigurator;
import com.garlavo.services.bean.NLSProgram;
import com.garlavo.stub.backend.StubBackend;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.SimulatedReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Casting from the app to the Cast stand-in's receiver: the cast button (for subscribers), connect, play and queue,
 * the expanded controller and queue screens, captions on the receiver.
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
    public void aSubscriberConnectsPlaysAndQueuesProgramsOnTheReceiver() throws Exception {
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
        AppCastManager.CastManager cast = AppCastManager.CastManager.getInstance();
        assertTrue(cast.isConnected());

        List<NLSProgram> programs = LiveEventsManager.NLLiveEvents.getLiveEvents();
        NLCastProvider first = AppCastManager.getDefault().buildCastProvider(main, programs.get(0));
        assertTrue(cast.playNow(first));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cast.addToQueue(AppCastManager.getDefault().buildCastProvider(main, programs.get(1))));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cast.playNext(AppCastManager.getDefault().buildCastProvider(main, programs.get(2))));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(programs.get(0).getId(), programs.get(2).getId(), programs.get(1).getId()),
                contentIds(SimulatedReceiver.getInstance().getMediaStatus().getQueueItems()));

        AppCastManager.getDefault().showTargetActivity(main);
        Intent expand = shadowOf(main.getApplication()).getNextStartedActivity();
        VideoCastControllerActivity controller = Robolectric.buildActivity(VideoCastControllerActivity.class, expand).setup().get();
        assertEquals(programs.get(0).getName(),
                ((TextView) controller.findViewById(com.garlavo.android.chromecast.R.id.ccl_nl_controller_title)).getText().toString());

        ListView queue = Robolectric.buildActivity(AppQueueListViewActivity.class).setup().get()
                .findViewById(com.garlavo.android.chromecast.R.id.ccl_nl_queue_list);
        assertEquals(programs.get(2).getName(), queue.getAdapter().getItem(1));

        cast.setEnableCC608(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SimulatedReceiver.getInstance().getMediaStatus().getMediaInfo().getCustomData().optBoolean("cc608"));
        assertEquals(1, MediaConfigurator.SharedPreferencesConfigurator.getVideoConfigurator(controller).getClosedCaption());
    }

    private static List<String> contentIds(List<MediaQueueItem> items) {
        List<String> ids = new ArrayList<>();
        for (MediaQueueItem item : items) {
            ids.add(item.getMedia().getContentId());
        }
        return ids;
    }
}
