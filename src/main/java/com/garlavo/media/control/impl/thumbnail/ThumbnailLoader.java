/*
 * Loads seek-bar preview thumbnails for a playback position. load asks the metadata provider for
 * the WebVTT index URL covering the position; when that index is cached it answers the callback at
 * once, otherwise it queues a FetchTask on a two-thread pool. A task downloads and parses the
 * index, downloads and crops its images, caches the set by URL and posts back to the main thread,
 * which retries the remembered request through notifyIdle. Only one request is remembered at a
 * time, and a newer load cancels the previous listener.
 */
package com.garlavo.media.control.impl.thumbnail;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.garlavo.media.control.VideoController;
import com.garlavo.media.control.impl.CommonThumbnailsSeekBar;
import com.garlavo.media.core.DataType;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThumbnailLoader implements CommonThumbnailsSeekBar.ThumbnailLoadCallbacks {
    private String LOG_TAG = "vtt";
    private final ThreadPoolExecutor executor;
    private final Handler mainHandler;
    private final String imageServer;
    private final VideoController.SubtitleCCConfigurator.MetaDataProvider metaDataProvider;
    /**
     * At most four index URLs in flight; adding a fifth evicts the least recently used entry and
     * pulls its task from the executor queue if it has not started.
     */
    private final PendingFetchCache pendingFetches = new PendingFetchCache(4);
    /**
     * Parsed sets keyed by index URL, written from pool threads and read on the caller's thread;
     * entries are only dropped by release.
     */
    private final ConcurrentHashMap<String, ThumbnailSet> thumbnailCache = new ConcurrentHashMap<>();
    /**
     * currentStream, currentPosition and currentListener form the single remembered request that
     * notifyIdle replays; position -1 with a null listener means none.
     */
    private DataType.IdThumbnail currentStream;
    private long currentPosition;
    private LoadCallback currentListener;
    private boolean paused = false;

    public ThumbnailLoader(String imageServer, VideoController.SubtitleCCConfigurator.MetaDataProvider listener) {
        this.imageServer = imageServer;
        this.metaDataProvider = listener;
        this.mainHandler = new Handler(Looper.getMainLooper());

        // Two core threads with zero keep-alive; the PriorityBlockingQueue orders waiting tasks by
        // FetchTask.compareTo, so the newest request is taken first, and because the queue is
        // unbounded the pool never grows past two threads.
        this.executor = new ThreadPoolExecutor(2, 2, 0, TimeUnit.MILLISECONDS,
                new PriorityBlockingQueue<Runnable>());
    }

    /**
     * Dropping the remembered request also calls onCancelled(true) on its listener.
     */
    public void pause() {
        clearPending();
        paused = true;
    }

    public void resume() {
        clearPending();
        paused = false;
    }

    public void release() {
        // resume is called for its clearPending, which cancels any remembered listener before the
        // caches are emptied.
        resume();
        pendingFetches.evictAll();
        thumbnailCache.clear();
        // shutdownNow interrupts running fetches and drops queued ones; any later load that needs
        // a fetch is rejected by the executor.
        executor.shutdownNow();
    }

    @Override
    public boolean load(DataType.IdThumbnail stream, long position, LoadCallback listener) {
        // A null listener gets no callback and false; a null stream or missing metadata gets
        // onCancelled(false) and false. Otherwise true is returned, meaning the result comes now
        // or after a fetch.
        if (listener == null) {
            return false;
        }else if (stream == null) {
            notifyListener(listener, false);
            return false;
        }else {
            DataType.MetaDataInfo metaDataInfo = metaDataProvider.getMetaData(stream.id, position);
            if (metaDataInfo == null) {
                notifyListener(listener, false);
                return false;
            }else {
                // cancel the earlier pending request and remember this one
                setPending(stream, position, listener);

                final String vttUrl = metaDataInfo.uri;
                long actualStartTime = metaDataInfo.actualStartTime;

                // Cache hit: the callback fires synchronously, then clearPending runs, and because
                // this listener is the remembered one it also receives onCancelled(true) right
                // after the result.
                if (thumbnailCache.containsKey(vttUrl)) {
                    final ThumbnailSet thumbs = thumbnailCache.get(vttUrl);
                    Cue cue = thumbs.findCue(position);

                    if (cue != null) {
                        Log.d(LOG_TAG, "requestPosition:" + metaDataInfo.requestPosition + " url:" + metaDataInfo.uri + " startTime" + cue.startTime / 1000 + " path:" + cue.cleanText);

                        // cue.thumbnail may be null when its image failed to download or the crop
                        // rectangle did not fit.
                        listener.onThumbnailLoaded(cue.startTime / 1000, cue.thumbnail);
                    }else {
                        notifyListener(listener, false);
                    }
                    clearPending();
                }else {
                    // The same index is already being fetched; the remembered request is replayed
                    // when that fetch posts its result.
                    if (pendingFetches.get(vttUrl) != null) {
                        return true;
                    }else {
                        Log.d(LOG_TAG, "fly:" + vttUrl);

                        // actualStartTime is passed so the parsed cue times are shifted by it
                        // before findCue compares them with positions.
                        Runnable r = new FetchTask(vttUrl, actualStartTime);
                        pendingFetches.put(vttUrl, r);
                        executor.execute(r);
                    }
                }
            }
        }
        return true;
    }

    private void notifyListener(LoadCallback listener, boolean cancel) {
        if (listener != null) {
            listener.onCancelled(cancel);
        }
    }

    private void notifyIdle() {
        // Replays only when nothing is still in flight, so with several fetches pending the retry
        // waits for the last one; a replay that still misses the cache queues another fetch.
        if (currentPosition >= 0 && currentListener != null && pendingFetches.size() <= 0) {
            load(currentStream, currentPosition, currentListener);
        }
    }

    private void setPending(DataType.IdThumbnail stream, long position, LoadCallback listener) {
        // The previous listener, if any, always gets onCancelled(true), even when it is the same
        // object as the new one.
        notifyListener(currentListener, true);

        currentStream = stream;
        currentPosition = position;
        currentListener = listener;
    }

    private void clearPending() {
        setPending(null, -1, null);
    }

    /**
     * Comparable lets the priority queue order waiting tasks; url and time are the inputs handed
     * to the decoder.
     */
    private class FetchTask implements Comparable, Runnable {
        private final long enqueuedAt;
        private String url;
        private long time;

        @Override
        public int compareTo(Object another) {
            return compareByEnqueueTime(((FetchTask)another));
        }


        FetchTask(String url, long time) {
            this.url = url;
            this.time = time;

            this.enqueuedAt = SystemClock.elapsedRealtime();
        }

        @Override
        public  void run() {
            // A new decoder per task, since WebvttDecoder keeps buffer and builder state and two
            // tasks can run at once.
            WebvttDecoder parser = new WebvttDecoder();
            ThumbnailSet set = parser.decode(imageServer, this.url, this.time);
            if (set != null) {
                // Images are downloaded and cropped here on the pool thread before the set is put
                // in the cache, so load never sees a set whose previews are still loading.
                set.loadPreviews();
                // set.url is the vttUrl passed to decode, matching the key that load looks up.
                thumbnailCache.put(set.url, set);
                Log.d(LOG_TAG, "thumbnails:" + set.url);
            }
            postResult(set);
        }

        private void postResult(final ThumbnailSet set) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {

                    // Runs on the main thread, so pendingFetches and the remembered request are
                    // updated from one thread; remove passes evicted=false, so entryRemoved leaves
                    // the executor alone.
                    pendingFetches.remove(url);
                    Log.d(LOG_TAG, "finish fly:" + url);
                    // A failed fetch with nothing else in flight cancels the remembered listener
                    // with onCancelled(false) and clears it, so notifyIdle does not retry.
                    if (set == null && pendingFetches.size() <= 0) {
                        notifyListener(currentListener, false);
                        currentListener = null;
                    }
                    notifyIdle();
                }
            });
        }

        // the most recently created task runs first
        public int compareByEnqueueTime(FetchTask o) {
            // E.g. tasks enqueued at 100 ms and 250 ms compare so that the 250 ms task is taken
            // next; equal timestamps return 1 both ways.
            return this.enqueuedAt > o.enqueuedAt ? -1 : 1;
        }

    }

    private class PendingFetchCache extends LruCache<String, Runnable> {
        PendingFetchCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected void entryRemoved(boolean evicted, String key, Runnable oldValue, Runnable newValue) {
            // Evictions, including those from evictAll in release, take the queued task out of the
            // executor; remove returns false when the task has already started.
            if (evicted && oldValue != null) {
                boolean remove = executor.remove(oldValue);
                Log.d(LOG_TAG, "remove fly:" + remove + " " + key);
            }
        }
    }
}
