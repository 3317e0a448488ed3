// Stand-in for com.google.android.libraries.cast.companionlibrary.utils.Utils of the Cast
// Companion Library (not served).
package com.google.android.libraries.cast.companionlibrary.utils;

import com.google.android.gms.cast.MediaQueueItem;

import java.util.List;

public final class Utils {
    private Utils() {
    }

    public static <T> T assertNotNull(T object, String name) {
        if (object == null) {
            throw new IllegalArgumentException(name + " cannot be null");
        }
        return object;
    }

    /**
     * The items as new queue items (their receiver ids cleared) followed by the given one.
     */
    public static MediaQueueItem[] rebuildQueueAndAppend(List<MediaQueueItem> items, MediaQueueItem currentItem) {
        if (items == null || items.isEmpty()) {
            return new MediaQueueItem[]{currentItem};
        }
        MediaQueueItem[] rebuilt = new MediaQueueItem[items.size() + 1];
        for (int i = 0; i < items.size(); i++) {
            rebuilt[i] = new MediaQueueItem.Builder(items.get(i)).clearItemId().build();
        }
        rebuilt[items.size()] = currentItem;
        return rebuilt;
    }
}
