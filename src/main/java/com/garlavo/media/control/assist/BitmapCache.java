/*
 * Holds an optional map from string keys to bitmaps; clear() empties the map and drops it, and
 * does nothing when no map is set.
 */
package com.garlavo.media.control.assist;

import android.graphics.Bitmap;

import java.util.Map;

public class BitmapCache {

    private Map<String, Bitmap> bitmaps;

    public void clear() {
        if (this.bitmaps != null) {
            this.bitmaps.clear();
            this.bitmaps = null;
        }
    }

}
