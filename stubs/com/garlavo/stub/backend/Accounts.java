/*
 * Stand-in for the NLS backend's account services: sign-in (e-mail and password, token or store
 * receipt), registration and purchase binding, password reset, session poll, device unlink, end of
 * session, subscriptions, device-link tokens and the Facebook web sign-in page. Users come from
 * stubs/backend-data/users.json; new users, tokens, sessions and receipts live in memory.
 */
package com.garlavo.stub.backend;

import com.garlavo.stub.backend.StubBackend.Call;
import com.garlavo.stub.backend.StubBackend.Reply;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import static com.garlavo.stub.backend.StubBackend.map;

@SuppressWarnings("unchecked")
final class Accounts {

    private final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> receipts = new HashMap<>();
    private final Map<String, String> devices = new HashMap<>();
    private String facebookSignIn;

    Accounts(Object data) {
        for (Map<String, Object> user : (List<Map<String, Object>>) ((Map<String, Object>) data).get("users")) {
            users.put(key(user.get("email")), user);
        }
    }

    private static String key(Object email) {
        return email == null ? null : email.toString().trim().toLowerCase(Locale.US);
    }

    /** The caller's user: by its session cookie, else by a "token" parameter. */
    synchronized Map<String, Object> userOf(Call call) {
        String email = call.sessionId != null ? sessions.get(call.sessionId) : null;
        return email != null ? users.get(email) : userOfToken(call.param("token"));
    }

    synchronized Map<String, Object> userOfToken(String token) {
        return token == null || tokens.get(token) == null ? null : users.get(tokens.get(token));
    }

    boolean isEntitled(Map<String, Object> user) {
        return user != null && (Boolean.TRUE.equals(user.get("vip")) || has(user.get("subscriptions")));
    }

    synchronized Reply authenticate(Call call) {
        Map<String, Object> user;
        if (call.param("token") != null) {
            user = userOfToken(call.param("token"));
            if (user == null) {
                return Reply.json(200, map("code", "loginexpired"));
            }
        } else if (call.param("receipt") != null) {
            user = users.get(receipts.get(call.param("receipt")));
            if (user == null) {
                return Reply.json(200, map("code", "loginnotfound"));
            }
        } else {
            user = users.get(key(call.param("username")));
            if (user == null) {
                return Reply.json(200, map("code", "loginnotfound"));
            } else if (!String.valueOf(user.get("password")).equals(call.param("password"))) {
                return Reply.json(200, map("code", "loginfailed"));
            } else if (user.get("status") != null) {
                return Reply.json(200, map("code", "login" + user.get("status")));
            }
        }
        String token = call.param("token") != null ? call.param("token") : newToken(user, call.param("deviceid"));
        String sessionId = UUID.randomUUID().toString();
        sessions.put(sessionId, key(user.get("email")));
        Map<String, Object> account = map("code", "loginsuccess", "token", token, "username", user.get("email"),
                "firstName", user.get("firstName"), "hasSubscription", has(user.get("subscriptions")),
                "hasFutureSubscription", has(user.get("futureSubscriptions")),
                "isVIP", Boolean.TRUE.equals(user.get("vip")), "trackUsername", user.get("email"),
                "transientUser", false, "hasFreeTrial", Boolean.TRUE.equals(user.get("freeTrial")));
        return Reply.json(200, account).header("Set-Cookie", "JSESSIONID=" + sessionId + "; Path=/");
    }

