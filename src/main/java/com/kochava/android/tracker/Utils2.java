/*
 * Static helpers used across the tracker, covering log output gated by three static flags, integer
 * clamping, URL assembly, and an HTTPS JSON POST that returns the response body. Loose converters
 * turn JSON values into strings, booleans, ints, objects, arrays and maps, returning null or a
 * default instead of throwing. Deep equality compares JSON values with exact class matching and
 * ignores array order. putPreference and getPreference together encode typed values into
 * SharedPreferences and decode them back, so each value type must go through both methods.
 */
package com.kochava.android.tracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.webkit.WebSettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Utils2 {

    /**
     * debugLogging enables every non-testing level. errorLogging alone enables only logError and
     * logWarning. testLogging enables only the *Testing variants.
     */
    static boolean debugLogging = false;
    static boolean errorLogging = true;
    static boolean testLogging = false;

    /**
     * When e is non-null, its full stack trace is appended after the message.
     */
    static void logError(String where, String type, String message, Throwable e) {
        if (debugLogging || errorLogging) {
            final String trace;
            if (e != null) {
                trace = ": StackTrace: " + Log.getStackTraceString(e);
            } else {
                trace = "";
            }
            Log.e("AttributionSdk/" + where, type + ": " + message + trace);
        }
    }

    static void logErrorTesting(String where, String type, String message, Throwable e) {
        if (testLogging) {
            final String trace;
            if (e != null) {
                trace = ": StackTrace: " + Log.getStackTraceString(e);
            } else {
                trace = "";
            }
            Log.e("AttributionSdk/" + where, type + ": " + message + trace);
        }
    }

    static void logWarning(String where, String type, String message, Throwable e) {
        if (debugLogging || errorLogging) {
            final String trace;
            if (e != null) {
                trace = ": StackTrace: " + Log.getStackTraceString(e);
            } else {
                trace = "";
            }
            Log.w("AttributionSdk/" + where, type + ": " + message + trace);
        }
    }

    static void logWarningTesting(String where, String type, String message, Throwable e) {
        if (testLogging) {
            final String trace;
            if (e != null) {
                trace = ": StackTrace: " + Log.getStackTraceString(e);
            } else {
                trace = "";
            }
            Log.w("AttributionSdk/" + where, type + ": " + message + trace);
        }
    }

    static void logInfo(String where, String type, String message) {
        if (debugLogging) {
            Log.i("AttributionSdk/" + where, type + ": " + message);
        }
    }

    static void logInfoTesting(String where, String type, String message) {
        if (testLogging) {
            Log.i("AttributionSdk/" + where, type + ": " + message);
        }
    }

    static void logDebug(String where, String type, String message) {
        if (debugLogging) {
            Log.d("AttributionSdk/" + where, type + ": " + message);
        }
    }

    static void logDebugTesting(String where, String type, String message) {
        if (testLogging) {
            Log.d("AttributionSdk/" + where, type + ": " + message);
        }
    }

    static void logVerbose(String where, String type, String message) {
        if (debugLogging) {
            Log.v("AttributionSdk/" + where, type + ": " + message);
        }
    }

    static void logVerboseTesting(String where, String type, String message) {
        if (testLogging) {
            Log.v("AttributionSdk/" + where, type + ": " + message);
        }
    }

    /**
     * The argument order is min, max, value. For example, clamp(15, 86400, 5) returns 15, and
     * clamp(0, 120, 60) returns 60 unchanged.
     */
    static int clamp(int min, int max, int value) {
        if (value < min) {
            value = min;
        } else if (value > max) {
            value = max;
        }
        return value;
    }

    static double clampDouble(double min, double max, double value) {
        if (value < min) {
            value = min;
        } else if (value > max) {
            value = max;
        }
        return value;
    }

    static String buildUrl(final String host, final String postName, boolean isSecure) {
        final String hostName;
        // A null, empty or whitespace-only host falls back to the built-in control host.
        if (host == null || host.trim().isEmpty()) {
            hostName = "control.attribution.example";
        } else {
            hostName = host;
        }

        // postName is appended as-is, with no separator added between the host and the path.
        return (isSecure ? "https://" : "http://") + hostName + postName;
    }

    static String getUserAgent(Context context) {
        String result = null;
        try {
            result = System.getProperty("http.agent");

            // The WebView default agent is queried only on API 17 and later, and only when the
            // system property gave nothing.
            if ((result == null || result.isEmpty()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                result = WebSettings.getDefaultUserAgent(context);
            }
        } catch (Exception e) {
            Utils2.logWarningTesting("Utils", "GetUserAgent", " Failed. Cause: ", e);
        }
        // Never returns null. Callers test for the empty string to decide whether to send a
        // User-Agent header.
        if (result == null) {
            result = "";
            Utils2.logWarningTesting("Utils", "GetUserAgent", " Returning Empty String: ", null);
        }
        return result;
    }

    static String readStream(InputStream stream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        StringBuilder build = new StringBuilder();
        String line;

        // readLine strips line terminators, so a multi-line body comes back joined without
        // newlines.
        while ((line = reader.readLine()) != null) {
            build.append(line);
        }

        reader.close();

        return build.toString();
    }

    static JSONObject postJsonPayload(final Context context, final String urlString, final String payload) throws IOException, JSONException {
        // Throws JSONException when the response body is not a single JSON object, for example
        // when the body is an array or empty.
        return new JSONObject(postJsonPayloadString(context, urlString, payload));
    }

    static String postJsonPayloadString(final Context context, final String urlString, final String payload) throws IOException {
        Utils2.logDebugTesting("Utils", "postJsonPayloadString", " Send: " + urlString + " Payload: " + payload);
        URL url = new URL(urlString);
        // The cast requires an https URL; an http URL produces a ClassCastException here.
        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

        final String userAgent = Utils2.getUserAgent(context);
        if (!userAgent.isEmpty()) {
            conn.setRequestProperty("User-Agent", userAgent);
        }
        conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        conn.setRequestMethod("POST");
        // Both timeouts are 30000 ms, which is 30 seconds each for connecting and for waiting on
        // data.
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(30000);
        conn.setDoInput(true);
        conn.setDoOutput(true);
        try {
            conn.connect();

            OutputStreamWriter output = new OutputStreamWriter(conn.getOutputStream());
            try {
                output.write(payload);
            } finally {
                // The request body must be closed before getInputStream(), because the response is
                // read only after the full request has been written.
                output.close();
            }

            final String result = Utils2.readStream(conn.getInputStream());
            Utils2.logDebugTesting("Utils", "postJsonPayloadString", " Result: " + result);

            return result;
        } finally {
            // Runs even when the write or read throws, so the connection is released on every
            // path.
            conn.disconnect();
        }
    }

    /**
     * Builds the event's parameter list in two passes. The first pass keeps each default parameter
     * that neither blacklist names. The second pass adds whitelisted parameters that the event
     * allows as optional, that no blacklist names and that are not already defaults. For example,
     * defaults {A, B} with blacklist {B} and whitelist {C}, where C is optional, gives [A, C].
     */
    static Schema.Parameter[] buildItemList(Schema.Session event, Schema.Parameter[] blacklist, Schema.Parameter[] eventnameBlacklist, Schema.Parameter[] whitelist) {
        ArrayList<Schema.Parameter> result = new ArrayList<>();

        for (Schema.Parameter item : event.definition.defaultParameters) {
            if (item != null && !containsItem(blacklist, item) && !containsItem(eventnameBlacklist, item)) {
                result.add(item);
            }
        }

        // whitelist must be non-null here, whereas both blacklists may be null because
        // containsItem treats null as empty.
        for (Schema.Parameter item : whitelist) {
            if (item != null && containsItem(event.definition.optionalParameters, item) && !containsItem(blacklist, item) && !containsItem(eventnameBlacklist, item) && !containsItem(event.definition.defaultParameters, item)) {
                result.add(item);
            }
        }

        return result.toArray(new Schema.Parameter[result.size()]);
    }

    static boolean isValidEmail(String email) {
        Pattern pattern = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    static boolean containsItem(Schema.Parameter[] list, Schema.Parameter item) {
        if (list != null && item != null) {
            for (Schema.Parameter listItem : list) {
                // Compares by reference (==), not equals(), so only the identical instance counts
                // as a match.
                if (listItem != null && listItem == item) {
                    return true;
                }
            }
        }
        return false;
    }

    static boolean containsString(String[] list, String item) {
        if (list != null && item != null) {
            for (String listItem : list) {
                // Uses equals(), and null entries in the list are skipped rather than matched.
                if (listItem != null && listItem.equals(item)) {
                    return true;
                }
            }
        }
        return false;
    }

    static String[] toStringArray(JSONArray jsonArray) {
        final String[] result;

        if (jsonArray == null) {
            result = null;
        } else {
            result = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                // Numbers and booleans are not converted to text; they become null entries.
                result[i] = Utils2.asString(jsonArray.opt(i));
            }
        }

        return result;
    }

    static Schema.Parameter[] toItemArray(JSONArray jsonArray, boolean shouldCodesContainAlias) {
        final Schema.Parameter[] result;

        if (jsonArray == null) {
            result = null;
        } else {
            List<Schema.Parameter> list = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                // One string may expand to several parameters, or to none, so the result length
                // can differ from the JSON array length.
                list.addAll(Schema.Parameter.fromString(Utils2.asString(jsonArray.opt(i)), shouldCodesContainAlias));
            }

            result = list.toArray(new Schema.Parameter[list.size()]);
        }

        return result;
    }

    static JSONObject mapToJson(Map<String, String> map) {
        final JSONObject result;

        if (map == null) {
            result = null;
            // Return NULL
        } else {
            try {
                result = new JSONObject();
                for (Map.Entry<String, String> item : map.entrySet()) {
                    final String key = item.getKey();
                    // Entries with a null key are skipped instead of failing the whole conversion.
                    if (key != null) {
                        result.put(key, item.getValue());
                    }
                }
            } catch (JSONException e) {
                Utils2.logWarningTesting("Utils", "convertMapToJsonObject", "", e);
                // Return NULL
                return null;
            }
        }

        return result;
    }

    /**
     * Both values must have the exact same class. Integer 1 versus Long 1, or Integer 1 versus
     * Double 1.0, compares unequal. Two nulls are also unequal, and JSONObject.NULL falls through
     * to false.
     */
    static boolean valuesEqual(Object dict1, Object dict2) {
        if (dict1 == null || dict2 == null) {
            return false;
        } else if (dict1.getClass().equals(Boolean.class) && dict2.getClass().equals(Boolean.class)) {
            return dict1.equals(dict2);
        } else if (dict1.getClass().equals(Integer.class) && dict2.getClass().equals(Integer.class)) {
            return dict1.equals(dict2);
        } else if (dict1.getClass().equals(Double.class) && dict2.getClass().equals(Double.class)) {
            // Double.compare treats NaN as equal to NaN, and treats 0.0 and -0.0 as different.
            return Double.compare((Double) dict1, (Double) dict2) == 0;
        } else if (dict1.getClass().equals(String.class) && dict2.getClass().equals(String.class)) {
            return dict1.equals(dict2);
        } else if (dict1.getClass().equals(JSONObject.class) && dict2.getClass().equals(JSONObject.class)) {
            return jsonObjectsEqual((JSONObject) dict1, (JSONObject) dict2);
        } else if (dict1.getClass().equals(JSONArray.class) && dict2.getClass().equals(JSONArray.class)) {
            return jsonArraysEqual((JSONArray) dict1, (JSONArray) dict2);
        } else {
            return false;
        }
    }

    static boolean jsonObjectsEqual(JSONObject dict1, JSONObject dict2) {
        boolean result = true;
        // Equal lengths plus every dict1 key matching in dict2 implies the key sets are the same.
        // A key missing from dict2 gives null from opt, which compares unequal. Two empty objects
        // are equal.
        if (dict1 == null || dict2 == null || dict1.length() != dict2.length()) {
            result = false;
        } else {
            if (dict1.length() != 0) {
                Iterator<String> iterator = dict1.keys();

                do {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    final String key = iterator.next();
                    if (!valuesEqual(dict1.opt(key), dict2.opt(key))) {
                        result = false;
                        break;
                    }
                } while (true);
            }
        }
        return result;
    }

    static boolean jsonArraysEqual(JSONArray dict1, JSONArray dict2) {
        boolean result = true;
        if (dict1 == null || dict2 == null || dict1.length() != dict2.length()) {
            result = false;
        } else {
            if (dict1.length() != 0) {
                // Matching ignores order and counts duplicates. Each dict2 slot can be claimed
                // once, so [1,2,2] equals [2,1,2], but [1,1,2] does not equal [1,2,2]. The cost is
                // quadratic in the array length.
                boolean[] used = new boolean[dict1.length()];

                for (int i = 0; i < dict1.length(); i++) {
                    boolean found = false;
                    final Object value = dict1.opt(i);

                    for (int i2 = 0; i2 < dict2.length(); i2++) {
                        if (!used[i2] && valuesEqual(value, dict2.opt(i2))) {
                            found = true;
                            used[i2] = true;
                            break;
                        }
                    }

                    if (!found) {
                        result = false;
                        break;
                    }
                }
            }
        }
        return result;
    }

    static boolean putPreference(SharedPreferences preferences, String key, Object value) {
        boolean result = true;
        // value must be non-null, since getClass() is called on it. Each branch commits with its
        // own asynchronous apply().
        if (Boolean.class.equals(value.getClass())) {
            preferences.edit().putBoolean(key, (Boolean) value).apply();
        } else if (Integer.class.equals(value.getClass())) {
            preferences.edit().putInt(key, (Integer) value).apply();
        } else if (Double.class.equals(value.getClass())) {
            // Doubles are stored as raw long bits, so getPreference reads any stored Long back as
            // a Double.
            preferences.edit().putLong(key, Double.doubleToRawLongBits((Double) value)).apply();
        } else if (String.class.equals(value.getClass())) {
            // The prefix tells getPreference how to rebuild the value, so a plain string and JSON
            // text that look alike stay distinct.
            preferences.edit().putString(key, "STR::" + value).apply();
        } else if (JSONObject.class.equals(value.getClass())) {
            preferences.edit().putString(key, "JSO::" + value.toString()).apply();
        } else if (JSONArray.class.equals(value.getClass())) {
            preferences.edit().putString(key, "JSA::" + value.toString()).apply();
        } else {
            // Unsupported types, for example Long or Float, write nothing and report false.
            result = false;
        }
        return result;
    }

    static Object getPreference(SharedPreferences preferences, String key) {
        try {
            final Object tempValue = preferences.getAll().get(key);

            if (tempValue == null) {
                return null;

            } else if (Boolean.class.equals(tempValue.getClass()) || Integer.class.equals(tempValue.getClass())) {
                return tempValue;

            } else if (Long.class.equals(tempValue.getClass())) {
                return Double.longBitsToDouble((Long) tempValue);

            } else if (String.class.equals(tempValue.getClass())) {
                final String value = (String) tempValue;
                if (value.startsWith("STR::")) {
                    // Strings without one of the three prefixes fall through and yield null.
                    return value.substring("STR::".length());

                } else if (value.startsWith("JSO::")) {
                    return new JSONObject(value.substring("JSO::".length()));

                } else if (value.startsWith("JSA::")) {
                    return new JSONArray(value.substring("JSA::".length()));
                }
            }
        } catch (Exception e) {
            // Malformed JSON after a JSO:: or JSA:: prefix lands here and yields null instead of
            // propagating.
            Utils2.logWarningTesting("Utils", "get", " Failed. Cause: " + key, e);
        }
        return null;
    }

    static String getStringOrDefault(final Object obj, String defaultValue) {
        // Only a String, JSONObject or JSONArray counts as present; an Integer, for example,
        // yields the default.
        String value = Utils2.asString(obj);
        if (value == null) {
            value = defaultValue;
        }
        return value;
    }

    static String asString(final Object obj) {
        if (obj instanceof String) {
            return (String) obj;
        } else if (obj instanceof JSONObject) {
            return ((JSONObject) obj).toString();
        } else if (obj instanceof JSONArray) {
            return ((JSONArray) obj).toString();
        } else {
            return null;
        }
    }

    static boolean getBooleanOrDefault(final Object obj, boolean defaultValue) {
        final Boolean result = Utils2.asBoolean(obj);
        if (result != null) {
            return result;
        } else {
            return defaultValue;
        }
    }

    static Boolean asBoolean(final Object obj) {
        if (obj instanceof Boolean) {
            return (Boolean) obj;
        } else if (obj instanceof String) {
            // Only the words "true" and "false" are recognised, ignoring case. "1" or "yes" yields
            // null.
            if ("true".equalsIgnoreCase((String) obj)) {
                return true;
            } else if ("false".equalsIgnoreCase((String) obj)) {
                return false;
            }
        }
        return null;
    }

    static int getIntOrDefault(final Object obj, int defaultValue) {
        final Integer result = Utils2.asInteger(obj);
        if (result != null) {
            return result;
        } else {
            return defaultValue;
        }
    }

    static Integer asInteger(final Object obj) {
        if (obj instanceof Number) {
            // intValue() truncates and wraps: 12.7 gives 12, and a Long above Integer.MAX_VALUE
            // wraps to a different int.
            return ((Number) obj).intValue();
        } else if (obj instanceof String) {
            try {
                // Parsing is strict, so "12.5" or " 12" yields null rather than a number.
                return Integer.parseInt((String) obj);
            } catch (NumberFormatException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    static JSONObject asJsonObject(final Object obj) {
        if (obj instanceof JSONObject) {
            return (JSONObject) obj;
        } else if (obj instanceof String) {
            try {
                // Text is parsed as JSON; text that does not form an object yields null.
                return new JSONObject((String) obj);
            } catch (JSONException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    static JSONArray asJsonArray(final Object obj) {
        if (obj instanceof JSONArray) {
            return (JSONArray) obj;
        } else if (obj instanceof String) {
            try {
                // Text is parsed as JSON; text that does not form an array yields null.
                return new JSONArray((String) obj);
            } catch (JSONException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    static Map<String, String> asMap(final Object obj) {
        if (obj instanceof Map) {
            try {
                Map<String, String> result = new HashMap<>();
                // The checked view throws on any non-String key or value
                Map<String, String> checked = Collections.checkedMap(result, String.class, String.class);
                //noinspection unchecked
                checked.putAll((Map<String, String>) obj);
                return result;
            } catch (Exception e) {
                // On any failed entry the partly filled copy is discarded and null is returned.
                // Null keys and values pass the type check.
                return null;
            }
        } else {
            return null;
        }
    }
}
