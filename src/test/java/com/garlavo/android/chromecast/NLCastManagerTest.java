/*
 * Robolectric tests that drive NLCastManager against a simulated Cast receiver. setUp gives each
 * test a fresh manager. Tests that need a session connect through the MediaRouter helper. After
 * running the main looper, they check both the manager's state and the receiver's media status.
 * The nested subclasses give the manager a concrete controller screen and let activities created
 * by Robolectric reach the same manager through one static field.
 */
package com.garlavo.android.chromecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.media.MediaRouter;
import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.SimulatedReceiver;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.garlavo.android.chromecast.a.CastControllerClickable;
import com.garlavo.android.chromecast.provider.MediaInfoProvider;
import com.garlavo.android.chromecast.provider.NLCastProvider;
import com.garlavo.android.chromecast.provider.QueueDataProvider;
import com.garlavo.android.chromecast.ui.activity.NLVideoCastControllerActivity;
import com.garlavo.android.chromecast.ui.activity.QueueListViewActivity;
import com.garlavo.android.chromecast.b.CastUtil;
import com.garlavo.android.chromecast.ui.widget.CastCommonVideoController;
import com.garlavo.android.chromecast.ui.widget.CastShowcaseView;
import com.garlavo.android.chromecast.ui.widget.NLCommonCastControlBar;
import com.garlavo.media.control.DataSource;
import com.garlavo.media.control.VideoView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;

@RunWith(RobolectricTestRunner.class)
public class NLCastManagerTest {
    private Application app;
    private CastManager manager;

    /** The app's manager: a concrete NLCastManager naming its controller screen. */
    static class CastManager extends NLCastManager {
        /**
         * NLCastManager needs a controller activity class. The test class is returned so that
         * started intents can be checked against it.
         */
        @Override
        protected Class<? extends NLVideoCastControllerActivity> getTargetActivityClass() {
            return ControllerActivity.class;
        }
    }

    public static class ControllerActivity extends NLVideoCastControllerActivity {
        /**
         * Robolectric builds activities through a no-argument constructor, so the manager is
         * handed over in this static field. setUp replaces it before every test.
         */
        static NLCastManager sManager;

        @Override
        protected NLCastManager getCastManager() {
            return sManager;
        }
    }

    /**
     * Queue screen that reads the same manager as the controller screen, so its list shows that
     * manager's queue.
     */
    public static class QueueActivity extends QueueListViewActivity {
        @Override
        protected NLCastManager getCastManager() {
            return ControllerActivity.sManager;
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = new CastManager();
        manager.init(app, new CastConfig("APP_ID", true));
        // Every test runs with the cast controller reported as clickable.
        manager.setCastCtrlListener(new CastControllerClickable() {
            @Override
            public boolean isCastControllerClickable() {
                return true;
            }
        });
        ControllerActivity.sManager = manager;
        // Runs whatever init posted to the main thread before any test begins. The first test
        // expects a receiver to be available already.
        idle();
    }

    /**
     * Runs every main-looper task that is already due, without moving the virtual clock.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the virtual clock forward by millis and runs the tasks that fall due, so delayed posts
     * and playback progress take place.
     */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Selects the route that the manager's selector finds, as the chooser does. */
    static void connect(NLCastManager manager) {
        MediaRouter router = MediaRouter.getInstance(RuntimeEnvironment.getApplication());
        // Selects each route that matches the manager's selector. The idle afterwards lets the
        // connection callbacks arrive before the caller goes on.
        for (MediaRouter.RouteInfo route : router.getRoutes()) {
            if (route.matchesSelector(manager.getMediaRouteSelector())) {
                route.select();
            }
        }
        idle();
    }

    static NLCastProvider provider(String id) {
        // The content id is id and the name is "Show " + id. The queue list and title checks rely
        // on that name.
        return new NLCastProvider.ProviderBuilder(RuntimeEnvironment.getApplication(), id).withName("Show " + id).build();
    }

    /**
     * Reduces queue items to their content ids, so queue order can be compared as plain lists.
     */
    private static List<String> contentIds(List<MediaQueueItem> items) {
        List<String> ids = new ArrayList<>();
        for (MediaQueueItem item : items) {
            ids.add(item.getMedia().getContentId());
        }
        return ids;
    }

