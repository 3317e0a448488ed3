// Stand-in for the Kochava tracker SDK's preference store (not served on Maven Central): values
// kept by key for the tracker's lifetime.
package com.kochava.android.tracker;

import java.util.HashMap;
import java.util.Map;

final class PreferenceStore {
    private final Map<String, Object> values = new HashMap<>();

    synchronized Object get(String key) {
        return values.get(key);
    }

    synchronized void put(String key, Object value) {
        values.put(key, value);
    }
}
