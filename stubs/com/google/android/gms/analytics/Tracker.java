// Stand-in for Google Play services Analytics (Tracker): instead of sending hits to Google
// Analytics it keeps each hit, merged with the values set on the tracker, in sent order.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final Map<String, String> values = new HashMap<>();
    private final List<Map<String, String>> sent = new ArrayList<>();

    Tracker(String trackingId) {
        values.put("&tid", trackingId);
    }

    public void set(String key, String value) {
        values.put(key, value);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        set("&ate", enabled ? "1" : "0");
    }

    public void enableAutoActivityTracking(boolean enabled) {
        set("&aat", enabled ? "1" : "0");
    }

    public void enableExceptionReporting(boolean enabled) {
        set("&exr", enabled ? "1" : "0");
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> merged = new HashMap<>(values);
        merged.putAll(hit);
        sent.add(merged);
    }

    /**
     * The hits sent so far, oldest first.
     */
    public synchronized List<Map<String, String>> getSentHits() {
        return new ArrayList<>(sent);
    }
}
