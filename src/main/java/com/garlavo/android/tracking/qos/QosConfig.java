/*
 * Stores the tracker settings as strings in a map, with a default update interval of 60000. It
 * also turns them into the parameter map that is merged into every tracked event.
 */
package com.garlavo.android.tracking.qos;

import java.util.HashMap;
import java.util.Map;

class QosConfig {
    private Map<String, String> settings;

    QosConfig() {
        settings = new HashMap<>();
        setUpdateInterval(60000);
    }

    public long getUpdateInterval() {
        return getLong("updateInterval");
    }

    public void setUpdateInterval(long interval) {
        settings.put("updateInterval", String.valueOf(interval));
    }

    public String getServerUrl() {
        return getString("serverUrl");
    }

    public void setServerUrl(String url) {
        settings.put("serverUrl", url);
    }

    public void setSiteId(String id) {
        settings.put("siteID", id);
    }

    public String getSiteId() {
        return getString("siteID");
    }

    public void setProductId(String id) {
        settings.put("productID", id);
    }

    public String getProductId() {
        return getString("productID");
    }

    public Map<String, Object> toParams() {
        HashMap<String, Object> params = new HashMap<>();
        // Intervals above 1000 are treated as milliseconds and sent as seconds: 60000 becomes 60,
        // while 800 or 1000 is sent unchanged.
        int div = getUpdateInterval() > 1000 ? 1000 : 1;
        params.put("updateInterval", getUpdateInterval() / div);
        params.put("siteID", getSiteId());
        params.put("productID", getProductId());
        return params;
    }

    private Long getLong(String key) {
        String value = settings.get(key);
        // Returns -1 when the key was never set. Values written by setUpdateInterval always parse.
        return value != null ? Long.parseLong(value) : -1L;
    }

    private String getString(String key) {
        return settings.get(key);
    }
}
