// Stand-in for com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager of the
// Cast Companion Library (not served): finds Cast devices through MediaRouter, connects to the
// device whose route is selected (the simulated receiver of the Google Play services stand-in),
// launches the receiver application, keeps the media channel (RemoteMediaPlayer) and tells its
// consumers of every change.
package com.google.android.libraries.cast.companionlibrary.cast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ActionProvider;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.cast.SimulatedReceiver;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.android.libraries.cast.companionlibrary.utils.LogUtils;
import com.google.android.libraries.cast.companionlibrary.widgets.MiniController;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

public class VideoCastManager implements MiniController.OnMiniControllerChangedListener {
    private static final String TAG = "VideoCastManager";
    public static final int QUEUE_OPERATION_LOAD = 1;
    public static final int QUEUE_OPERATION_INSERT_ITEMS = 2;
    public static final int DISCONNECT_REASON_EXPLICIT = 3;

    private static VideoCastManager sInstance;

    private final Context context;
    private final CastConfiguration configuration;
    private final MediaRouter mediaRouter;
    private final MediaRouteSelector selector;
    private final Set<VideoCastConsumerImpl> consumers = new CopyOnWriteArraySet<>();
    private final Set<MiniController> miniControllers = new CopyOnWriteArraySet<>();
    private boolean stopOnDisconnect;
    private int uiCounter;

    private CastDevice device;
    private GoogleApiClient apiClient;
    private RemoteMediaPlayer remoteMediaPlayer;
    private int playbackState = MediaStatus.PLAYER_STATE_IDLE;
    private int idleReason = MediaStatus.IDLE_REASON_NONE;

