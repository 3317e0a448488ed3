/*
 * In-memory LRU cache of bitmaps keyed by URL, used as Volley's ImageLoader cache. Entries are
 * weighed by their pixel bytes, so the limit is a byte count rather than an entry count. The
 * context constructor sizes the cache from the screen through defaultCacheSize.
 */
package com.garlavo.common.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

class BitmapMemoryCache extends LruCache implements ImageLoader.ImageCache {

    public BitmapMemoryCache(Context context) {
        this(defaultCacheSize(context));
    }

    public BitmapMemoryCache(int maxSize) {
        super(maxSize);
    }

    /**
     * Pixel bytes are row stride times row count; e.g. a 100x50 ARGB_8888 bitmap with 400-byte
     * rows weighs 20,000.
     */
    protected int bitmapSize(String key, Bitmap bitmap) {
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    @Override
    protected int sizeOf(Object key, Object bitmap) {
        return bitmapSize((String) key, (Bitmap) bitmap);
    }

    @Override
    public Bitmap getBitmap(String url) {
        return (Bitmap) get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);

    }

    // three screens of ARGB_8888 pixels
    public static int defaultCacheSize(Context context) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        final int width = metrics.widthPixels;
        final int height = metrics.heightPixels;
        // Four bytes per pixel; e.g. a 1080x1920 screen gives 8,294,400 bytes, so the cache limit
        // is 24,883,200.
        final int screenBytes = width * height * 4;
        return screenBytes * 3;
    }

}
