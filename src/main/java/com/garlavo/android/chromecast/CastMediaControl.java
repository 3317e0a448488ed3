/*
 * Adapts a Cast session to the media-control Connection interface: it tracks the current
 * GoogleApiClient and RemoteMediaPlayer, creates CastRemotePlayer engines for playback, and fans
 * Cast status and metadata updates out to registered listeners. The constructor pulls settings and
 * the current client from NLCastManager, and later client changes must go through
 * onClientConnected. castConsumer is the entry point for library events and forwards them to the
 * current NLDefaultCastCallbacks, which copies its listener set before dispatch. One
 * QueueChangeListener is kept and handed to each provider created afterwards.
 */
package com.garlavo.android.chromecast;

import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.garlavo.android.chromecast.a.QueueChangeListener;
import com.garlavo.android.chromecast.provider.CastRemotePlayer;
import com.garlavo.android.chromecast.provider.MediaInfoProvider;
import com.garlavo.media.control.Connection;
import com.garlavo.media.control.DataSource;
import com.garlavo.media.control.MediaPlayer;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Cast方式对应的MediaControl
 */
public class CastMediaControl extends Connection.AbstractConnection {
    private GoogleApiClient apiClient;
    private RemoteMediaPlayer remoteMediaPlayer;
    private CastCallbacks callbacks;
    private CastRemotePlayer provider;
    private final boolean supportQueue;
    private final boolean enableCaptionsPreference;
    private QueueChangeListener mediaListener;

    /**
     * Exposed through getCastConsumer; events that arrive while callbacks is null are dropped
     * after the base class handles them.
     */
    private final VideoCastConsumerImpl castConsumer = new VideoCastConsumerImpl() {
        @Override
        public void onRemoteMediaPlayerMetadataUpdated() {
            super.onRemoteMediaPlayerMetadataUpdated();
            if(callbacks != null){
                callbacks.onMetadataUpdated();
            }
        }

        @Override
        public void onRemoteMediaPlayerStatusUpdated() {
            super.onRemoteMediaPlayerStatusUpdated();
            if(callbacks != null){
                callbacks.onStatusUpdated();
            }
        }
    };
    private final NLCastManager manager;

    /**
     * The settings are copied once here, so later changes in the manager's configuration are not
     * seen. Because apiClient starts null, a null client from the manager counts as no change, and
     * setEnabled is not called.
     */
    public CastMediaControl(NLCastManager manager){
        this.manager = manager;
        supportQueue = manager.isSupportQueue();
        enableCaptionsPreference = manager.getCastConfiguration().isEnableCaptionsPreference();
        onClientConnected(manager.getApiClient(), manager.getRemoteMediaPlayer());
    }

    @Override
    public Connection.PlayerEngine createPlayerEngine(MediaPlayer mediaPlayer, DataSource dataSource) {
        return createProvider(mediaPlayer, dataSource);
    }

    /**
     * Compares clients by reference, so passing the same client again does nothing. Switching to a
     * non-null client installs a fresh, empty NLDefaultCastCallbacks, so listeners added through
     * getCallbacks before the switch are dropped and must be added again.
     */
    public void onClientConnected(GoogleApiClient apiClient, RemoteMediaPlayer remoteMediaPlayer) {
        if(this.apiClient != apiClient){
            // The old player and callbacks are cleared only when both the old client and the old
            // player were set; otherwise, with a null new client, the previous callbacks stay in
            // place.
            if(this.apiClient != null && this.remoteMediaPlayer != null){
                this.remoteMediaPlayer = null;
                this.callbacks = null;
            }

            if(apiClient != null){
                this.remoteMediaPlayer = remoteMediaPlayer;
                this.callbacks = new NLDefaultCastCallbacks();
            }

            this.apiClient = apiClient;

            // The connection is enabled exactly when a client is present.
            setEnabled(apiClient != null);
        }
    }

