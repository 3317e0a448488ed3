// Stand-in for a Chromecast device on the local network, reached through Google Play services:
// one simulated receiver that runs the app's receiver application, plays media on a clock
// (SystemClock, so positions advance as time passes) and keeps a media queue. It reports each
// change as a MediaStatus to the attached RemoteMediaPlayers, on the main thread.
package com.google.android.gms.cast;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class SimulatedReceiver {
    /** Control category of Cast routes; a selector asks for it with "/" and the receiver app id. */
    public static final String CATEGORY_CAST = "com.google.android.gms.cast.CATEGORY_CAST";
    /** Length of on-demand media whose MediaInfo tells none. */
    public static final long DEFAULT_STREAM_DURATION = 30 * 60 * 1000L;
    /** Time the receiver buffers a newly started item. */
    public static final long BUFFERING_TIME = 500L;

    private static SimulatedReceiver sInstance;

    private final CastDevice device = new CastDevice("stand-in-receiver-1", "Living Room TV");
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<GoogleApiClient> clients = new ArrayList<>();
    private final Map<GoogleApiClient, Map<String, Cast.MessageReceivedCallback>> channels = new HashMap<>();

    private String applicationId;
    private int sessionCount;
    private String sessionId;

    private final List<MediaQueueItem> queue = new ArrayList<>();
    private int nextItemId = 1;
    private int currentItemId = MediaQueueItem.INVALID_ITEM_ID;
    private int repeatMode = MediaStatus.REPEAT_MODE_REPEAT_OFF;
    private MediaInfo media;
    private int playerState = MediaStatus.PLAYER_STATE_IDLE;
    private int idleReason = MediaStatus.IDLE_REASON_NONE;
    private boolean playWhenBuffered;
    private long position;
    private long positionTime;
    private double volume = 1d;

    private final Runnable bufferingDone = new Runnable() {
        @Override
        public void run() {
            positionTime = SystemClock.elapsedRealtime();
            playerState = playWhenBuffered ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED;
            scheduleEnd();
            report();
        }
    };

    private final Runnable endOfMedia = new Runnable() {
        @Override
        public void run() {
            position = media.getStreamDuration();
            int index = indexOf(currentItemId);
            if (index >= 0 && index + 1 < queue.size()) {
                MediaQueueItem next = queue.get(index + 1);
                startItem(next, 0L, next.getAutoplay());
            } else {
                playerState = MediaStatus.PLAYER_STATE_IDLE;
                idleReason = MediaStatus.IDLE_REASON_FINISHED;
            }
            report();
        }
    };

    public static synchronized SimulatedReceiver getInstance() {
        if (sInstance == null) {
            sInstance = new SimulatedReceiver();
        }
        return sInstance;
    }

    /**
     * A receiver just switched on, for the network a newly started app sees.
     */
    public static synchronized SimulatedReceiver powerOn() {
        sInstance = new SimulatedReceiver();
        return sInstance;
    }

    /**
     * The receiver the client is connected to, or an IOException when it is not connected.
     */
    static SimulatedReceiver connectedTo(GoogleApiClient client) throws IOException {
        SimulatedReceiver receiver = getInstance();
        if (client == null || !client.isConnected() || !receiver.device.equals(client.getDevice())
                || !receiver.clients.contains(client)) {
            throw new IOException("not connected to the receiver");
        }
        return receiver;
    }

    public CastDevice getDevice() {
        return device;
    }

    /**
     * A sender joins: the receiver application with this id is launched, or joined when it runs
     * already. Answers whether it was launched.
     */
    public boolean connect(GoogleApiClient client, String appId) {
        // Any application id is launched here, while a real receiver fails to launch an id that
        // has no registered receiver application.
        clients.add(client);
        if (appId.equals(applicationId)) {
            return false;
        }
        stopApplication();
        applicationId = appId;
        sessionId = device.getDeviceId() + "-session-" + (++sessionCount);
        return true;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void disconnect(GoogleApiClient client) {
        clients.remove(client);
        channels.remove(client);
    }

    /**
     * Ends the receiver application and with it the media session.
     */
    public void stopApplication() {
        clearMedia(MediaStatus.IDLE_REASON_NONE);
        applicationId = null;
        sessionId = null;
        report();
    }

    void setChannel(GoogleApiClient client, String namespace, Cast.MessageReceivedCallback callback) {
        Map<String, Cast.MessageReceivedCallback> map = channels.get(client);
        if (map == null) {
            map = new HashMap<>();
            channels.put(client, map);
        }
        if (callback == null) {
            map.remove(namespace);
        } else {
            map.put(namespace, callback);
        }
        if (callback instanceof RemoteMediaPlayer && media != null) {
            report();
        }
    }

    /**
     * The receiver application's custom channels: {"cc608": true|false} turns the captions of the
     * playing media on or off.
     */
    Status receiveMessage(String namespace, String message) {
        if (applicationId == null) {
            return new Status(Status.NOT_CONNECTED, "no receiver application");
        }
        try {
            JSONObject json = new JSONObject(message);
            if (json.has("cc608")) {
                if (media == null) {
                    return new Status(Status.INVALID_REQUEST, "no media");
                }
                // A new MediaInfo, so that status reports already sent keep the old one.
                media = media.copy(media.getStreamDuration());
                media.putCustomData("cc608", json.getBoolean("cc608"));
                report();
            }
            return new Status(Status.SUCCESS, null);
        } catch (JSONException e) {
            return new Status(Status.INVALID_REQUEST, "bad message on " + namespace + ": " + message);
        }
    }

    public void setVolume(double level) {
        volume = Math.max(0d, Math.min(1d, level));
        report();
    }

    public double getVolume() {
        return volume;
    }

    Status requestStatus() {
        report();
        return ok();
    }

    Status load(MediaInfo info, boolean autoplay, long startPosition) {
        if (applicationId == null) {
            return new Status(Status.NOT_CONNECTED, "no receiver application");
        }
        clearMedia(MediaStatus.IDLE_REASON_INTERRUPTED);
        startMedia(receiverCopy(info), startPosition, autoplay);
        report();
        return ok();
    }

    Status queueLoad(MediaQueueItem[] items, int startIndex, int mode) {
        if (applicationId == null) {
            return new Status(Status.NOT_CONNECTED, "no receiver application");
        }
        if (items == null || items.length == 0 || startIndex < 0 || startIndex >= items.length) {
            return new Status(Status.INVALID_REQUEST, "bad queue");
        }
        clearMedia(MediaStatus.IDLE_REASON_INTERRUPTED);
        for (MediaQueueItem item : items) {
            queue.add(item.withId(nextItemId++, receiverCopy(item.getMedia())));
        }
        repeatMode = mode;
        MediaQueueItem start = queue.get(startIndex);
        startItem(start, 0L, start.getAutoplay());
        report();
        return ok();
    }

    /**
     * Inserts before the item with the given id, or at the end for an id not in the queue.
     */
    Status queueInsert(MediaQueueItem[] items, int insertBeforeItemId, boolean play) {
        if (media == null || queue.isEmpty()) {
            return new Status(Status.INVALID_REQUEST, "no queue");
        }
        int index = indexOf(insertBeforeItemId);
        if (index < 0) {
            index = queue.size();
        }
        MediaQueueItem first = null;
        for (MediaQueueItem item : items) {
            MediaQueueItem queued = item.withId(nextItemId++, receiverCopy(item.getMedia()));
            queue.add(index++, queued);
            if (first == null) {
                first = queued;
            }
        }
        if (play) {
            startItem(first, 0L, true);
        }
        report();
        return ok();
    }

    /**
     * Moves to the item offset places from the current one (-1 previous, 1 next), playing.
     */
    Status queueJump(int offset) {
        int index = indexOf(currentItemId) + offset;
        if (media == null || queue.isEmpty() || index < 0 || index >= queue.size()) {
            return new Status(Status.INVALID_REQUEST, "no item there");
        }
        startItem(queue.get(index), 0L, true);
        report();
        return ok();
    }

    Status play() {
        if (media == null) {
            return new Status(Status.INVALID_REQUEST, "no media");
        }
        if (playerState == MediaStatus.PLAYER_STATE_BUFFERING) {
            playWhenBuffered = true;
        } else if (playerState == MediaStatus.PLAYER_STATE_PAUSED) {
            positionTime = SystemClock.elapsedRealtime();
            playerState = MediaStatus.PLAYER_STATE_PLAYING;
            scheduleEnd();
        }
        report();
        return ok();
    }

    Status pause() {
        if (media == null) {
            return new Status(Status.INVALID_REQUEST, "no media");
        }
        if (playerState == MediaStatus.PLAYER_STATE_BUFFERING) {
            playWhenBuffered = false;
        } else if (playerState == MediaStatus.PLAYER_STATE_PLAYING) {
            position = currentPosition();
            playerState = MediaStatus.PLAYER_STATE_PAUSED;
            handler.removeCallbacks(endOfMedia);
        }
        report();
        return ok();
    }

    Status seek(long to) {
        if (media == null || media.getStreamType() == MediaInfo.STREAM_TYPE_LIVE) {
            return new Status(Status.INVALID_REQUEST, "not seekable");
        }
        position = Math.max(0L, Math.min(to, media.getStreamDuration()));
        positionTime = SystemClock.elapsedRealtime();
        scheduleEnd();
        report();
        return ok();
    }

    Status stop() {
        if (media == null) {
            return new Status(Status.INVALID_REQUEST, "no media");
        }
        clearMedia(MediaStatus.IDLE_REASON_CANCELED);
        report();
        return ok();
    }

    /**
     * The current status, as the RemoteMediaPlayers get it.
     */
    public MediaStatus getMediaStatus() {
        return new MediaStatus(media, playerState, idleReason, currentPosition(), SystemClock.elapsedRealtime(),
                new ArrayList<>(queue), currentItemId, repeatMode);
    }

    private long currentPosition() {
        if (media == null) {
            return 0L;
        }
        if (playerState != MediaStatus.PLAYER_STATE_PLAYING) {
            return position;
        }
        long now = position + SystemClock.elapsedRealtime() - positionTime;
        return media.getStreamDuration() > 0 ? Math.min(now, media.getStreamDuration()) : now;
    }

    private void startItem(MediaQueueItem item, long startPosition, boolean autoplay) {
        currentItemId = item.getItemId();
        startMedia(item.getMedia(), startPosition, autoplay);
    }

    private void startMedia(MediaInfo info, long startPosition, boolean autoplay) {
        handler.removeCallbacks(bufferingDone);
        handler.removeCallbacks(endOfMedia);
        media = info;
        position = Math.max(0L, startPosition);
        positionTime = SystemClock.elapsedRealtime();
        playerState = MediaStatus.PLAYER_STATE_BUFFERING;
        idleReason = MediaStatus.IDLE_REASON_NONE;
        playWhenBuffered = autoplay;
        // Buffering always lasts the fixed BUFFERING_TIME here, unlike a real receiver, where it
        // lasts as long as loading the stream takes.
        handler.postDelayed(bufferingDone, BUFFERING_TIME);
    }

    private void clearMedia(int reason) {
        handler.removeCallbacks(bufferingDone);
        handler.removeCallbacks(endOfMedia);
        boolean hadMedia = media != null;
        media = null;
        queue.clear();
        currentItemId = MediaQueueItem.INVALID_ITEM_ID;
        position = 0L;
        playerState = MediaStatus.PLAYER_STATE_IDLE;
        idleReason = hadMedia ? reason : MediaStatus.IDLE_REASON_NONE;
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endOfMedia);
        if (playerState == MediaStatus.PLAYER_STATE_PLAYING && media.getStreamDuration() > 0) {
            handler.postDelayed(endOfMedia, Math.max(0L, media.getStreamDuration() - currentPosition()));
        }
    }

    private int indexOf(int itemId) {
        for (int i = 0; i < queue.size(); i++) {
            if (queue.get(i).getItemId() == itemId) {
                return i;
            }
        }
        return -1;
    }

    private static MediaInfo receiverCopy(MediaInfo info) {
        // Media with no length given gets DEFAULT_STREAM_DURATION here, whereas a real receiver
        // learns the length from the stream itself.
        long duration = info.getStreamType() == MediaInfo.STREAM_TYPE_LIVE ? MediaInfo.UNKNOWN_DURATION
                : info.getStreamDuration() > 0 ? info.getStreamDuration() : DEFAULT_STREAM_DURATION;
        return info.copy(duration);
    }

    private static Status ok() {
        return new Status(Status.SUCCESS, null);
    }

    /**
     * Sends the status to every client's media channel, each on the main thread.
     */
    private void report() {
        final MediaStatus status = getMediaStatus();
        for (Map<String, Cast.MessageReceivedCallback> map : channels.values()) {
            final Cast.MessageReceivedCallback callback = map.get(RemoteMediaPlayer.NAMESPACE);
            if (callback instanceof RemoteMediaPlayer) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((RemoteMediaPlayer) callback).onStatus(status);
                    }
                });
            }
        }
    }
}
