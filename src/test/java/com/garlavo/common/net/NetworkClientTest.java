/*
 * Runs NetworkClient's Volley queue against an in-process HttpServer. The server's handler counts
 * hits, records the User-Agent, can delay the first hit, and answers with a status set by the
 * test, a body "answer N" that starts with a byte order mark, and a cookie JSESSIONID=sN. Each
 * test queues TextRequest objects. await then pumps the Robolectric main looper until the
 * listeners have appended the expected number of results to delivered. setUp must call init before
 * any queue use, and tearDown stops the queue before the server.
 */
package com.garlavo.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garlavo.common.CookieUtils;
import com.garlavo.common.net.okhttp.BackoffRetryPolicy;
import com.garlavo.common.net.okhttp.ParsingRequest;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * NetworkClient's queue against a local server: the answer of each path is set by the test.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkClientTest {
    private HttpServer server;
    /**
     * Counts server requests from 1; the body and cookie embed the count, so "answer 2" proves a
     * second network hit reached the server.
     */
    private final AtomicInteger hits = new AtomicInteger();
    /**
     * Written on a server thread and read by the test thread after await, hence volatile.
     */
    private volatile String userAgent;
    /**
     * Read by the handler on each request; tests change it between requests to make later answers
     * fail.
     */
    private volatile int status = 200;
    /**
     * Only the first hit sleeps this long, so a retry after a client timeout gets an immediate
     * answer.
     */
    private volatile long firstDelayMs;
    private String base;

    /**
     * Holds Strings from the success listener and VolleyErrors from the error listener in delivery
     * order. Listeners run when await idles the main looper on the test thread.
     */
    private final List<Object> delivered = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS choose a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            int hit = hits.incrementAndGet();
            userAgent = exchange.getRequestHeaders().getFirst("User-Agent");
            if (hit == 1 && firstDelayMs > 0) {
                sleep(firstDelayMs);
            }
            // The body starts with a byte order mark, yet the first test expects "parsed:answer
            // 1", so the mark never reaches parseData.
            byte[] body = ("\uFEFFanswer " + hit).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
            exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=s" + hit);
            // The content length comes from the encoded byte array, which includes the three bytes
            // of the mark.
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // A pooled executor lets the retry's exchange run while the first, delayed exchange is
        // still sleeping.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
        // The user agent holds a non-ASCII character; the first test expects it to arrive at the
        // server as "App/1.0 [0xe9]".
        NetworkClient.init(RuntimeEnvironment.getApplication(), "App/1.0 \u00e9", false);
    }

    @After
    public void tearDown() {
        NetworkClient.getRequestQueue().stop();
        server.stop(0);
    }

    private TextRequest send(String path) {
        TextRequest request = new TextRequest(base + path);
        NetworkClient.getRequestQueue().add(request);
        return request;
    }

    private void await(int count) throws InterruptedException {
        // A 10-second deadline keeps a lost response from hanging the test; the assertion below
        // then reports the shortfall.
        long end = System.currentTimeMillis() + 10000;
        while (delivered.size() < count && System.currentTimeMillis() < end) {
            // Volley posts deliveries to the main looper, and under Robolectric they only run when
            // that looper is idled.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(count, delivered.size());
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that Thread.sleep cleared, so the pool thread can still
            // see it.
            Thread.currentThread().interrupt();
        }
    }

    @Test
    public void parsesTextWithTimeoutsAndSanitizedUserAgent() throws Exception {
        send("/text");
        await(1);
        assertEquals("parsed:answer 1", delivered.get(0));
        assertEquals("App/1.0 [0xe9]", userAgent);
        // The first response's cookie value "s1" is read back through CookieUtils for the server's
        // base URI.
        assertEquals("s1", CookieUtils.getCookies(URI.create(base)).get(0).getValue());

        // A separately built client with another user agent still carries 15-second connect, read
        // and write timeouts.
        OkHttpClient client = NetworkClient.createBuilder("ua", false).build();
        assertEquals(15000, client.connectTimeoutMillis());
        assertEquals(15000, client.readTimeoutMillis());
        assertEquals(15000, client.writeTimeoutMillis());
    }

    @Test
    public void failedRequestIsServedFromCache() throws Exception {
        send("/cached");
        await(1);
        // After this, the server answers 500 but still counts the hit and sends a new body.
        status = 500;
        TextRequest again = new TextRequest(base + "/cached");
        // With cache mode 1, the test expects the first stored body, while the server saw two
        // hits. So the request did go out, and its failed answer was replaced by the cached one.
        again.setRequestCacheMode(1);
        NetworkClient.getRequestQueue().add(again);
        await(2);
        assertEquals("parsed:answer 1", delivered.get(1));
        assertEquals(2, hits.get());
    }

    @Test
    public void timeoutIsRetriedWithLongerTimeout() throws Exception {
        firstDelayMs = 1500;
        TextRequest request = new TextRequest(base + "/slow");
        // Starts with a 500 ms timeout and one retry with multiplier 1. The first hit sleeps 1500
        // ms and times out, and the retry is hit 2, which answers at once.
        BackoffRetryPolicy policy = new BackoffRetryPolicy(500, 1, 1f);
        request.setRetryPolicy(policy);
        NetworkClient.getRequestQueue().add(request);
        await(1);
        assertEquals("parsed:answer 2", delivered.get(0));
        // After the single retry the timeout has grown from 500 by 500 × 1 to 1000.
        assertEquals(1000, policy.getCurrentTimeout());
    }

    @Test
    public void httpErrorsReachTheErrorListenerAndUnauthorizedIsNotRetried() throws Exception {
        status = 404;
        TextRequest missing = send("/missing");
        await(1);
        assertTrue(delivered.get(0) instanceof VolleyError);
        assertEquals(404, missing.getStatusCode());

        status = 401;
        // Resets the counter so the assertion at the end counts only the 401 request; one hit
        // means no retry was made.
        hits.set(0);
        send("/denied");
        await(2);
        assertEquals(401, ((VolleyError) delivered.get(1)).networkResponse.statusCode);
        assertEquals(1, hits.get());
    }

    /**
     * Each instance's listeners close over the outer test's delivered list, so results land there
     * in delivery order.
     */
    private class TextRequest extends ParsingRequest<String> {
        TextRequest(String url) {
            super(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    delivered.add(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    delivered.add(error);
                }
            });
        }

        @Override
        protected String parseData(String dataString) {
            return "parsed:" + dataString;
        }
    }
}
