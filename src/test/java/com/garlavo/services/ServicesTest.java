/*
 * Robolectric tests that send request objects over HTTP to a backend started with StubBackend and
 * parse each answer with the request's own parseResponse. send URL-encodes getRequestParams into a
 * query string and appends it to the URL for GET, or writes it as the body for POST. Personalize
 * requests are sent under "/personalize". setUp also installs a message generator so a failure
 * message can be checked. The tests cover search paging, login success and failure, and favorites,
 * playlists, content flags and recommendation reasons, using a token from a successful login.
 */
package com.garlavo.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garlavo.common.parser.error.ParseException2;
import com.garlavo.services.personalize.bean.NLSPRecommendation;
import com.garlavo.services.personalize.bean.NLSPUserPersonalization;
import com.garlavo.services.personalize.request.NLSPAnalyzeRecommendedRequest;
import com.garlavo.services.personalize.request.NLSPGetPlaylistRequest;
import com.garlavo.services.personalize.request.NLSPListContentRequest;
import com.garlavo.services.personalize.request.NLSPListFavoriteRequest;
import com.garlavo.services.personalize.request.NLSPersonalizeRequest;
import com.garlavo.services.personalize.request.NLSPSetFavoriteRequest;
import com.garlavo.services.personalize.request.NLSPSetPlaylistRequest;
import com.garlavo.services.personalize.response.NLSPListFavoriteResponse;
import com.garlavo.services.request.DeviceLinkBaseRequest;
import com.garlavo.services.request.SearchRequest;
import com.garlavo.services.response.NLSDeviceLinkResponse;
import com.garlavo.services.response.NLSSearchResponse;
import com.garlavo.services.util.ResponseParser;
import com.garlavo.stub.backend.StubBackend;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Request descriptions sent to the stand-in backend, and the responses ResponseParser makes of its answers.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /**
     * Started before each test and stopped in tearDown.
     */
    private StubBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = StubBackend.start();
        // Maps only the loginfailed key to readable text; every other key comes back unchanged.
        Response.setMsgGenerator(key -> "nl.core.devicelinking.loginfailed".equals(key) ? "Wrong email or password" : key);
    }

    @After
    public void tearDown() {
        StubBackend.stop();
    }

    /** Sends a description as NLS requests go out: GET with a query or POST with a form body. */
    private <T extends Response> T send(ParserConfigs<T> request) throws Exception {
        // Entries {a: "x y", b: "1"} give "a=x+y&b=1", since URLEncoder writes a space as "+".
        // Pair order follows the map's iteration.
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> e : request.getRequestParams().entrySet()) {
            query.append(query.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        // NLSPersonalizeRequest subclasses go under the /personalize path; all others go straight
        // under the base URL.
        String base = request instanceof NLSPersonalizeRequest ? backend.getBaseUrl() + "/personalize" : backend.getBaseUrl();
        String url = base + request.getMethodName();
        // GET appends the query after "?"; POST leaves the URL bare and carries the query in the
        // body. An empty query on GET still leaves a trailing "?".
        HttpURLConnection connection = (HttpURLConnection) new URL(request.isUsePost() ? url : url + "?" + query).openConnection();
        if (request.isUsePost()) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(query.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // HttpURLConnection throws on error statuses when the input stream is read, so an error
        // status from the backend fails the test instead of being parsed.
        return request.parseResponse(read(connection.getInputStream()));
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Stops when read returns -1 at end of stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        // Decoded as UTF-8, matching the encoding used for the request.
        return out.toString("UTF-8");
    }

    /**
     * Supplies the parsing step for the generic link request, turning the body into an
     * NLSDeviceLinkResponse through ResponseParser.
     */
    private static class LinkRequest extends DeviceLinkBaseRequest<NLSDeviceLinkResponse> {
        LinkRequest(String username, String password) {
            super(RuntimeEnvironment.getApplication(), username, password);
        }

        @Override
        public NLSDeviceLinkResponse parseResponse(String inputString) throws ParseException2 {
            return ResponseParser.parse(inputString, NLSDeviceLinkResponse.class);
        }
    }

    @Test
    public void searchAsksForOnePageAndReadsItsPaging() throws Exception {
        SearchRequest request = new SearchRequest();
        request.setSearchParam("comedy");
        request.setPageSize(1);
        // With page size 1, page 2 holds the second of two matches: hence id 1002 and 2 total
        // pages.
        request.setPageNumber(2);

        NLSSearchResponse response = send(request);
        assertEquals(1, response.getPrograms().size());
        assertEquals("1002", response.getPrograms().get(0).getId());
        assertEquals(2, response.getPaging().getPageNumber());
        assertEquals(2, response.getPaging().getTotalPages());
    }

    @Test
    public void authenticateGivesATokenOrALocalizedFailure() throws Exception {
        LinkRequest good = new LinkRequest("ann@example.com", "secret1");

        NLSDeviceLinkResponse linked = send(good);
        assertTrue(linked.isSuccess());
        assertTrue(linked.getToken().length() > 0);
        assertFalse(linked.isVIP());

        NLSDeviceLinkResponse refused = send(new LinkRequest("ann@example.com", "guess"));
        assertFalse(refused.isSuccess());
        // The result message equals what the setUp generator returns for
        // nl.core.devicelinking.loginfailed, so the response resolves its text from that key.
        assertEquals("loginfailed", refused.getCode());
        assertEquals("Wrong email or password", refused.getResultMsg());
    }

    @Test
    public void aFavoriteSetIsListed() throws Exception {
        // The token from a successful login authorizes every personalization request below.
        String token = send(new LinkRequest("ann@example.com", "secret1")).getToken();
        NLSPSetFavoriteRequest set = new NLSPSetFavoriteRequest("program", new String[]{"1001", "1003"});
        set.setToken(token);
        assertTrue(send(set).isSuccess());

        NLSPListFavoriteRequest list = new NLSPListFavoriteRequest();
        list.setType("program");
        list.setToken(token);
        NLSPListFavoriteResponse favorites = send(list);
        assertEquals(2, favorites.getContents().size());
        // The listing keeps the order the favorites were set in: 1001, then 1003.
        assertEquals("1003", favorites.getContents().get(1).getId());
        assertEquals("program", favorites.getContents().get(1).getType());

        NLSPSetPlaylistRequest add = new NLSPSetPlaylistRequest("program", "1002", "later");
        add.setToken(token);
        assertTrue(send(add).isSuccess());
        NLSPGetPlaylistRequest playlist = new NLSPGetPlaylistRequest();
        playlist.setName("later");
        playlist.setToken(token);
        assertEquals("1002", send(playlist).getContents().get(0).getId());

        NLSPListContentRequest contents = new NLSPListContentRequest("program", new String[]{"1001", "1002"});
        contents.setToken(token);
        List<NLSPUserPersonalization> listed = send(contents).getContents();
        // 1001 was made a favorite above; 1002 was not, yet the backend flags it as recommended.
        assertTrue(listed.get(0).isFavorite());
        assertFalse(listed.get(1).isFavorite());
        assertTrue(listed.get(1).isRecommended());

        NLSPAnalyzeRecommendedRequest analyze = new NLSPAnalyzeRecommendedRequest("program");
        analyze.setId("1002");
        analyze.setToken(token);
        List<NLSPRecommendation> reasons = send(analyze).getRecommendation();
        assertEquals(1, reasons.size());
        // The single reason given for recommending 1002 has the key 1001, the favorite set
        // earlier.
        assertEquals("1001", reasons.get(0).getKey());
    }
}
