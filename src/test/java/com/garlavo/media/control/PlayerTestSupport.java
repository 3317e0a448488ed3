/*
 * Test fixture pairing a local HttpServer with an activity whose content view is a VideoView
 * holding a CommonVideoController. The server answers any path with the body the test put in
 * files, or 404, and logs each request URI. Tests call open, then idle or await to advance the
 * Robolectric main looper, where player callbacks run. close releases the media, runs the looper
 * once more and then stops the server.
 */
package com.garlavo.media.control;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.garlavo.media.control.impl.CommonVideoController;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Callable;

/**
 * A player embedded as an app does (VideoView holding a CommonVideoController in an activity)
 * and a local HTTP server for the streams.
 */
class PlayerTestSupport {
    /**
     * Path to response body; a path with no entry gets 404. A concurrent map because server
     * threads read it while the test writes.
     */
    final Map<String, String> files = new ConcurrentHashMap<String, String>();
    /**
     * Full request URIs, query included, in arrival order; copy-on-write lets tests read while
     * server threads append.
     */
    final List<String> requests = new CopyOnWriteArrayList<String>();
    final HttpServer server;
    final Activity activity;
    final VideoView videoView;
    final CommonVideoController controller;

    PlayerTestSupport() throws Exception {
        // Port 0 lets the OS pick a free port; url() reads the bound port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(exchange.getRequestURI().toString());
            String body = files.get(path);
            byte[] bytes = body == null ? new byte[0] : body.getBytes("UTF-8");
            // Length -1 sends a 404 with no body; a 200 declares the exact byte count.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
            exchange.close();
        });
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        videoView = new VideoView(activity);
        controller = new CommonVideoController(activity);
        videoView.addView(controller);
        activity.setContentView(videoView);
        idle();
    }

    /**
     * Opens the stream; the device then creates the surface of the chosen decoder.
     */
    void open(String path) {
        controller.openMedia(new DataSource(url(path)));
        idle();
        // The surface is created only after openMedia and an idle, so callbacks registered during
        // opening receive surfaceCreated.
        createSurface(videoView);
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * The device would create the video surface once the view is laid out.
     */
    static void createSurface(VideoView view) {
        // Calls surfaceCreated on every callback registered with Robolectric's fake holder, as a
        // device would once the view is laid out.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view.getVideoSurfaceView()).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    static void idle() {
        // Advances the main looper's clock by 50 ms and runs whatever falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Runs the main looper (and the wall clock) until the condition holds.
     */
    static boolean await(Callable<Boolean> condition) throws Exception {
        // Gives up after 5 s of wall time and returns false. Each round idles the looper, checks
        // the condition, then sleeps 10 ms so background threads can progress.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    void close() {
        // Releases the media and idles so release callbacks run before the server stops
        // immediately.
        controller.releaseMedia();
        idle();
        server.stop(0);
    }
}