    private final MediaRouter.Callback routerCallback = new MediaRouter.Callback() {
        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
            if (!route.isDefault() && route.matchesSelector(selector)) {
                for (VideoCastConsumerImpl consumer : consumers) {
                    consumer.onCastDeviceDetected(route);
                    consumer.onCastAvailabilityChanged(true);
                }
            }
        }

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
            boolean available = router.isRouteAvailable(selector, 0);
            for (VideoCastConsumerImpl consumer : consumers) {
                consumer.onRouteRemoved(route);
                consumer.onCastAvailabilityChanged(available);
            }
        }

        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
            if (!route.isDefault() && route.matchesSelector(selector)) {
                connectTo(route);
            }
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
            if (!route.isDefault()) {
                disconnectDevice();
            }
        }
    };

    private VideoCastManager(Context context, CastConfiguration configuration) {
        this.context = context;
        this.configuration = configuration;
        selector = new MediaRouteSelector.Builder()
                .addControlCategory(SimulatedReceiver.CATEGORY_CAST + "/" + configuration.getApplicationId())
                .build();
        mediaRouter = MediaRouter.getInstance(context);
        mediaRouter.addCallback(selector, routerCallback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
    }

    /**
     * One manager per application.
     */
    public static synchronized VideoCastManager initialize(Context context, CastConfiguration configuration) {
        Context appContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
        if (sInstance == null || sInstance.context != appContext) {
            if (sInstance != null) {
                sInstance.mediaRouter.removeCallback(sInstance.routerCallback);
            }
            sInstance = new VideoCastManager(appContext, configuration);
        }
        return sInstance;
    }

    public static VideoCastManager getInstance() {
        return sInstance;
    }

    public static boolean checkGooglePlayServices(Activity activity) {
        int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (code == ConnectionResult.SUCCESS) {
            return true;
        }
        GooglePlayServicesUtil.getErrorDialog(code, activity, 0).show();
        return false;
    }

    public void setStopOnDisconnect(boolean stopOnDisconnect) {
        this.stopOnDisconnect = stopOnDisconnect;
    }

    public void addVideoCastConsumer(VideoCastConsumerImpl consumer) {
        if (consumer != null) {
            consumers.add(consumer);
        }
    }

    public void removeVideoCastConsumer(VideoCastConsumerImpl consumer) {
        consumers.remove(consumer);
    }

    /**
     * While some screen shows cast UI, discovery scans actively.
     */
    public synchronized void incrementUiCounter() {
        if (++uiCounter == 1) {
            mediaRouter.addCallback(selector, routerCallback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
            for (VideoCastConsumerImpl consumer : consumers) {
                consumer.onUiVisibilityChanged(true);
            }
        }
    }

    public synchronized void decrementUiCounter() {
        if (uiCounter > 0 && --uiCounter == 0) {
            mediaRouter.addCallback(selector, routerCallback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
            for (VideoCastConsumerImpl consumer : consumers) {
                consumer.onUiVisibilityChanged(false);
            }
        }
    }

    /**
     * Connects again when a Cast route is still selected but the connection is gone.
     */
    public void reconnectSessionIfPossible() {
        // This only reconnects to a route that is still selected, unlike the Cast Companion
        // Library, which looks up the route saved from the last session.
        MediaRouter.RouteInfo route = mediaRouter.getSelectedRoute();
        if (apiClient == null && !route.isDefault() && route.matchesSelector(selector)) {
            connectTo(route);
        }
    }

    public int getPlaybackStatus() {
        return playbackState;
    }

    public int getIdleReason() {
        return idleReason;
    }

    public MediaInfo getRemoteMediaInformation() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return remoteMediaPlayer.getMediaInfo();
    }

    public MenuItem addMediaRouterButton(Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        ActionProvider provider = item == null ? null : MenuItemCompat.getActionProvider(item);
        if (provider instanceof MediaRouteActionProvider) {
            ((MediaRouteActionProvider) provider).setRouteSelector(selector);
        }
        return item;
    }

    public void queueLoad(MediaQueueItem[] items, int startIndex, int repeatMode, JSONObject customData)
            throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        remoteMediaPlayer.queueLoad(apiClient, items, startIndex, repeatMode, customData)
                .setResultCallback(queueResult(QUEUE_OPERATION_LOAD));
    }

    public void queueInsertBeforeCurrentAndPlay(MediaQueueItem item, int currentItemId, JSONObject customData)
            throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        remoteMediaPlayer.queueInsertAndPlayItem(apiClient, item, currentItemId, customData)
                .setResultCallback(queueResult(QUEUE_OPERATION_INSERT_ITEMS));
    }

    public void queueInsertItems(MediaQueueItem[] items, int insertBeforeItemId, JSONObject customData)
            throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        remoteMediaPlayer.queueInsertItems(apiClient, items, insertBeforeItemId, customData)
                .setResultCallback(queueResult(QUEUE_OPERATION_INSERT_ITEMS));
    }

    public void addMiniController(MiniController miniController) {
        if (miniControllers.add(miniController)) {
            miniController.setOnMiniControllerChangedListener(this);
            miniController.setVisibility(apiClient != null && remoteMediaPlayer.getMediaInfo() != null
                    ? MiniController.VISIBLE : MiniController.GONE);
        }
    }

    public void removeMiniController(MiniController miniController) {
        miniControllers.remove(miniController);
    }

    public MediaRouteSelector getMediaRouteSelector() {
        return selector;
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    public RemoteMediaPlayer getRemoteMediaPlayer() {
        return remoteMediaPlayer;
    }

    public String getDeviceName() {
        return device == null ? null : device.getFriendlyName();
    }

    public void stop() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        remoteMediaPlayer.stop(apiClient);
    }

    /**
     * Leaves the device: the default route is selected again.
     */
    public void disconnect() {
        if (apiClient != null) {
            mediaRouter.selectRoute(mediaRouter.getDefaultRoute());
        }
    }

    /**
     * Volume keys set the receiver's volume in steps of volumeIncrement while connected.
     */
    public boolean onDispatchVolumeKeyEvent(KeyEvent event, double volumeIncrement) {
        if (apiClient == null || !apiClient.isConnected()) {
            return false;
        }
        int keyCode = event.getKeyCode();
        if (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // The volume is written straight to the simulated receiver here, whereas the Cast
            // Companion Library sets it through the Cast API on the connected device.
            SimulatedReceiver receiver = SimulatedReceiver.getInstance();
            double volume = receiver.getVolume() + (keyCode == KeyEvent.KEYCODE_VOLUME_UP ? volumeIncrement : -volumeIncrement);
            receiver.setVolume(volume);
            for (VideoCastConsumerImpl consumer : consumers) {
                consumer.onVolumeChanged(receiver.getVolume(), false);
            }
        }
        return true;
    }

    public Class<?> getTargetActivity() {
        return configuration.getTargetActivity();
    }

    /**
     * Opens the target activity (the cast controller screen) for the current session.
     */
    @Override
    public void onTargetActivityInvoked(Context context) throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        // The intent carries no extras here, unlike the Cast Companion Library, which puts the
        // remote media information into it.
        Intent intent = new Intent(context, getTargetActivity());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private void checkConnectivity() throws TransientNetworkDisconnectionException, NoConnectionException {
        if (apiClient == null || remoteMediaPlayer == null) {
            throw new NoConnectionException();
        }
        if (!apiClient.isConnected()) {
            throw new TransientNetworkDisconnectionException();
        }
    }

    private ResultCallback<RemoteMediaPlayer.MediaChannelResult> queueResult(final int operation) {
        return new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
            @Override
            public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                for (VideoCastConsumerImpl consumer : consumers) {
                    consumer.onMediaQueueOperationResult(operation, result.getStatus().getStatusCode());
                }
            }
        };
    }

    /**
     * Connects to the route's device and launches (or joins) the receiver application.
     */
    private void connectTo(MediaRouter.RouteInfo route) {
        SimulatedReceiver receiver = SimulatedReceiver.getInstance();
        // Only the simulated receiver's own route is connected here; any other matching route is
        // ignored, whereas the Cast Companion Library connects to whichever Cast device the route
        // names through Google Play services.
        if (!receiver.getDevice().getDeviceId().equals(route.getId())) {
            return;
        }
        if (apiClient != null) {
            disconnectDevice();
        }
        device = receiver.getDevice();
        for (VideoCastConsumerImpl consumer : consumers) {
            consumer.onDeviceSelected(device, route);
        }
        apiClient = new GoogleApiClient(device);
        apiClient.connect();
        boolean launched = receiver.connect(apiClient, configuration.getApplicationId());
        remoteMediaPlayer = createRemoteMediaPlayer();
        try {
            Cast.CastApi.setMessageReceivedCallbacks(apiClient, remoteMediaPlayer.getNamespace(), remoteMediaPlayer);
        } catch (IOException e) {
            LogUtils.LOGE(TAG, "media channel failed", e);
        }
        LogUtils.LOGD(TAG, "connected to " + device + ", launched: " + launched);
        for (VideoCastConsumerImpl consumer : consumers) {
            consumer.onConnected();
        }
        ApplicationMetadata metadata = new ApplicationMetadata(receiver.getApplicationId());
        for (VideoCastConsumerImpl consumer : consumers) {
            consumer.onApplicationConnected(metadata, receiver.getSessionId(), launched);
        }
        remoteMediaPlayer.requestStatus(apiClient);
    }

    private RemoteMediaPlayer createRemoteMediaPlayer() {
        final RemoteMediaPlayer player = new RemoteMediaPlayer();
        player.setOnStatusUpdatedListener(new RemoteMediaPlayer.OnStatusUpdatedListener() {
            @Override
            public void onStatusUpdated() {
                if (player != remoteMediaPlayer) {
                    return;
                }
                MediaStatus status = player.getMediaStatus();
                playbackState = status == null ? MediaStatus.PLAYER_STATE_IDLE : status.getPlayerState();
                idleReason = status == null ? MediaStatus.IDLE_REASON_NONE : status.getIdleReason();
                for (MiniController miniController : miniControllers) {
                    miniController.setVisibility(player.getMediaInfo() != null ? MiniController.VISIBLE : MiniController.GONE);
                }
                for (VideoCastConsumerImpl consumer : consumers) {
                    consumer.onRemoteMediaPlayerStatusUpdated();
                }
            }
        });
        player.setOnMetadataUpdatedListener(new RemoteMediaPlayer.OnMetadataUpdatedListener() {
            @Override
            public void onMetadataUpdated() {
                if (player != remoteMediaPlayer) {
                    return;
                }
                for (VideoCastConsumerImpl consumer : consumers) {
                    consumer.onRemoteMediaPlayerMetadataUpdated();
                }
            }
        });
        player.setOnQueueStatusUpdatedListener(new RemoteMediaPlayer.OnQueueStatusUpdatedListener() {
            @Override
            public void onQueueStatusUpdated() {
                MediaStatus status = player.getMediaStatus();
                if (player != remoteMediaPlayer || status == null) {
                    return;
                }
                MediaQueueItem current = status.getQueueItemById(status.getCurrentItemId());
                for (VideoCastConsumerImpl consumer : consumers) {
                    consumer.onMediaQueueUpdated(status.getQueueItems(), current, status.getQueueRepeatMode(), false);
                }
            }
        });
        return player;
    }

    private void disconnectDevice() {
        if (apiClient == null) {
            return;
        }
        SimulatedReceiver receiver = SimulatedReceiver.getInstance();
        if (stopOnDisconnect) {
            receiver.stopApplication();
        }
        for (VideoCastConsumerImpl consumer : consumers) {
            consumer.onDisconnected();
            // Every disconnect reports DISCONNECT_REASON_EXPLICIT here, whereas the Cast Companion
            // Library also reports other reasons for disconnects the user did not ask for.
            consumer.onDisconnectionReason(DISCONNECT_REASON_EXPLICIT);
        }
        receiver.disconnect(apiClient);
        apiClient.disconnect();
        apiClient = null;
        remoteMediaPlayer = null;
        device = null;
        playbackState = MediaStatus.PLAYER_STATE_IDLE;
        idleReason = MediaStatus.IDLE_REASON_NONE;
        for (MiniController miniController : miniControllers) {
            miniController.setVisibility(MiniController.GONE);
        }
    }
}