    private String newToken(Map<String, Object> user, String deviceId) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, key(user.get("email")));
        if (deviceId != null) {
            devices.put(deviceId, token);
        }
        return token;
    }

    /** Registers a new user, or, with a store receipt, binds that purchase to the signed-in user. */
    synchronized Reply register(Call call, Map<String, Object> user) {
        if (call.param("receipt") != null) {
            if (user == null) {
                return Reply.json(200, map("code", "noaccess"));
            }
            String owner = receipts.get(call.param("receipt"));
            if (owner != null && !owner.equals(key(user.get("email")))) {
                return Reply.json(200, map("code", "failedorder"));
            }
            List<Map<String, Object>> subscriptions = (List<Map<String, Object>>) user.get("subscriptions");
            for (Map<String, Object> subscription : subscriptions) {
                if (subscription.get("sku").equals(call.param("sku"))) {
                    return Reply.json(200, map("code", "failedhassubscription"));
                }
            }
            receipts.put(call.param("receipt"), key(user.get("email")));
            subscriptions.add(map("type", "subscription", "name", call.param("sku"), "sku", call.param("sku"),
                    "autoRenew", "true".equals(call.param("googleplayautorenew")), "dateFrom", now("GMT"), "extType", call.param("paytype")));
            return Reply.json(200, map("code", "subscribedsuccess"));
        }
        String email = call.param("email") != null ? call.param("email") : call.param("username");
        if (email == null || call.param("password") == null) {
            return Reply.json(200, map("code", "failedvalidation"));
        } else if (users.containsKey(key(email))) {
            return Reply.json(200, map("code", "useralreadyexists"));
        }
        users.put(key(email), map("email", email, "password", call.param("password"), "firstName", call.param("firstname"),
                "lastName", call.param("lastname"), "optinnews", call.param("optinnews"),
                "subscriptions", new ArrayList<Object>(), "futureSubscriptions", new ArrayList<Object>()));
        return Reply.json(200, map("code", "registered"));
    }

    synchronized Reply sendResetPassword(Call call) {
        if (!users.containsKey(key(call.param("username")))) {
            return Reply.json(200, map("code", "loginnotfound"));
        }
        return Reply.json(200, map("code", "resetpasswordsent"));
    }

    Reply sessionPoll(Map<String, Object> user) {
        return Reply.json(200, map("code", user != null ? "sessionvalid" : "notloggedin", "isLoggedIn", user != null, "currentDate", now("US/Eastern")));
    }

    /** Unlinks the device: by its token, else by its device id. */
    synchronized Reply deviceUnlink(Call call) {
        String token = call.param("token") != null ? call.param("token") : devices.get(call.param("deviceid"));
        if (token == null || tokens.remove(token) == null) {
            return Reply.json(200, map("code", "failedtoken"));
        }
        devices.values().remove(token);
        return Reply.json(200, map("code", "updatesuccess"));
    }

    synchronized Reply endSession(Call call) {
        boolean ended = call.sessionId != null && sessions.remove(call.sessionId) != null;
        return Reply.json(200, map("code", ended ? "logout" : "notloggedin"))
                .header("Set-Cookie", "JSESSIONID=; Path=/; Max-Age=0");
    }

    Reply subscriptions(Map<String, Object> user) {
        if (user == null) {
            return Reply.json(200, map("code", "noaccess"));
        }
        return Reply.json(200, map("subs", user.get("subscriptions"), "futureSubs", user.get("futureSubscriptions")));
    }

    /** A device token for the signed-in user, or for the user just signed in on the Facebook page. */
    synchronized Reply linkDevice(Call call, Map<String, Object> user) {
        if (user == null && facebookSignIn != null) {
            user = users.get(facebookSignIn);
        }
        facebookSignIn = null;
        if (user == null) {
            return Reply.json(200, map("code", "noaccess"));
        }
        return Reply.json(200, map("code", "success", "data", map("token", newToken(user, call.param("deviceid")))));
    }

    /** The Facebook sign-in page: a form; a Facebook user's sign-in calls the app's JSAppFunction bridge. */
    synchronized Reply fbAuth(Call call) {
        String message = "";
        if ("POST".equals(call.method)) {
            Map<String, Object> user = users.get(key(call.param("email")));
            if (user != null && Boolean.TRUE.equals(user.get("facebook")) && String.valueOf(user.get("password")).equals(call.param("password"))) {
                facebookSignIn = key(user.get("email"));
                String sessionId = UUID.randomUUID().toString();
                sessions.put(sessionId, facebookSignIn);
                String script = "JSAppFunction.WebViewCallback(" + Json.write("firstName=" + user.get("firstName")) + ","
                        + Json.write("trackUsername=" + user.get("email")) + "," + Json.write(String.valueOf(isEntitled(user))) + ","
                        + Json.write(user.get("email")) + ");";
                return Reply.text(200, "text/html; charset=utf-8", "<html><body><p>Signed in.</p><script>if (window.JSAppFunction) { "
                        + script + " }</script></body></html>").header("Set-Cookie", "JSESSIONID=" + sessionId + "; Path=/");
            }
            message = "<p>Wrong e-mail or password.</p>";
        }
        return Reply.text(200, "text/html; charset=utf-8", "<html><body><h1>Sign in with Facebook</h1>" + message
                + "<form method=\"post\" action=\"/secure/fbauth\"><input name=\"email\" type=\"email\"><input name=\"password\" type=\"password\"><button type=\"submit\">Sign in</button>"
                + "</form></body></html>");
    }

    private static boolean has(Object list) {
        return list instanceof List && !((List<?>) list).isEmpty();
    }

    /** The time now, as wall time in the given zone (the session poll answers in US/Eastern). */
    private static String now(String zone) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone(zone));
        return format.format(new Date());
    }
}