    @Test
    public void receiverIsFoundAndConnectsWithItsName() {
        // The receiver is already discovered before any connection, and playNow is refused while
        // the manager is not connected.
        assertTrue(manager.isCastDeviceAvailable());
        assertFalse(manager.isConnected());
        assertFalse(manager.playNow(provider("a")));

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout panel = new FrameLayout(activity);
        activity.setContentView(panel);
        // Clicking the cast button while disconnected is expected to open the route chooser, which
        // lists only the simulated receiver.
        NLCommonCastControlBar bar = manager.addCastButton(activity, panel);
        bar.getCastMediaRouteActionProvider().getMediaRouteButton().performClick();
        idle();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, chooser.getListView().getCount());
        shadowOf(chooser).clickOnItem(0);
        idle();
        assertTrue(manager.isConnected());
        assertEquals(SimulatedReceiver.getInstance().getDevice().getFriendlyName(), manager.getDeviceName());
        assertTrue(manager.getConnection().isEnabled());

        // Clicking again while connected opens the controller dialog, a support AlertDialog. Its
        // positive button is expected to disconnect and disable the connection.
        bar.getCastMediaRouteActionProvider().getMediaRouteButton().performClick();
        idle();
        android.support.v7.app.AlertDialog controllerDialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        controllerDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(manager.isConnected());
        assertFalse(manager.getConnection().isEnabled());
    }

    @Test
    public void theDisplayMonitorReportsAnExternalDisplayComingAndGoing() {
        final List<String> events = new ArrayList<>();
        manager.getDisplayManager(app).setDisplayChangeListener(new DisplayMonitor.DisplayChangeListener() {
            @Override
            public void onDisplayAdded2() {
                events.add("added");
            }

            @Override
            public void onDisplayRemoved2() {
                events.add("removed");
            }
        });
        // The qualifier string sets the size of the fake display. Adding and then removing it must
        // produce exactly these two events, in this order.
        int displayId = ShadowDisplayManager.addDisplay("w640dp-h360dp");
        idle();
        ShadowDisplayManager.removeDisplay(displayId);
        idle();
        assertEquals(Arrays.asList("added", "removed"), events);
    }

