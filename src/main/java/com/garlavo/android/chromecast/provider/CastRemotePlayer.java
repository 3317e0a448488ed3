/*
 * Drives a Cast receiver's RemoteMediaPlayer as a local player engine, turning its status updates
 * into prepared, started, buffering, completion and error callbacks. prepare registers a status
 * listener and requests status. Once that status arrives, or 3.5 seconds after a failed request,
 * ensureMediaLoaded either keeps media already on the receiver that the provider accepts or loads
 * the provider's media, directly or through the shared queue. mediaState then decides how later
 * status updates are handled. postError delivers errors later through a Handler, while notifyError
 * delivers them at once and cancels polling and any queued posted errors.
 */
package com.garlavo.android.chromecast.provider;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.cast.RemoteMediaPlayer.MediaChannelResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.cast.companionlibrary.utils.Utils;
import com.garlavo.android.chromecast.CastMediaControl;
import com.garlavo.android.chromecast.a.QueueChangeListener;
import com.garlavo.android.chromecast.b.CastLog;
import com.garlavo.media.control.Connection;

public class CastRemotePlayer extends Connection.AbstractPlayerEngine {
    public static final String TAG = CastLog.buildTag(CastRemotePlayer.class);

    private final GoogleApiClient apiClient;
    /**
     * Set to null by release; every command checks it and reports "no current media session" when
     * it is gone.
     */
    private RemoteMediaPlayer remotePlayer;

    /**
     * Filled from the captions preference and passed to notifyClosedCaptionChanged when the status
     * request in prepare completes.
     */
    private final boolean autoPlay;
    private CastMediaControl.CastCallbacks mediaManager;
    /**
     * Chooses queueMedia over loadMedia in ensureMediaLoaded.
     */
    private final boolean supportQueue;

    /**
     * Stays NONE until notifyPrepared reads the receiver's media, so before that isSeekable is
     * true and isLive is false.
     */
    private int streamType = MediaInfo.STREAM_TYPE_NONE;
    /**
     * The last state forwarded to super.notifyStarted; starting at UNKNOWN means the first known
     * state is always forwarded.
     */
    private int lastPlayerState = MediaStatus.PLAYER_STATE_UNKNOWN;
    private int videoWidth;
    private int videoHeight;

    private boolean buffering;

    private QueueChangeListener listener2;
    private Runnable mediaChangeRunnable;

    /**
     * Non-null only while queue status polling may run; setting it to null is how stop2, release
     * and notifyError cancel a poll whose status request is still in flight.
     */
    private Handler pollHandler;
    private Handler delayHandler;
    private Handler messageHandler;
    private Runnable delayedStatusRunnable;

    /**
     * Start position in milliseconds passed to load; seek2 fills it before prepare has run.
     */
    private long pendingSeekPosition;
    /**
     * Bit 1 lets stop2 send stop to the receiver; bit 2 makes play, pause, stop and seek check
     * their results and report failures.
     */
    private int mediaFlags;
    private int mediaState;
    /**
     * Set by prepare and never cleared here; seek2 uses it to tell whether a seek can be stored or
     * must be sent.
     */
    private boolean started;

    private final MediaInfoProvider mediaInfoProvider;

    private Handler mediaChangeHandler;

    /**
     * NONE: nothing loaded yet, so status updates call ensureMediaLoaded again.
     */
    private static final int MEDIA_STATE_NONE = 0;
    /**
     * LOADING: a load decision or request is under way, so status updates are ignored.
     */
    private static final int MEDIA_STATE_LOADING = 1;
    /**
     * PLAYING: set by notifyPrepared; status updates then go to notifyStarted.
     */
    private static final int MEDIA_STATE_PLAYING = 3;

    /**
     * The API client and remote player are taken from the connection once, here.
     */
    public CastRemotePlayer(final CastMediaControl connection, final MediaInfoProvider provider, final boolean supportQueue) {
        this.supportQueue = supportQueue;
        this.apiClient = connection.getApiClient();
        this.remotePlayer = connection.getRemoteMediaPlayer();
        this.autoPlay = connection.isEnableCaptionsPreference();
        this.mediaManager = connection.getCallbacks();
        this.mediaInfoProvider = provider;
    }

    public void setListener(QueueChangeListener listener) {
        listener2 = listener;
    }

