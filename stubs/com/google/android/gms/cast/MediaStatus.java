// Stand-in for com.google.android.gms.cast.MediaStatus of Google Play services: one status report
// of the receiver's media session.
package com.google.android.gms.cast;

import java.util.Collections;
import java.util.List;

public final class MediaStatus {
    public static final int PLAYER_STATE_UNKNOWN = 0;
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;

    public static final int IDLE_REASON_NONE = 0;
    public static final int IDLE_REASON_FINISHED = 1;
    public static final int IDLE_REASON_CANCELED = 2;
    public static final int IDLE_REASON_INTERRUPTED = 3;
    public static final int IDLE_REASON_ERROR = 4;

    public static final int REPEAT_MODE_REPEAT_OFF = 0;

    private final MediaInfo mediaInfo;
    private final int playerState;
    private final int idleReason;
    private final long streamPosition;
    /** SystemClock.elapsedRealtime() when streamPosition was read. */
    private final long positionTime;
    private final List<MediaQueueItem> queueItems;
    private final int currentItemId;
    private final int repeatMode;

    MediaStatus(MediaInfo mediaInfo, int playerState, int idleReason, long streamPosition, long positionTime,
                List<MediaQueueItem> queueItems, int currentItemId, int repeatMode) {
        this.mediaInfo = mediaInfo;
        this.playerState = playerState;
        this.idleReason = idleReason;
        this.streamPosition = streamPosition;
        this.positionTime = positionTime;
        this.queueItems = Collections.unmodifiableList(queueItems);
        this.currentItemId = currentItemId;
        this.repeatMode = repeatMode;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public int getPlayerState() {
        return playerState;
    }

    public int getIdleReason() {
        return idleReason;
    }

    public long getStreamPosition() {
        return streamPosition;
    }

    long getPositionTime() {
        return positionTime;
    }

    public List<MediaQueueItem> getQueueItems() {
        return queueItems;
    }

    public int getCurrentItemId() {
        return currentItemId;
    }

    public MediaQueueItem getQueueItemById(int itemId) {
        for (MediaQueueItem item : queueItems) {
            if (item.getItemId() == itemId) {
                return item;
            }
        }
        return null;
    }

    public int getQueueRepeatMode() {
        return repeatMode;
    }

    @Override
    public String toString() {
        return "MediaStatus{state=" + playerState + ", idleReason=" + idleReason + ", position=" + streamPosition
                + ", media=" + (mediaInfo == null ? null : mediaInfo.getContentId()) + ", current=" + currentItemId
                + ", queue=" + queueItems + "}";
    }
}
