/*
 * Holds running artwork tasks keyed by URL, a bitmap cache and a list of pending URLs. cancelAll
 * interrupts every task, then empties the pending list and the cache.
 */
package com.garlavo.media.control.assist;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageLoadManager {
    private Map<String, ArtworkLoadTask> tasks = new HashMap<>();
    private BitmapCache displayer = new BitmapCache();
    private List<String> pendingUrls = new ArrayList<>();

    public void cancelAll() {
        if (!tasks.isEmpty()) {
            for (ArtworkLoadTask task : tasks.values()) {
                task.cancel(true);
            }
        }
        pendingUrls.clear();
        displayer.clear();
    }
}
