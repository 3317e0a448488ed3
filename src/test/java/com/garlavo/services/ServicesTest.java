package com.garlavo.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garlavo.common.parser.error.ParseException2;
import com.garlavo.services.personalize.request.NLSPListFavoriteRequest;
import com.garlavo.services.personalize.request.NLSPSetFavoriteRequest;
import com.garlavo.services.personalize.response.NLSPListFavoriteResponse;
import com.garlavo.services.request.DeviceLinkBaseRequest;
import com.garlavo.services.request.SearchRequest;
import com.garlavo.services.response.NLSDeviceLinkResponse;
import com.garlavo.services.response.NLSSearchResponse;
import com.garlavo.services.util.ResponseParser;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Request descriptions sent to a small local server that answers like the NLS servers, and the
 * responses ResponseParser makes of the answers.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private HttpServer server;
    private final Set<String> favorites = new LinkedHashSet<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            String query = "POST".equals(exchange.getRequestMethod())
                    ? read(exchange.getRequestBody()) : exchange.getRequestURI().getRawQuery();
            byte[] body = answer(exchange.getRequestURI().getPath(), parse(query)).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        Response.setMsgGenerator(key -> "nl.core.devicelinking.loginfailed".equals(key) ? "Wrong email or password" : key);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** The server: a catalogue of three programs, one account, and a favorites list. */
    private String answer(String path, Map<String, String> p) {
        assertEquals("json", p.get("format"));
        switch (path) {
            case "/search": {
                int pn = Integer.parseInt(p.get("pn"));
                return "{\"programs\":[{\"id\":\"" + p.get("param") + pn + "\"}],"
                        + "\"paging\":{\"pageNumber\":" + pn + ",\"totalPages\":3}}";
            }
            case "/secure/authenticate":
                return "secret".equals(p.get("password"))
                        ? "{\"code\":\"loginsuccess\",\"token\":\"tk-" + p.get("username") + "\",\"isVIP\":true}"
                        : "{\"code\":\"loginfailed\"}";
            case "/favorite/set":
                assertEquals("pt", p.get("token"));
                for (String id : p.get("ids").split(",")) {
                    favorites.add(id);
                }
                return "{\"result\":\"success\"}";
            case "/favorite/list": {
                StringBuilder sb = new StringBuilder("{\"contents\":[");
                for (String id : favorites) {
                    sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",")
                            .append("{\"id\":\"").append(id).append("\",\"type\":\"").append(p.get("type")).append("\"}");
                }
                return sb.append("],\"paging\":{\"count\":").append(favorites.size()).append("}}").toString();
            }
            default:
                return "{\"code\":\"notfound\"}";
        }
    }

    /** Sends a description as NLS requests go out: GET with a query or POST with a form body. */
    private <T extends Response> T send(ParserConfigs<T> request) throws Exception {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> e : request.getRequestParams().entrySet()) {
            query.append(query.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        String url = "http://localhost:" + server.getAddress().getPort() + request.getMethodName();
        HttpURLConnection connection = (HttpURLConnection) new URL(request.isUsePost() ? url : url + "?" + query).openConnection();
        if (request.isUsePost()) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(query.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        return request.parseResponse(read(connection.getInputStream()));
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    private static Map<String, String> parse(String query) throws java.io.UnsupportedEncodingException {
        Map<String, String> result = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            result.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return result;
    }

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
        request.setSearchParam("news");
        request.setPageSize(1);
        request.setPageNumber(2);
        assertEquals("/search", request.getMethodName());
        assertFalse(request.isUsePost());
        assertFalse(request.isUseHttps());

        NLSSearchResponse response = send(request);
        assertEquals("news2", response.getPrograms().get(0).getId());
        assertEquals(2, response.getPaging().getPageNumber());
        assertEquals(3, response.getPaging().getTotalPages());
    }

    @Test
    public void authenticateGivesATokenOrALocalizedFailure() throws Exception {
        LinkRequest good = new LinkRequest("ann", "secret");
        assertEquals("/secure/authenticate", good.getMethodName());
        assertTrue(good.isUsePost());
        assertTrue(good.isUseHttps());
        assertEquals("8", good.getRequestParams().get("devicetype"));

        NLSDeviceLinkResponse linked = send(good);
        assertTrue(linked.isSuccess());
        assertEquals("tk-ann", linked.getToken());
        assertTrue(linked.isVIP());

        NLSDeviceLinkResponse refused = send(new LinkRequest("ann", "guess"));
        assertFalse(refused.isSuccess());
        assertEquals("loginfailed", refused.getCode());
        assertEquals("Wrong email or password", refused.getResultMsg());
    }

    @Test
    public void aFavoriteSetIsListed() throws Exception {
        NLSPSetFavoriteRequest set = new NLSPSetFavoriteRequest("program", new String[]{"p1", "p2"});
        set.setToken("pt");
        assertEquals("/favorite/set", set.getMethodName());
        assertFalse(set.isUsePost());
        assertTrue(set.isUseHttps());
        assertTrue(send(set).isSuccess());

        NLSPListFavoriteRequest list = new NLSPListFavoriteRequest();
        list.setType("program");
        NLSPListFavoriteResponse favorites = send(list);
        assertEquals(2, favorites.getContents().size());
        assertEquals("p2", favorites.getContents().get(1).getId());
        assertEquals("program", favorites.getContents().get(1).getType());
    }
}
