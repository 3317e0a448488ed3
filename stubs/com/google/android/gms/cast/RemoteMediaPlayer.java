// Stand-in for com.google.android.gms.cast.RemoteMediaPlayer of Google Play services: the media
// channel to the receiver (SimulatedReceiver). It keeps the last status the receiver sent and
// answers each command with a MediaChannelResult.
package com.google.android.gms.cast;

import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.IOException;

import org.json.JSONObject;

public class RemoteMediaPlayer implements Cast.MessageReceivedCallback {
    public static final String NAMESPACE = "urn:x-cast:com.google.cast.media";

    private MediaStatus status;
    private OnStatusUpdatedListener statusListener;
    private OnMetadataUpdatedListener metadataListener;
    private OnQueueStatusUpdatedListener queueListener;

    public String getNamespace() {
        return NAMESPACE;
    }

    public void setOnStatusUpdatedListener(OnStatusUpdatedListener listener) {
        statusListener = listener;
    }

    public void setOnMetadataUpdatedListener(OnMetadataUpdatedListener listener) {
        metadataListener = listener;
    }

    public void setOnQueueStatusUpdatedListener(OnQueueStatusUpdatedListener listener) {
        queueListener = listener;
    }

    public PendingResult<MediaChannelResult> requestStatus(GoogleApiClient client) {
        return send(client, new Command() {
            public Status run(SimulatedReceiver receiver) {
                return receiver.requestStatus();
            }
        });
    }

    public PendingResult<MediaChannelResult> load(GoogleApiClient client, final MediaInfo media, final boolean autoplay, final long playPosition) {
        return send(client, new Command() {
            public Status run(SimulatedReceiver receiver) {
                return receiver.load(media, autoplay, playPosition);
            }
        });
    }

    public PendingResult<MediaChannelResult> play(GoogleApiClient client) {
        return send(client, new Command() {
            public Status run(SimulatedReceiver receiver) {
                return receiver.play();
            }
        });
    }

    public PendingResult<MediaChannelResult> pause(GoogleApiClient client) {
        return send(client, new Command() {
            public Status run(SimulatedReceiver receiver) {
                return receiver.pause();
            }
        });
    }

    public PendingResult<MediaChannelResult> stop(GoogleApiClient client) {
        return send(client, new Command() {
            public Status run(SimulatedReceiver receiver) {
                return receiver.stop();
            }
        });
    }

    public PendingResult<MediaChannelResult> seek(GoogleApiClient client, final long position) {
        return send(client, new Command() {
            public Status run(SimulatedReceiver receiver) {
                return receiver.seek(position);
            }
        });
    }

    public PendingResult<MediaChannelResult> queueLoad(GoogleApiClient client, final MediaQueueItem[] items, final int startIndex,
                                                       final int repeatMode, JSONObject customData) {
        // The customData argument is ignored here, as it is in queueInsertItems,
        // queueInsertAndPlayItem and queuePrev, so the receiver never sees it. Play services sends
        // it to the receiver with the request.
        return send(client, new Command() {
            public Status run(SimulatedReceiver receiver) {
                return receiver.queueLoad(items, startIndex, repeatMode);
            }
        });
    }

    public PendingResult<MediaChannelResult> queueInsertItems(GoogleApiClient client, final MediaQueueItem[] items,
                                                              final int insertBeforeItemId, JSONObject customData) {
        return send(client, new Command() {
            public Status run(SimulatedReceiver receiver) {
                return receiver.queueInsert(items, insertBeforeItemId, false);
            }
        });
    }

    public PendingResult<MediaChannelResult> queueInsertAndPlayItem(GoogleApiClient client, final MediaQueueItem item,
                                                                    final int insertBeforeItemId, JSONObject customData) {
        return send(client, new Command() {
            public Status run(SimulatedReceiver receiver) {
                return receiver.queueInsert(new MediaQueueItem[]{item}, insertBeforeItemId, true);
            }
        });
    }

    public PendingResult<MediaChannelResult> queuePrev(GoogleApiClient client, JSONObject customData) {
        return send(client, new Command() {
            public Status run(SimulatedReceiver receiver) {
                return receiver.queueJump(-1);
            }
        });
    }

    public MediaStatus getMediaStatus() {
        return status;
    }

    public MediaInfo getMediaInfo() {
        return status == null ? null : status.getMediaInfo();
    }

    public long getStreamDuration() {
        MediaInfo info = getMediaInfo();
        return info == null ? 0L : info.getStreamDuration();
    }

    /**
     * The last reported position, moved on by the time since the report while playing.
     */
    public long getApproximateStreamPosition() {
        if (status == null || status.getMediaInfo() == null) {
            return 0L;
        }
        long position = status.getStreamPosition();
        if (status.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING) {
            position += SystemClock.elapsedRealtime() - status.getPositionTime();
            long duration = getStreamDuration();
            if (duration > 0 && position > duration) {
                position = duration;
            }
        }
        return position;
    }

    /**
     * This stub ignores messages on the media namespace and gets status only through onStatus from
     * the simulated receiver. Play services reads the receiver's media status from these messages.
     */
    @Override
    public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
    }

    /**
     * A status report from the receiver: stored, then the listeners hear what changed.
     */
    void onStatus(MediaStatus newStatus) {
        MediaStatus old = status;
        status = newStatus;
        boolean metadataChanged = old == null || !String.valueOf(old.getMediaInfo()).equals(String.valueOf(newStatus.getMediaInfo()));
        boolean queueChanged = old == null || old.getCurrentItemId() != newStatus.getCurrentItemId()
                || !old.getQueueItems().toString().equals(newStatus.getQueueItems().toString());
        if (metadataChanged && metadataListener != null) {
            metadataListener.onMetadataUpdated();
        }
        if (queueChanged && queueListener != null) {
            queueListener.onQueueStatusUpdated();
        }
        if (statusListener != null) {
            statusListener.onStatusUpdated();
        }
    }

    private PendingResult<MediaChannelResult> send(GoogleApiClient client, Command command) {
        Status result;
        // The command runs on the simulated receiver before this returns, so the PendingResult is
        // already complete. In Play services the request goes to the device and the result arrives
        // later.
        try {
            result = command.run(SimulatedReceiver.connectedTo(client));
        } catch (IOException e) {
            result = new Status(Status.NOT_CONNECTED, e.getMessage());
        }
        final Status status = result;
        // The result's custom data is always null here. Play services gives back the custom data
        // the receiver returns with its answer.
        final JSONObject data = null;
        return new PendingResult<MediaChannelResult>(new MediaChannelResult() {
            @Override
            public Status getStatus() {
                return status;
            }

            @Override
            public JSONObject getCustomData() {
                return data;
            }
        });
    }

    private interface Command {
        Status run(SimulatedReceiver receiver);
    }

    public interface MediaChannelResult extends Result {
        JSONObject getCustomData();
    }

    public interface OnStatusUpdatedListener {
        void onStatusUpdated();
    }

    public interface OnMetadataUpdatedListener {
        void onMetadataUpdated();
    }

    public interface OnQueueStatusUpdatedListener {
        void onQueueStatusUpdated();
    }
}
