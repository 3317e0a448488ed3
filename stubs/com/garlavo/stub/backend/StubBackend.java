/*
 * Stand-in for the backend the app talks to: the configuration CDN (configuration, testings,
 * localization and menu feeds), the NLS application server (plain and secure), the QoS collector
 * and the personalization service. One HTTP server on localhost:18080, answering from the data
 * files in stubs/backend-data/ (read relative to the working directory, the project root) and from
 * what it is sent. Tests start it in-process with StubBackend.start(); alone it runs with
 * java -cp target/classes com.garlavo.stub.backend.StubBackend
 */
package com.garlavo.stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class StubBackend {

    public static final int PORT = 18080;

    private static StubBackend running;

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final File dataDir;
    private final Catalog catalog;
    private final Accounts accounts;
    private final Personalization personalization;
    private final List<Map<String, List<String>>> qosRecords = Collections.synchronizedList(new ArrayList<Map<String, List<String>>>());

    private StubBackend(File dataDir) throws IOException {
        this.dataDir = dataDir;
        catalog = new Catalog(Json.parse(read(new File(dataDir, "catalog.json"))), getBaseUrl());
        accounts = new Accounts(Json.parse(read(new File(dataDir, "users.json"))));
        personalization = new Personalization(catalog);
        server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts the server once (later calls return the running one). */
    public static synchronized StubBackend start() throws IOException {
        if (running == null) {
            running = new StubBackend(new File("stubs/backend-data"));
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running.executor.shutdown();
            running = null;
        }
    }

    public String getBaseUrl() {
        return "http://localhost:" + PORT;
    }

    /** What the QoS collector has received so far, one map of form fields per report. */
    public List<Map<String, List<String>>> getQosRecords() {
        synchronized (qosRecords) {
            return new ArrayList<>(qosRecords);
        }
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Stand-in backend listening at " + start().getBaseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = route(new Call(exchange));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.json(500, map("code", "servererror"));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().add(header.getKey(), header.getValue());
        }
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(Call call) throws IOException {
        String path = call.path;
        Map<String, Object> user = accounts.userOf(call);
        boolean entitled = accounts.isEntitled(user);
        if (path.equals("/config/menu.json")) {
            return Reply.json(200, catalog.menu());
        } else if (path.startsWith("/config/") || path.startsWith("/pages/")) {
            return file(path);
        } else if (path.startsWith("/images/")) {
            return image(path);
        } else if (path.startsWith("/stream/")) {
            return catalog.stream(path);
        } else if (path.equals("/qos")) {
            qosRecords.add(call.multiParams);
            return Reply.text(200, "text/plain", "");
        } else if (path.startsWith("/personalize/")) {
            return personalization.handle(path.substring("/personalize".length()), call, accounts.userOfToken(call.param("token")));
        }
        switch (path) {
            case "/home": return catalog.home(entitled);
            case "/search": return catalog.search(call, entitled);
            case "/service/related": return catalog.related(call, entitled);
            case "/service/program": return catalog.program(call, entitled);
            case "/service/channel": return catalog.channel(call, entitled);
            case "/service/publishpoint": return catalog.publishPoint(call, entitled);
            case "/packages": return Reply.text(200, "application/xml", read(new File(dataDir, "packages.xml")));
            case "/secure/authenticate": return accounts.authenticate(call);
            case "/secure/register": return accounts.register(call, user);
            case "/service/sendresetpassword": return accounts.sendResetPassword(call);
            case "/service/sessionpoll": return accounts.sessionPoll(user);
            case "/service/deviceunlink": return accounts.deviceUnlink(call);
            case "/service/endsession": return accounts.endSession(call);
            case "/account/subscriptions": return accounts.subscriptions(user);
            case "/service/prefupdate/linkdevice": return accounts.linkDevice(call, user);
            case "/secure/fbauth": return accounts.fbAuth(call);
            default:
                if (path.startsWith("/category/")) {
                    return catalog.category(path.substring("/category/".length()), call, entitled);
                }
                return Reply.json(404, map("code", "notfound"));
        }
    }

    private Reply file(String path) throws IOException {
        File file = new File(dataDir, path.substring(1));
        if (path.contains("..") || !file.isFile()) {
            return Reply.text(404, "text/plain", "not found");
        }
        String type = path.endsWith(".json") ? "application/json" : path.endsWith(".html") ? "text/html" : "text/plain";
        return Reply.text(200, type + "; charset=utf-8", read(file));
    }

    /** A plain placeholder: one solid 16x9 PNG whose colour tells the kind of image (program, channel...). */
    private static Reply image(String path) throws IOException {
        String kind = path.split("/")[2];
        int[] colours = {0x3366cc, 0x33aa55, 0xee8833, 0x8844bb, 0x888888, 0xddbb22, 0x22aaaa};
        String[] kinds = {"program", "channel", "category", "dl", "landing", "sponsor", "network"};
        int colour = 0x444444;
        for (int i = 0; i < kinds.length; i++) {
            if (kinds[i].equals(kind)) {
                colour = colours[i];
            }
        }
        BufferedImage img = new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 9; y++) {
                img.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** One request: its path, its parameters (query string and form body together) and its session cookie. */
    static final class Call {
        final String path;
        final String method;
        final Map<String, List<String>> multiParams = new LinkedHashMap<>();
        final String sessionId;

        Call(HttpExchange exchange) throws IOException {
            path = exchange.getRequestURI().getPath();
            method = exchange.getRequestMethod();
            addParams(exchange.getRequestURI().getRawQuery());
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                addParams(new String(body.toByteArray(), StandardCharsets.UTF_8));
            }
            String session = null;
            for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", Collections.<String>emptyList())) {
                for (String cookie : header.split(";")) {
                    String[] pair = cookie.trim().split("=", 2);
                    if (pair.length == 2 && pair[0].equals("JSESSIONID")) {
                        session = pair[1];
                    }
                }
            }
            sessionId = session;
        }

        private void addParams(String encoded) throws IOException {
            if (encoded == null || encoded.isEmpty()) {
                return;
            }
            for (String pair : encoded.split("&")) {
                String[] kv = pair.split("=", 2);
                String key = URLDecoder.decode(kv[0], "UTF-8");
                String value = kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "";
                List<String> values = multiParams.get(key);
                if (values == null) {
                    values = new ArrayList<>();
                    multiParams.put(key, values);
                }
                values.add(value);
            }
        }

        String param(String key) {
            List<String> values = multiParams.get(key);
            return values == null || values.isEmpty() || values.get(0).isEmpty() ? null : values.get(0);
        }

        int intParam(String key, int defaultValue) {
            try {
                return param(key) == null ? defaultValue : Integer.parseInt(param(key));
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
    }

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(int status, Object value) {
            return text(status, "application/json; charset=utf-8", Json.write(value));
        }

        static Reply text(int status, String type, String text) {
            return new Reply(status, type, text.getBytes(StandardCharsets.UTF_8));
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }
}
