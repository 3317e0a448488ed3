package com.garlavo.media.control.assist;

import java.util.List;
import java.util.Map;

public class ImageLoadManager {
    private Map<String, ArtworkLoadTask> tasks;
    private BitmapCache displayer;
    private List<String> pendingUrls;

    /**
     * Cancels with thread interruption, then drops the queued URLs and clears the bitmap cache.
     */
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