    @Override
    protected void notifyListeners() {
        if(manager.isConnected() && manager.getRemoteMediaPlayer() != null) {
            PendingResult<RemoteMediaPlayer.MediaChannelResult> result = manager.getRemoteMediaPlayer().requestStatus(manager.getApiClient());
            result.setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                @Override
                public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                    handleResult(result);
                }

                public void handleResult(RemoteMediaPlayer.MediaChannelResult result) {
                    CastMediaControl.super.notifyListeners();
                }
            });
        }else{
            super.notifyListeners();
        }
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    /** 创建一个CastRemotePlayer。 */
    public CastRemotePlayer createProvider(MediaInfoProvider mediaInfoProvider){
        provider = new CastRemotePlayer(this, mediaInfoProvider, supportQueue);
        provider.setListener(mediaListener);
        return provider;
    }

    public RemoteMediaPlayer getRemoteMediaPlayer(){
        return remoteMediaPlayer;
    }

    public CastCallbacks getCallbacks() {
        return callbacks;
    }

    /** 创建一个CastRemotePlayer. */
    public CastRemotePlayer createProvider(MediaPlayer mediaPlayer, DataSource descriptor){
        MediaInfoProvider mediaInfoProvider = null;
        // mediaPlayer is not used; a missing parameter, or one of another type, gives a null
        // MediaInfoProvider.
        Object parameter = descriptor.getParameter(MediaInfoProvider.TAG);
        if(parameter instanceof MediaInfoProvider) {
            mediaInfoProvider = (MediaInfoProvider) parameter;
        }
        return createProvider(mediaInfoProvider);
    }

    /**
     * Keeps a single listener: a new call replaces the previous one rather than adding to it, both
     * for the current provider and for providers created later.
     */
    public void addListener(QueueChangeListener listener) {
        this.mediaListener = listener;
        if(provider != null){
            provider.setListener(listener);
        }
    }

    public boolean isEnableCaptionsPreference() {
        return enableCaptionsPreference;
    }

    public VideoCastConsumerImpl getCastConsumer() {
        return castConsumer;
    }

    /**
     * Listener registry kept in insertion order; the set ignores duplicate listeners and null is
     * skipped. The lock guards only changes and copying.
     */
    public static class NLDefaultCastCallbacks implements CastStatusListener, CastCallbacks {
        private final Set<CastStatusListener> callbacks = new LinkedHashSet<>();

        @Override
        public void addCallback(CastStatusListener callback) {
            if(callback != null){
                synchronized (callbacks) {
                    callbacks.add(callback);
                }
            }
        }

        @Override
        public void removeCallback(CastStatusListener callback) {
            if(callback != null){
                synchronized (callbacks) {
                    callbacks.remove(callback);
                }
            }
        }

        @Override
        public void onStatusUpdated() {
            // The emptiness check outside the lock is a quick exit. Iterating a copy lets a
            // listener add or remove listeners during dispatch without a
            // ConcurrentModificationException and without holding the lock while calling out.
            if(!callbacks.isEmpty()) {
                final Set<CastStatusListener> tempList;
                synchronized (callbacks) {
                    tempList = new LinkedHashSet<>(callbacks);
                }
                for (CastStatusListener callback : tempList) {
                    callback.onStatusUpdated();
                }
            }
        }

        @Override
        public void onMetadataUpdated() {
            // Uses the same copy-then-dispatch pattern as onStatusUpdated.
            if(!callbacks.isEmpty()) {
                final Set<CastStatusListener> tempList;
                synchronized (callbacks) {
                    tempList = new LinkedHashSet<>(callbacks);
                }
                for (CastStatusListener callback : tempList) {
                    callback.onMetadataUpdated();
                }
            }
        }
    }

    /**
     * Joins both RemoteMediaPlayer listener interfaces so that one object receives status and
     * metadata updates.
     */
    public interface CastStatusListener extends RemoteMediaPlayer.OnMetadataUpdatedListener,
            RemoteMediaPlayer.OnStatusUpdatedListener{
    }

    /**
     * A listener registry that is itself a listener, so an update sent to it reaches every
     * registered listener.
     */
    public interface CastCallbacks extends CastStatusListener
    {
        void addCallback(CastStatusListener callback);

        void removeCallback(CastStatusListener callback);
    }
}