    @Override
    public void prepare() {
        started = true;
        if (remotePlayer == null) {
            postError(4, 2, "no current media session");
        } else {
            mediaState = MEDIA_STATE_NONE;
            if (mediaManager != null) {
                mediaManager.addCallback(statusListener);
            }
            try {
                remotePlayer.requestStatus(apiClient).setResultCallback(new ResultCallback<MediaChannelResult>() {
                    @Override
                    public void onResult(MediaChannelResult result) {
                        if (result.getStatus().isSuccess()) {
                            if (mediaState == MEDIA_STATE_NONE) {
                                ensureMediaLoaded();
                            }
                        } else {
                            // A failed status request retries loading after 3500 ms, but only if
                            // no status update has started it meanwhile.
                            if (delayHandler == null) {
                                delayHandler = new Handler();
                            }
                            if (delayedStatusRunnable == null) {
                                delayedStatusRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mediaState == MEDIA_STATE_NONE) {
                                            ensureMediaLoaded();
                                        }
                                    }
                                };
                            }
                            delayHandler.postDelayed(delayedStatusRunnable, 3500);
                        }
                        notifyClosedCaptionChanged(autoPlay);
                    }
                });
            } catch (Exception e) {
                // Only logged: mediaState stays NONE, so a later status update can still trigger
                // loading.
                Log.i(TAG, "Failed to call requestStatus()", e);
            }
        }
    }

    @Override
    public void start() {
        if (remotePlayer == null) {
            postError(4, 1, "no current media session");
        } else {
            try {
                if ((mediaFlags & 2) != 0) {
                    remotePlayer.play(apiClient).setResultCallback(new ResultCallback<MediaChannelResult>() {
                        @Override
                        public void onResult(MediaChannelResult result) {
                            if (!result.getStatus().isSuccess()) {
                                reportError(4, 1, result);
                            }
                        }
                    });
                } else {
                    remotePlayer.play(apiClient);
                }
            } catch (Exception e) {
                Log.i(TAG, "Failed to call play()", e);
            }
        }
    }

    @Override
    public void pause2() {
        if (remotePlayer == null) {
            postError(4, 1, "no current media session");
        } else {
            try {
                if ((mediaFlags & 2) != 0) {
                    remotePlayer.pause(apiClient).setResultCallback(new ResultCallback<MediaChannelResult>() {
                        @Override
                        public void onResult(MediaChannelResult result) {
                            if (!result.getStatus().isSuccess()) {
                                reportError(4, 1, result);
                            }
                        }
                    });
                } else {
                    remotePlayer.pause(apiClient);
                }
            } catch (Exception e) {
                Log.i(TAG, "Failed to call pause()", e);
            }
        }
    }

    @Override
    public void stop2() {
        if (pollHandler != null) {
            pollHandler.removeCallbacks(statusPoller);
            pollHandler = null;
        }
        if ((mediaFlags & 1) != 0) {
            if (remotePlayer == null) {
                postError(4, 1, "no current media session");
            } else {
                try {
                    if ((mediaFlags & 2) != 0) {
                        remotePlayer.stop(apiClient).setResultCallback(new ResultCallback<MediaChannelResult>() {
                            @Override
                            public void onResult(MediaChannelResult result) {
                                if (!result.getStatus().isSuccess()) {
                                    reportError(4, 1, result);
                                }
                            }
                        });
                    } else {
                        remotePlayer.stop(apiClient);
                    }
                } catch (Exception e) {
                    Log.i(TAG, "Failed to call stop()", e);
                }
            }
        }
    }

    @Override
    public void release() {
        if (pollHandler != null) {
            pollHandler.removeCallbacks(statusPoller);
            pollHandler = null;
        }
        if (delayHandler != null) {
            delayHandler.removeCallbacks(delayedStatusRunnable);
        }
        if (mediaChangeHandler != null) {
            mediaChangeHandler.removeCallbacks(mediaChangeRunnable);
            mediaChangeHandler = null;
            mediaChangeRunnable = null;
        }
        if (mediaManager != null) {
            mediaManager.removeCallback(statusListener);
            mediaManager = null;
        }
        remotePlayer = null;
    }

    @Override
    public void seek2(long msec) {
        if (isSeekable() && !started) {
            pendingSeekPosition = msec;
        } else {
            if (remotePlayer == null) {
                postError(4, 3, "no current media session");
            } else {
                try {
                    remotePlayer.seek(apiClient, msec).setResultCallback(new ResultCallback<MediaChannelResult>() {
                        @Override
                        public void onResult(MediaChannelResult result) {
                            // Without bit 2 a failed seek is still reported as
                            // notifySeekCompleted.
                            if ((mediaFlags & 2) != 0 && !result.getStatus().isSuccess()) {
                                reportError(4, 3, result);
                            } else {
                                notifySeekCompleted();
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.i(TAG, "Failed to call seek()", e);
                }
            }
        }
    }

    @Override
    public void setVolume(float left, float right) {
    }

    @Override
    public boolean isPlaying() {
        return getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING;
    }

    @Override
    public boolean isSeekable() {
        return streamType != MediaInfo.STREAM_TYPE_LIVE;
    }

    @Override
    public boolean isPrepared() {
        int state = getPlayerState();
        return state != MediaStatus.PLAYER_STATE_UNKNOWN && state != MediaStatus.PLAYER_STATE_IDLE;
    }

    @Override
    public boolean isPaused() {
        return getPlayerState() == MediaStatus.PLAYER_STATE_PAUSED;
    }

    @Override
    public boolean isBuffering() {
        return buffering;
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public long getPosition() {
        // Both getters return 0 once the player is released.
        return remotePlayer != null ? remotePlayer.getApproximateStreamPosition() : 0L;
    }

    @Override
    public long getDuration() {
        return remotePlayer != null ? remotePlayer.getStreamDuration() : 0L;
    }

    @Override
    public int getSubtitleTrack() {
        return 0;
    }

    /**
     * Reuses receiver media only if the receiver is past IDLE and the provider accepts its
     * MediaInfo; an IDLE or UNKNOWN receiver always gets a load when a provider exists, and
     * without a provider notifyPrepared runs on whatever is there.
     */
    protected void ensureMediaLoaded() {
        if (remotePlayer == null) {
            notifyError(4, 2, "no current media session");
        } else {
            // Set before any request so status updates arriving during the load are ignored.
            mediaState = MEDIA_STATE_LOADING;
            final boolean load;
            if (!isPrepared()) {
                load = mediaInfoProvider != null;
            } else {
                load = mediaInfoProvider != null && !mediaInfoProvider.accept(remotePlayer.getMediaInfo());
            }
            if (load) {
                final MediaInfo media = mediaInfoProvider.getMediaInfo();
                try {
                    if (supportQueue) {
                        queueMedia(media);
                    } else {
                        loadMedia(media);
                    }
                } catch (Exception e) {
                    // The state stays LOADING after a failure; the error goes to the listeners
                    // instead.
                    Log.e(TAG, "Calling 'load' failed.");
                    notifyError(4, 2, "Calling 'load' failed.");
                }
            } else {
                notifyPrepared();
            }
        }
    }

    /**
     * Loads without autoplay, starting at pendingSeekPosition; with a null media nothing is sent
     * and mediaState stays LOADING.
     */
    private void loadMedia(MediaInfo media) {
        if (remotePlayer != null && media != null) {
            remotePlayer.load(apiClient, media, false, pendingSeekPosition)
                    .setResultCallback(new ResultCallback<MediaChannelResult>() {
                        @Override
                        public void onResult(MediaChannelResult result) {
                            if (!result.getStatus().isSuccess()) {
                                reportError(4, 2, result);
                            } else {
                                notifyPrepared();
                            }
                        }
                    });
        }
    }

    /**
     * Either rebuilds a detached queue with the item appended, loads a one-item queue when the
     * shared queue is empty, or inserts the item before the current one and steps back to it.
     */
    private void queueMedia(MediaInfo media) {
        final RemoteMediaPlayer player = remotePlayer;
        final QueueDataProvider provider = QueueDataProvider.getInstance();
        if (player == null || provider == null) {
            notifyError(4, 2, "no current media session");
        } else {
            // The item autoplays and is preloaded 20 seconds before the preceding item ends.
            final MediaQueueItem item = new MediaQueueItem.Builder(media)
                    .setAutoplay(true)
                    .setPreloadTime(20.0d)
                    .build();

            final int count = provider.getCount();
            // Start index count points at the appended item: with 3 queued items the rebuilt array
            // has 4 and index 3 is the new one.
            if (provider.isDetached() && count > 0) {
                final MediaQueueItem[] items = Utils.rebuildQueueAndAppend(provider.getItems(), item);
                player.queueLoad(apiClient, items, count, 0, null).setResultCallback(new ResultCallback<MediaChannelResult>() {
                    @Override
                    public void onResult(MediaChannelResult result) {
                        if (!result.getStatus().isSuccess()) {
                            reportError(4, 2, result);
                        } else {
                            notifyPrepared();
                        }
                    }
                });
            } else {
                final MediaQueueItem[] items = new MediaQueueItem[]{item};
                // count is 0 here, so the single item starts at index 0.
                if (count == 0) {
                    player.queueLoad(apiClient, items, count, 0,
                            null).setResultCallback(new ResultCallback<MediaChannelResult>() {
                        @Override
                        public void onResult(MediaChannelResult result) {
                            if (!result.getStatus().isSuccess()) {
                                reportError(4, 2, result);
                            } else {
                                notifyPrepared();
                            }
                        }
                    });
                } else {
                    // Inserting before the current item and then calling queuePrev moves playback
                    // onto the new item; prepared is signalled later by the status poller.
                    player.queueInsertItems(apiClient, items, provider.getCurrentItemId(), null).setResultCallback(new ResultCallback<MediaChannelResult>() {
                        @Override
                        public void onResult(MediaChannelResult result) {
                            if (!result.getStatus().isSuccess()) {
                                reportError(4, 2, result);
                            } else {
                                skipToPrevious();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * On success any pending poll is dropped and a poll runs at once; polling continues until the
     * receiver reports PLAYING.
     */
    protected void skipToPrevious() {
        final RemoteMediaPlayer player = remotePlayer;
        final QueueDataProvider provider = QueueDataProvider.getInstance();
        if (player == null || provider == null) {
            notifyError(4, 2, "no current media session");
        } else {
            player.queuePrev(apiClient, null).setResultCallback(new ResultCallback<MediaChannelResult>() {
                @Override
                public void onResult(MediaChannelResult result) {
                    if (!result.getStatus().isSuccess()) {
                        reportError(4, 2, result);
                    } else {
                        if (pollHandler == null) {
                            pollHandler = new Handler();
                        } else {
                            pollHandler.removeCallbacks(statusPoller);
                        }
                        statusPoller.run();
                    }
                }
            });
        }
    }

    private void scheduleStatusPoll() {
        if (pollHandler == null) {
            pollHandler = new Handler();
        }
        // Polls once a second.
        pollHandler.postDelayed(statusPoller, 1000);
    }

    /**
     * Each run requests status; once the receiver is playing it calls notifyPrepared, otherwise it
     * schedules itself again.
     */
    private final Runnable statusPoller = new Runnable() {
        @Override
        public void run() {
            if (remotePlayer == null) {
                return;
            }
            remotePlayer.requestStatus(apiClient).setResultCallback(new ResultCallback<MediaChannelResult>() {
                @Override
                public void onResult(MediaChannelResult result) {
                    // A null handler means polling was canceled while this request was in flight,
                    // so the result is dropped.
                    if (pollHandler == null) {
                        return;
                    }
                    if (isPlaying()) {
                        notifyPrepared();
                    } else {
                        scheduleStatusPoll();
                    }
                }
            });
        }
    };

    @Override
    protected void notifyPrepared() {
        if (remotePlayer == null) {
            notifyError(4, 2, "no current media session");
        } else {
            mediaState = MEDIA_STATE_PLAYING;
            final MediaInfo mediaInfo = remotePlayer.getMediaInfo();
            if (mediaInfo != null) {
                streamType = mediaInfo.getStreamType();
            }
            updateVideoSize();
            super.notifyPrepared();
        }
    }

    @Override
    protected void notifyStarted() {
        if (remotePlayer == null) {
            return;
        }

        // Media on the receiver that the provider does not accept is handed to the queue listener
        // as a change or, without a listener, reported as a suspended stream; the idle and state
        // checks below are skipped.
        if (mediaState == 3 && mediaInfoProvider != null) {
            final MediaInfo media = remotePlayer.getMediaInfo();
            if (media != null && !mediaInfoProvider.accept(media)) {
                if (listener2 != null) {
                    // Both items are turned into NLCastProvider values; the current provider is
                    // reused directly when it already is one.
                    notifyMediaChanged(new NLCastProvider.MediaInfoParser(media).getProvider(), mediaInfoProvider instanceof
                            NLCastProvider ? (NLCastProvider) mediaInfoProvider : new NLCastProvider.MediaInfoParser(mediaInfoProvider
                            .getMediaInfo()).getProvider());
                } else {
                    postError(4, 19, "stream suspended");
                }
                return;
            }
        }

        final MediaStatus status = remotePlayer.getMediaStatus();
        if (status != null) {
            // Only FINISHED, CANCELED and ERROR idle reasons act; any other reason passes through
            // to the state check.
            switch (status.getIdleReason()) {
                case MediaStatus.IDLE_REASON_FINISHED:
                    // A finished idle reason reports completion instead of an error.
                    notifyCompletion();
                    break;
                case MediaStatus.IDLE_REASON_CANCELED:
                    postError(4, 19, "remote canceled");
                    break;
                case MediaStatus.IDLE_REASON_ERROR:
                    postError(4, 19, "remote error");
                    break;
                default:
                    break;
            }
        }

        final int playerState = getPlayerState();
        // Listeners hear only state transitions, so repeated statuses with the same player state
        // do not re-notify.
        if (lastPlayerState != playerState) {
            lastPlayerState = playerState;
            super.notifyStarted();
        }
    }

    protected void notifyMediaChanged(final NLCastProvider newMedia, final NLCastProvider currentMedia) {
        // Any undelivered change is replaced, so only the latest pair reaches the listener, and
        // the listener is read when the runnable runs.
        if (mediaChangeHandler == null) {
            mediaChangeHandler = new Handler();
        } else {
            mediaChangeHandler.removeCallbacks(mediaChangeRunnable);
        }
        mediaChangeRunnable = new Runnable() {
            @Override
            public void run() {
                if (listener2 != null) {
                    listener2.onItemsChanged(newMedia, currentMedia);
                }
            }
        };
        mediaChangeHandler.post(mediaChangeRunnable);
    }

    /**
     * Notifies only positive sizes that differ from the stored ones: 1920 by 1080 is reported
     * once, a repeat of it or a 0 width is ignored.
     */
    protected void updateVideoSize() {
        if (remotePlayer == null) {
            return;
        }
        final MediaInfo mediaInfo = remotePlayer.getMediaInfo();
        if (mediaInfo != null) {
            final MediaMetadata metadata = mediaInfo.getMetadata();
            if (metadata != null) {
                final int width = metadata.getInt("com.google.android.gms.cast.metadata.WIDTH");
                final int height = metadata.getInt("com.google.android.gms.cast.metadata.HEIGHT");
                if (width > 0 && height > 0 && (videoWidth != width || videoHeight != height)) {
                    videoWidth = width;
                    videoHeight = height;
                    notifyVideoSizeChanged(videoWidth, videoHeight);
                }
            }
        }
    }

    /**
     * Returns UNKNOWN when there is no player or no status yet. isPrepared counts UNKNOWN as not
     * prepared.
     */
    private int getPlayerState() {
        int state = MediaStatus.PLAYER_STATE_UNKNOWN;
        if (remotePlayer != null) {
            final MediaStatus status = remotePlayer.getMediaStatus();
            if (status != null) {
                state = status.getPlayerState();
            }
        }
        return state;
    }

    /**
     * Registered in prepare and removed in release; updates while LOADING only refresh the
     * buffering flag.
     */
    private final CastMediaControl.CastStatusListener statusListener = new CastMediaControl.CastStatusListener() {
        @Override
        public void onStatusUpdated() {
            // Buffering is tracked on every status update, whatever mediaState is.
            setBuffering(MediaStatus.PLAYER_STATE_BUFFERING == getPlayerState());
            switch (mediaState) {
                case 0:
                    ensureMediaLoaded();
                    break;
                case 3:
                    notifyStarted();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onMetadataUpdated() {
            updateVideoSize();
        }
    };

    @Override
    public boolean isLive() {
        return streamType == MediaInfo.STREAM_TYPE_LIVE;
    }

    private void setBuffering(final boolean buffering) {
        // Only transitions reach notifyBufferingChanged.
        if (buffering != this.buffering) {
            this.buffering = buffering;
            notifyBufferingChanged(this.buffering);
        }
    }

    @Override
    protected void notifyError(int what, int extra, String extraString) {
        if (pollHandler != null) {
            pollHandler.removeCallbacks(statusPoller);
            pollHandler = null;
        }
        if (messageHandler != null) {
            messageHandler.removeMessages(1);
        }
        super.notifyError(what, extra, extraString);
    }

    protected void postError(final int what, final int extra, final String extraString) {
        // The Handler is created on first use on the calling thread's Looper, so posted errors
        // arrive later on that thread with the codes in arg1 and arg2.
        if (messageHandler == null) {
            messageHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    notifyError(msg.arg1, msg.arg2, (String) msg.obj);
                    return true;
                }
            });
        }
        messageHandler.sendMessage(messageHandler.obtainMessage(1, what, extra, extraString));
    }

    private void reportError(int what, int extra, MediaChannelResult result) {
        // The status message may be null when the result or its status is missing.
        String extraString = null;
        if (result != null) {
            final Status status = result.getStatus();
            if (status != null) {
                extraString = status.getStatusMessage();
            }
        }
        notifyError(what, extra, extraString);
    }

}
