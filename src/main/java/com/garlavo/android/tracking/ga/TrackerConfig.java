/*
 * Keeps every tracker setting as a string in a single map, and getters parse numbers and booleans
 * when they are read.
 */
package com.garlavo.android.tracking.ga;

import java.util.HashMap;
import java.util.Map;

public class TrackerConfig {

    private Map<String, String> params = new HashMap<>();

    TrackerConfig() {
        // This default means getUpdateInterval returns 300000 unless it is overwritten.
        setUpdateInterval(300000);
    }

    public String getGaa() {
        return params.get("gaa");
    }

    public void setGaa(String gaa) {
        params.put("gaa", gaa);
    }

    public long getUpdateInterval() {
        return getLong("updateInterval");
    }

    public void setUpdateInterval(long interval) {
        params.put("updateInterval", String.valueOf(interval));
    }

    public boolean isAdvertisingIdCollection() {
        return getBoolean("advertisingIdCollection");
    }

    public boolean isExceptionReporting() {
        return getBoolean("exceptionReporting");
    }

    public boolean isAutoActivityTracking() {
        return getBoolean("autoActivityTracking");
    }

    /**
     * A missing key, or any text other than true ignoring case, reads as false.
     */
    private boolean getBoolean(String key) {
        String value = params.get(key);
        return value != null && Boolean.parseBoolean(value);
    }

    /**
     * A missing key gives -1. A stored string that is not a number makes Long.parseLong throw
     * NumberFormatException.
     */
    private Long getLong(String key) {
        String value = params.get(key);
        return value != null ? Long.parseLong(value) : -1;
    }

}
