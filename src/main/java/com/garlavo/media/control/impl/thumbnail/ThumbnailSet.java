/*
 * Holds the cues parsed from one WebVTT thumbnail index and their cropped images. loadPreviews,
 * run on a worker thread before the set is cached, downloads each distinct image path (server
 * prefix plus the cue's cleanText) and crops every cue's rectangle from it; findCue then returns
 * the first cue whose inclusive time range contains a position.
 */
package com.garlavo.media.control.impl.thumbnail;

import android.graphics.Bitmap;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class ThumbnailSet {
    public final String url;
    private final List<Cue> cues;
    private final String imageServer;

    ThumbnailSet(String url, List<Cue> cues, String imageServer) {
        this.url = url;
        this.cues = cues;
        this.imageServer = imageServer;
    }

    public void loadPreviews() {
        // Maps each image path to its downloaded sheet so cues sharing a sheet cause one request;
        // a path that failed is tried again for each cue that uses it.
        HashMap<String, Bitmap> preview = new HashMap<>(4);

        for (Cue item : cues) {
            String path = item.cleanText;
            if (!preview.containsKey(path)) {
                try {
                    Bitmap source = HttpLoader.fetchBitmap(imageServer + path);
                    if (source != null) {
                        preview.put(path, source);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // A missing sheet reaches cropBitmap as null and leaves the cue without a thumbnail.
            item.thumbnail = cropBitmap(preview.get(path), item);
        }
        preview.clear();
    }


    public Cue findCue(long currentPosition) {
        if (cues == null || currentPosition < 0) {
            return null;
        }

        Cue found = null;
        for (Cue item : cues) {
            // Both ends are inclusive, so at a shared boundary the earlier cue in the list wins.
            if (currentPosition >=  item.startTime && currentPosition <= item.endTime) {
                found = item;
                break;
            }
        }

        return found != null ? found : null;
    }

    private Bitmap cropBitmap(Bitmap source, Cue item) {
        if (source == null || !isWithinBounds(source, item)) {
            return null;
        }
        return Bitmap.createBitmap(source, item.x, item.y, item.width, item.height);
    }

    private static boolean isWithinBounds(Bitmap source, Cue item) {
        // Comparing x with width minus w keeps x + w from overflowing; e.g. a 320 px sheet accepts
        // x=160, w=160 but rejects x=161, and MIN_VALUE defaults fail the first checks.
        return item.x >= 0 && item.y >= 0 && item.width > 0 && item.height > 0
                && item.x <= source.getWidth() - item.width
                && item.y <= source.getHeight() - item.height;
    }
}
