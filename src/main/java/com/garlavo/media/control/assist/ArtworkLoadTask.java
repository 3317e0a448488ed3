/*
 * Downloads an image from a URL on a background thread, decodes it at reduced size and reports the
 * result to a callback on the main thread. doInBackground runs decodeBitmap, which opens the URL
 * through openStream and reads it twice: once for the dimensions only, then again after a rewind
 * or reopen for the real decode. onPostExecute passes the result to deliverResult, which chooses
 * the success or failure callback. The fields callback, maxSize and imageUrl must be in place
 * before the task runs.
 */
package com.garlavo.media.control.assist;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;

public class ArtworkLoadTask extends AsyncTask<Void, Void, Bitmap> {
    public interface ArtworkCallback {
        void onArtworkLoaded(String imageUrl, Bitmap bitmap, ArtworkLoadTask task);
        void onArtworkFailed(String imageUrl, ArtworkLoadTask task);
    }

    /**
     * Thirty seconds, used as both the connect timeout and the read timeout.
     */
    private static final int connectTimeoutMillis = (int) TimeUnit.SECONDS.toMillis(30);

    private ArtworkCallback callback;
    private int maxSize;
    private String imageUrl;

    @Override
    protected Bitmap doInBackground(Void... p) {
        return decodeBitmap(p);
    }

    protected Bitmap decodeBitmap(Void... p) {
        Bitmap image = null;

        // With no URL, nothing is fetched and null goes on to the failure callback.
        if (imageUrl != null) {
            InputStream in = null;

            try {
                in = openStream(imageUrl);
                if (in == null) return null;

                // Use Options.inJustDecodeBounds to calculate bitmap size firstly.
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(in, null, opts);
                // A bounds pass that reads no size leaves both dimensions at 0. Returning here
                // still runs the finally block, which closes the stream.
                if (opts.outWidth == 0 || opts.outHeight == 0) return null;

                // Rewind the stream, or reopen it when it cannot be reset.
                try {
                    // BufferedInputStream.reset throws IOException when no mark was set. In that
                    // case the stream is closed and a fresh connection is opened.
                    in.reset();
                } catch (IOException i) {
                    in.close();
                    if ((in = openStream(imageUrl)) == null) return null;
                }

                opts.inJustDecodeBounds = false;
                // Power-of-two sample size.
                opts.inSampleSize = Math.max(1, Integer.highestOneBit(opts.outHeight / (maxSize == 0 ? 50 : maxSize)));

                // A cancelled task skips the full decode, so image stays null.
                if (!isCancelled())
                    image = BitmapFactory.decodeStream(in, null, opts);
            } catch (IOException e) {
                // The error is only logged, so image stays null and the failure callback fires.
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return image;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        deliverResult(bitmap);
    }

    protected void deliverResult(Bitmap bitmap) {
        if (callback != null) {
            if (bitmap != null) {
                callback.onArtworkLoaded(imageUrl, bitmap, this);
            } else {
                callback.onArtworkFailed(imageUrl, this);
            }
        }
    }

    private InputStream openStream(String imageUrl) throws IOException {
        URL url = new URL(imageUrl);
        URLConnection conn = url.openConnection();
        conn.setConnectTimeout(connectTimeoutMillis);
        conn.setReadTimeout(connectTimeoutMillis);

        InputStream in = conn.getInputStream();
        // The buffered wrapper is what reset is tried on.
        return in != null ? new BufferedInputStream(in) : null;
    }
}