    @Test
    public void castAvailableHintPointsAtTheCastButton() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout panel = new FrameLayout(activity);
        activity.setContentView(panel);
        manager.addCastButton(activity, panel);
        // Marks the manager ready for the hint. onResume and one second of looper time then let
        // the hint be added to the window.
        manager.setReadyForShowcaseView(true);
        manager.onResume(activity);
        idleFor(1000);

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The hint is expected as the last child of the decor view, with the showcase title as its
        // first child. The activity is then expected to be marked.
        View hint = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(hint instanceof CastShowcaseView);
        assertEquals(app.getString(R.string.ccl_msg_showcase_view_title), ((TextView) ((ViewGroup) hint).getChildAt(0)).getText().toString());
        assertTrue(CastUtil.isChromecastMarked(activity));
    }

    @Test
    public void videoControllerPlaysAProvidersMediaOnTheReceiver() {
        connect(manager);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoView videoView = new VideoView(activity);
        // The controller sits inside the VideoView and reaches the receiver through the manager's
        // connection.
        CastCommonVideoController controller = new CastCommonVideoController(activity);
        videoView.addView(controller);
        activity.setContentView(videoView);
        controller.setCastManager(manager);
        controller.setMediaConnection(manager.getConnection());

        NLCastProvider provider = provider("a");
        DataSource request = new DataSource(provider.getContentId());
        // The provider is attached to the request under MediaInfoProvider.TAG, where openMedia can
        // find it.
        request.setParameter(MediaInfoProvider.TAG, provider);
        controller.openMedia(request);
        idleFor(1000);
        MediaStatus status = SimulatedReceiver.getInstance().getMediaStatus();
        assertEquals("a", status.getMediaInfo().getContentId());
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, status.getPlayerState());
        assertTrue(controller.isPlaying());
        long position = controller.getCurrentPosition();
        // Two seconds of looper time must move the reported position by at least 2000 ms, so the
        // position follows playback time.
        idleFor(2000);
        assertTrue(controller.getCurrentPosition() >= position + 2000);

        controller.pauseMedia();
        idleFor(100);
        assertEquals(MediaStatus.PLAYER_STATE_PAUSED, SimulatedReceiver.getInstance().getMediaStatus().getPlayerState());
        controller.seekTo(60000);
        idleFor(100);
        assertEquals(60000, SimulatedReceiver.getInstance().getMediaStatus().getStreamPosition());
        // While paused, the position stays exactly at the seek target, both on the receiver and in
        // the controller.
        assertEquals(60000, controller.getCurrentPosition());

        manager.stop();
        idleFor(100);
        assertEquals(MediaStatus.PLAYER_STATE_IDLE, SimulatedReceiver.getInstance().getMediaStatus().getPlayerState());
        assertFalse(controller.isPlaying());
    }

    @Test
    public void playNowPlayNextAndAddToQueueChangeTheReceiversQueue() {
        connect(manager);
        // playNow a gives [a]. addToQueue b appends, giving [a, b]. playNext c inserts after the
        // current item, giving [a, c, b].
        assertTrue(manager.playNow(provider("a")));
        idle();
        assertTrue(manager.addToQueue(provider("b")));
        idle();
        assertTrue(manager.playNext(provider("c")));
        idle();

        List<String> expected = Arrays.asList("a", "c", "b");
        assertEquals(expected, contentIds(SimulatedReceiver.getInstance().getMediaStatus().getQueueItems()));
        // The local queue copy must match the receiver's queue, and the first item must stay
        // current.
        assertEquals(expected, contentIds(QueueDataProvider.getInstance().getItems()));
        assertEquals(manager.getQueueItems().get(0).getItemId(), manager.getCurrentQueueItemId());
        // The queue screen lists item names, so row 1 reads "Show c". Row 0, the current item, is
        // the checked row.
        ListView list = Robolectric.buildActivity(QueueActivity.class).setup().get().findViewById(R.id.ccl_nl_queue_list);
        assertEquals("Show c", list.getAdapter().getItem(1));
        assertEquals(0, list.getCheckedItemPosition());

        assertTrue(manager.playNow(provider("d")));
        idle();
        // playNow on a non-empty queue puts d in front of the old items and plays it: [d, a, c,
        // b].
        assertEquals(Arrays.asList("d", "a", "c", "b"), contentIds(manager.getQueueItems()));
        assertEquals("d", manager.getRemoteMediaPlayer().getMediaInfo().getContentId());
    }

    @Test
    public void mediaLoadedOutsideAQueueDetachesItUntilPlayNowLoadsOne() {
        connect(manager);
        // Loading media directly through the remote player, rather than through the queue calls,
        // leaves the queue detached.
        manager.getRemoteMediaPlayer().load(manager.getApiClient(), provider("x").getMediaInfo(), true, 0L);
        idle();
        assertTrue(manager.isQueueDetached());
        // While the queue is detached, a single queue-button state is reported and playNext is
        // refused.
        assertEquals(1, manager.getQueueButtonStatus().length);
        assertFalse(manager.playNext(provider("a")));

        assertTrue(manager.playNow(provider("a")));
        idle();
        assertFalse(manager.isQueueDetached());
        // playNow reattaches the queue by loading a new one that holds only a, so x is gone.
        assertEquals(Arrays.asList("a"), contentIds(manager.getQueueItems()));
    }

    @Test
    public void controllerScreenOpensForTheSessionAndClosesOnDisconnect() throws Exception {
        connect(manager);
        manager.playNow(provider("a"));
        idle();

        // Asking the companion library for its target activity must start ControllerActivity, the
        // class returned by getTargetActivityClass.
        VideoCastManager.getInstance().onTargetActivityInvoked(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ControllerActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ControllerActivity> controller = Robolectric.buildActivity(ControllerActivity.class, intent).setup();
        ControllerActivity activity = controller.get();
        TextView title = activity.findViewById(R.id.ccl_nl_controller_title);
        // The screen's title is the current item's name from its provider.
        assertEquals("Show a", title.getText().toString());
        assertFalse(activity.isFinishing());

        manager.disconnect();
        idle();
        // Disconnecting finishes the open controller screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cc608MessageTurnsCaptionsOnTheReceiverOnAndOff() {
        connect(manager);
        manager.playNow(provider("a"));
        idle();
        assertFalse(manager.isEnableCC608());

        manager.setEnableCC608(true);
        idle();
        // Turning captions on is expected to set the "cc608" flag in the custom data of the
        // receiver's current media.
        assertTrue(SimulatedReceiver.getInstance().getMediaStatus().getMediaInfo().getCustomData().optBoolean("cc608"));
        assertTrue(manager.isEnableCC608());

        manager.setEnableCC608(false);
        idle();
        assertFalse(manager.isEnableCC608());
    }
}
