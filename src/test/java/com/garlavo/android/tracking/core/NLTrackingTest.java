/*
 * Drives the tracking core end to end against a local backend server. setUp starts the backend and
 * initialises the NLTracking singleton. It then registers a QoS tracker that posts to the
 * backend's qos path and a GA tracker. Tests send page, event, app lifecycle and media events,
 * then poll until the matching GA hit or QoS record shows up. Each poll round idles the main
 * looper and sleeps 20 ms, because delivery crosses threads.
 */
package com.garlavo.android.tracking.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.garlavo.android.tracking.core.param.event.NLTrackingEventParams;
import com.garlavo.android.tracking.core.param.event.NLTrackingPageParams;
import com.garlavo.android.tracking.core.param.media.NLTrackingMediaProgramParams;
import com.garlavo.android.tracking.core.tracker.NLCommonTracker;
import com.garlavo.android.tracking.ga.GATracker;
import com.garlavo.android.tracking.qos.QosTracker;
import com.garlavo.media.control.DataSource;
import com.garlavo.media.control.VideoView;
import com.garlavo.stub.backend.StubBackend;
import com.google.android.gms.analytics.Tracker;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NLTrackingTest {

    private StubBackend backend;
    private NLTracking tracking;
    private GATracker ga;

    @Before
    public void setUp() throws Exception {
        backend = StubBackend.start();
        Application app = RuntimeEnvironment.getApplication();
        // init must run before getInstance; both trackers are then added to this shared instance.
        NLTracking.init(app);
        tracking = NLTracking.getInstance();
        tracking.addTracker(new QosTracker.QosTrackerBuilder(app)
                .setServerUrl(backend.getBaseUrl() + "/qos")
                .setSiteId("site1").setProductId("prod1").create());
        // Kept in a field so awaitGaHit can read the hits its underlying analytics Tracker has
        // sent.
        ga = new GATracker.GATrackerBuilder(app).setGaa("UA-1").buildTracker();
        tracking.addTracker(ga);
    }

    @After
    public void tearDown() {
        StubBackend.stop();
    }

    @Test
    public void pageReachesGaAsScreenViewAndEventReachesQosCollector() throws Exception {
        // A page reaches GA as a screenview hit whose &cd parameter, the screen name, carries the
        // page name.
        tracking.trackPage(new NLTrackingPageParams(null, "START", "Home"));
        assertEquals("Home", awaitGaHit("screenview").get("&cd"));

        tracking.trackEvent(new NLTrackingEventParams("PURCHASE", "SUCCESS"));
        // The QoS record takes type EVENT with the event's second argument as action. It adds the
        // category, the site and product ids set on the builder, a session id and a timestamp.
        Map<String, List<String>> event = awaitQosRecord("EVENT", "SUCCESS");
        assertEquals("PURCHASE", event.get("category").get(0));
        assertEquals("site1", event.get("siteID").get(0));
        assertEquals("prod1", event.get("productID").get(0));
        assertNotNull(event.get("sessionID"));
        assertNotNull(event.get("timestamp"));
        assertEquals("PURCHASE", awaitGaHit("event").get("&ec"));
    }

    @Test
    public void activityLifecycleSendsOpenBackgroundForeground() throws Exception {
        // Registered before the activity is built so the OPEN sent on its first create and resume
        // is seen.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(tracking.getActivityLifecycleCallbacks());
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        awaitQosRecord("APP", "OPEN");
        // Pausing and stopping the only activity yields BACKGROUND, restarting it yields
        // FOREGROUND, and destroying it yields STOP.
        activity.pause().stop();
        awaitQosRecord("APP", "BACKGROUND");
        activity.start().resume();
        awaitQosRecord("APP", "FOREGROUND");
        activity.pause().stop().destroy();
        awaitQosRecord("APP", "STOP");
    }

    @Test
    public void mediaAnalyticsOnPlayingVideoViewSendsStartHeartbeatStop() throws Exception {
        // A ten-minute VOD playlist served from this machine.
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXT-X-PLAYLIST-TYPE:VOD\n");
        // Sixty 10-second segments give 600 s of media, so the 60 s the looper is advanced below
        // stays well inside it.
        for (int i = 0; i < 60; i++) playlist.append("#EXTINF:10.0,\nseg").append(i).append(".ts\n");
        byte[] body = playlist.append("#EXT-X-ENDLIST\n").toString().getBytes("UTF-8");
        // Port 0 lets the system pick a free port, which is read back from getAddress() when the
        // media URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/vod.m3u8", exchange -> {
            // The exact body length is sent, so the reply is a fixed-length response.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        NLCommonTracker qos = (NLCommonTracker) tracking.getTracker("nl.lib.tracker.qos");
        // Waits up to 500 rounds of 20 ms, about 10 s, until the QoS tracker holds its JS settings
        // before media tracking starts.
        for (int i = 0; i < 500 && qos.getJSSettings() == null; i++) Thread.sleep(20);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoView video = new VideoView(activity);
        activity.setContentView(video);
        // The program is id 7 named Show; the START record's mediaName is checked against that
        // name.
        video.setMediaAnalytics(tracking.getMediaAnalytics(new NLTrackingMediaProgramParams("7", "Show")));
        video.setMediaRequest(new DataSource("http://localhost:" + server.getAddress().getPort() + "/vod.m3u8"));
        // The display hands the view its surface, as the compositor does on a phone.
        SurfaceView surface = video.getVideoSurfaceView();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // Each callback the VideoView registered on the fake holder is told its surface exists,
        // after which the START record is expected.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        Map<String, List<String>> start = awaitQosRecord("MEDIA", "START");
        assertEquals("Show", start.get("mediaName").get(0));
        // Advancing the main looper's clock by 60 s runs delayed posts; the HEARTBEAT must carry
        // the same viewID as START.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(start.get("viewID"), awaitQosRecord("MEDIA", "HEARTBEAT").get("viewID"));
        // Releasing the media is reported as QUIT for the same view.
        video.releaseMedia();
        assertEquals(start.get("viewID"), awaitQosRecord("MEDIA", "QUIT").get("viewID"));
        server.stop(0);
    }

    /**
     * Returns the first sent hit whose &t hit type equals type. It retries up to 500 times, idling
     * the main looper and sleeping 20 ms each round, about 10 s in all. If no hit matches, it
     * throws an AssertionError that lists the hits sent.
     */
    private Map<String, String> awaitGaHit(String type) throws InterruptedException {
        Tracker tracker = ga.getTracker();
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Map<String, String> hit : tracker.getSentHits()) {
                if (type.equals(hit.get("&t"))) return hit;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no GA " + type + " in " + tracker.getSentHits());
    }

    /**
     * Polls the backend's QoS records the same way, each record mapping a parameter name to its
     * values. A record matches when the first values of type and action equal the arguments.
     * Records missing either key are skipped.
     */
    static Map<String, List<String>> awaitQosRecord(String type, String action) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Map<String, List<String>> record : StubBackend.start().getQosRecords()) {
                if (record.containsKey("type") && type.equals(record.get("type").get(0))
                        && record.containsKey("action") && action.equals(record.get("action").get(0))) {
                    return record;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no QoS " + type + "/" + action + " in " + StubBackend.start().getQosRecords());
    }
}
