/*
 * Wraps the cast companion library's VideoCastManager in an abstract manager that a subclass
 * completes by naming its controller activity. init builds the library manager from a CastConfig
 * and registers two consumers. The inner consumer forwards connection changes to a
 * CastMediaControl through setConnection, and the control registers its own consumer. Hosting
 * activities call onResume, onPause and onDestroy to keep the current activity, UI visibility and
 * the library's UI counter in step. When a device is detected, a showcase hint is scheduled that
 * points at the media route menu item stored per activity in a weak map. Queue methods turn
 * play-now, play-next and add requests into library queue calls based on QueueDataProvider's
 * state, and sendMessage writes to a custom namespace and then requests a status refresh.
 */
package com.garlavo.android.chromecast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.app.MediaRouteDialogFactory;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.cast.companionlibrary.cast.CastConfiguration;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.android.libraries.cast.companionlibrary.utils.Utils;
import com.google.android.libraries.cast.companionlibrary.widgets.MiniController;
import com.garlavo.android.chromecast.a.CastControllerClickable;
import com.garlavo.android.chromecast.a.MediaInfoFilter;
import com.garlavo.android.chromecast.b.CastLog;
import com.garlavo.android.chromecast.b.CastUtil;
import com.garlavo.android.chromecast.provider.CastDialogFactory;
import com.garlavo.android.chromecast.provider.CastLoggingConsumer;
import com.garlavo.android.chromecast.provider.NLCastProvider;
import com.garlavo.android.chromecast.provider.QueueButton;
import com.garlavo.android.chromecast.provider.QueueDataProvider;
import com.garlavo.android.chromecast.ui.activity.NLVideoCastControllerActivity;
import com.garlavo.android.chromecast.ui.widget.MenuItemTarget;
import com.garlavo.android.chromecast.ui.widget.NLCommonCastControlBar;

import java.util.List;
import java.util.WeakHashMap;

import org.json.JSONObject;

public abstract class NLCastManager {
    private static final String S_LOG_TAG = CastLog.buildTag(NLCastManager.class);
    /**
     * True from API 11 on; gates the showcase path in onCastDeviceDetected and whether
     * addMediaRouterButton keeps storing menu items.
     */
    public static final boolean S_IS_HONEYCOMBOR_ABOVE = Build.VERSION.SDK_INT >= 11;
    /**
     * Namespace used by sendMessage; onConnected and onDisconnected register and remove the
     * callback under the same literal string.
     */
    public static final String S_NL_CAST_CHANNEL = "urn:x-cast:com.garlavo.cast.message";
    /**
     * Stays null until init runs with an enabled configuration; most public methods check it and
     * fall back to a no-op or default value.
     */
    private VideoCastManager mVideoCastManager;
    /**
     * Created in init right before the consumers are registered; setConnection logs an error and
     * does nothing while it is null.
     */
    private CastMediaControl mCastMediaConnection;
    /**
     * Application context, used for the Play Services check and for the default showcase title
     * string, so neither depends on a live activity.
     */
    private Context mAppContent;
    private DisplayMonitor mDisplayManager;
    /**
     * Current activity: set by init when given an Activity and by onResume, cleared by onPause and
     * by onDestroy for the matching activity.
     */
    private Activity mActivity;
    private CastConfig mConfiguration;
    /**
     * Written by the consumer's availability and detection callbacks; onResume and
     * setReadyForShowcaseView replay detection while it is true.
     */
    private boolean isCastDeviceAvailable;
    private CastControllerClickable mCastCtrlListener;
    /**
     * Handed to the dialog factory instead of the listener itself; it reads mCastCtrlListener on
     * each call, so a later setCastCtrlListener takes effect, and with no listener set it reports
     * clickable.
     */
    private final CastControllerClickable mCastCtrlListenerProxy = new CastControllerClickable() {
        public boolean isCastControllerClickable() {
            return NLCastManager.this.mCastCtrlListener == null || NLCastManager.this.mCastCtrlListener.isCastControllerClickable();
        }
    };
    /**
     * True between onResume and onPause; notifyShowCaseView refuses to show anything while it is
     * false.
     */
    private boolean mUiVisible;
    /**
     * Set only through setReadyForShowcaseView; the showcase is shown only while it is true.
     */
    private boolean isReadyForShowcaseView;
    /**
     * Static, so it is shared by every instance; loaded from CastUtil in init and set to true once
     * a showcase succeeds, after which detection no longer schedules one.
     */
    private static boolean hasShowCaseView;
    /**
     * Posted one second after device detection; locking the Runnable class object makes concurrent
     * runs check and set the flag one at a time.
     */
    private Runnable mShowCaseViewCallback = new Runnable() {
        public void run() {
            synchronized (Runnable.class) {
                if (!NLCastManager.hasShowCaseView) {
                    CastLog.logInfo(NLCastManager.S_LOG_TAG, "notifyShowCaseView. sHasShowCaseView: false. need show.");
                    // The flag takes the result of notifyShowCaseView, so a failed attempt leaves
                    // it false and a later detection can retry; success is also persisted through
                    // CastUtil so init sees it next time.
                    if (NLCastManager.hasShowCaseView = NLCastManager.this.notifyShowCaseView()) {
                        CastLog.logInfo(NLCastManager.S_LOG_TAG, "notifyShowCaseView. show successfully, set sHasShowCaseView be true");
                        CastUtil.markChromecastEnabled(NLCastManager.this.mActivity);
                    }
                }

            }
        }
    };
    /**
     * Consumer registered in init: suspension, disconnection and application disconnection clear
     * CastMediaControl with a null client and player, while recovery and application connection
     * push the library's current ones.
     */
    private final VideoCastConsumerImpl mCastConsumer = new CastLoggingConsumer() {
        public void onConnectionSuspended(int cause) {
            super.onConnectionSuspended(cause);
            NLCastManager.this.setConnection((GoogleApiClient) null, (RemoteMediaPlayer) null);
        }

        public void onConnectivityRecovered() {
            super.onConnectivityRecovered();
            NLCastManager.this.setConnection(NLCastManager.this.getApiClient(), NLCastManager.this.getRemoteMediaPlayer());
        }

        public void onCastAvailabilityChanged(boolean castPresent) {
            super.onCastAvailabilityChanged(castPresent);
            // Mirrors the library's availability report, so a false value stops onResume and
            // setReadyForShowcaseView from replaying detection.
            NLCastManager.this.isCastDeviceAvailable = castPresent;
        }

        public void onCastDeviceDetected(MediaRouter.RouteInfo info) {
            super.onCastDeviceDetected(info);
            // Marks a device as present before running detection, so a later onResume still
            // replays it if this activity is not yet ready.
            NLCastManager.this.isCastDeviceAvailable = true;
            NLCastManager.this.onCastDeviceDetected();
        }

        public void onConnected() {
            super.onConnected();

            try {
                // Registers the no-op mCastChannel on the custom namespace for the connected
                // client; any exception is printed and ignored so the rest of connection handling
                // continues.
                Cast.CastApi.setMessageReceivedCallbacks(NLCastManager.this.getApiClient(), "urn:x-cast:com.garlavo.cast.message", mCastChannel);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        public void onDisconnected() {
            super.onDisconnected();
            // Asks the activity to rebuild its options menu so that connection-dependent items,
            // such as the queue button handled in onPrepareOptionsMenu, can be refreshed.
            this.invalidateOptionsMenu();
            NLCastManager.this.setConnection((GoogleApiClient) null, (RemoteMediaPlayer) null);

            try {
                // Removes the namespace callback after the connection is cleared; failures are
                // printed and ignored.
                Cast.CastApi.removeMessageReceivedCallbacks(NLCastManager.this.getApiClient(), "urn:x-cast:com.garlavo.cast.message");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
            super.onApplicationConnected(appMetadata, sessionId, wasLaunched);
            this.invalidateOptionsMenu();
            // Once the receiver application is connected, the library's current client and player
            // are handed to CastMediaControl.
            NLCastManager.this.setConnection(NLCastManager.this.getApiClient(), NLCastManager.this.getRemoteMediaPlayer());
        }

        public void onApplicationDisconnected(int errorCode) {
            super.onApplicationDisconnected(errorCode);
            NLCastManager.this.setConnection((GoogleApiClient) null, (RemoteMediaPlayer) null);
        }

        // Only an AppCompatActivity offers supportInvalidateOptionsMenu; any other activity, or
        // none, is skipped.
        private void invalidateOptionsMenu() {
            if (NLCastManager.this.mActivity != null && NLCastManager.this.mActivity instanceof AppCompatActivity) {
                ((AppCompatActivity) NLCastManager.this.mActivity).supportInvalidateOptionsMenu();
            }

        }
    };
    /**
     * Declared after mCastConsumer, but the consumer reads it only inside onConnected, which runs
     * after construction, so it is assigned by then.
     */
    private final NLCastManager.EmptyMessageCallback mCastChannel = new NLCastManager.EmptyMessageCallback();
    /**
     * Maps each activity to its media route menu item with weak keys, so finished activities are
     * not held here; it is set to null once the showcase is no longer needed, after which nothing
     * is stored and getCurrentMenuItem returns null.
     */
    private WeakHashMap<Activity, MenuItem> mMenuWeakMap;

    /**
     * Leaves the manager unconfigured; init must be called before casting, queue or button methods
     * do anything.
     */
    protected NLCastManager() {
        mMenuWeakMap = new WeakHashMap<>();
    }

    @Deprecated
    protected NLCastManager(Context context, CastConfig configuration) {
        mMenuWeakMap = new WeakHashMap<>();
        init(context, configuration);
    }

    /**
     * Stores the configuration and contexts, then returns early when ChromeCast is disabled, which
     * leaves mVideoCastManager and mCastMediaConnection null so later calls become no-ops;
     * otherwise it builds the library manager and registers both consumers.
     */
    public void init(Context context, CastConfig configuration) {
        mConfiguration = configuration;
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
        mAppContent = context.getApplicationContext();
        // Read before the enable check, so the persisted showcase flag is loaded even when casting
        // is disabled.
        hasShowCaseView = CastUtil.isChromecastMarked((Context) context);
        CastLog.logInfo(S_LOG_TAG, "NLCastManager create instance");
        if (!isEnabled()) {
            CastLog.logInfo(S_LOG_TAG, "ChromeCast is disabled by NLCastConfiguration, returned");
            return;
        }
        CastLog.logInfo(S_LOG_TAG, "ChromeCast is enabled");

        final Class<? extends NLVideoCastControllerActivity> targetActivityClass = getTargetActivityClass();
        // Throws IllegalArgumentException when a subclass returns the abstract base controller
        // class itself rather than its own subclass of it.
        if (NLVideoCastControllerActivity.class == targetActivityClass) {
            throw new IllegalArgumentException(
                    "The class \"NLVideoCastControllerActivity\" is a abstract class...\nPlease Re-Override the method \"getTargetActivityClass()\" in your CastManager");
        }
        mVideoCastManager = createVideoCastManager(context, mConfiguration, targetActivityClass);
        mCastMediaConnection = new CastMediaControl(this);
        CastLog.logInfo(S_LOG_TAG, "create mCastMediaConnection instance: " + mCastMediaConnection);
        // Registration comes after mCastMediaConnection exists because every callback of
        // mCastConsumer ends in setConnection, which needs it.
        mVideoCastManager.addVideoCastConsumer(mCastConsumer);
        mVideoCastManager.addVideoCastConsumer(mCastMediaConnection.getCastConsumer());
        CastLog.logInfo(S_LOG_TAG, "added CastConsumer to VideoCastManager: " + mCastConsumer);
        CastLog.logInfo(S_LOG_TAG, "added CastMediaConnection CastConsumer to VideoCastManager: " + mCastMediaConnection.getCastConsumer());

    }

    protected abstract Class<? extends NLVideoCastControllerActivity> getTargetActivityClass();

    /**
     * Overridable factory; it calls isStopOnDisconnect on the configuration, which is non-null
     * here because init only reaches this call when isEnabled holds.
     */
    protected VideoCastManager createVideoCastManager(Context context, CastConfig configuration, Class<? extends NLVideoCastControllerActivity> targetActivity) {
        final VideoCastManager videoCastManager = VideoCastManager.initialize(context, buildConfiguration(configuration, targetActivity));
        videoCastManager.setStopOnDisconnect(configuration.isStopOnDisconnect());
        CastLog.logInfo(S_LOG_TAG, "VideoCastManager created :" + videoCastManager);
        CastLog.logInfo(S_LOG_TAG, "context :" + context);
        CastLog.logInfo(S_LOG_TAG, "configuration :" + configuration);
        return videoCastManager;
    }

    /**
     * Returns null for a null configuration; otherwise it builds the library configuration and
     * points it at the given controller activity.
     */
    protected CastConfiguration buildConfiguration(CastConfig configuration, Class<? extends NLVideoCastControllerActivity> targetActivity) {
        CastConfig.BuiltCastConfig innerConfiguration = configuration == null ? null : configuration.createCastConfiguration();
        if (configuration != null) {
            innerConfiguration.setTargetActivity(targetActivity);
            CastLog.logInfo(S_LOG_TAG, "inner configuration :" + innerConfiguration);
        }
        return innerConfiguration;
    }

    protected VideoCastManager getVideoCastManager() {
        return mVideoCastManager;
    }

    public void setCastConfiguration(CastConfig configuration) {
        CastLog.logInfo(S_LOG_TAG, "setCastConfiguration: " + configuration);
        this.mConfiguration = configuration;
    }

    public CastConfig getCastConfiguration() {
        return this.mConfiguration;
    }

    /**
     * Needs a configuration; while mConfiguration is null this call throws NullPointerException.
     */
    public String getAppId() {
        return mConfiguration.getAppId();
    }

    /**
     * Each call resets the enabled state from the configuration, so a change made through
     * setCastConfiguration applies the next time a route button or cast button is wired.
     */
    public MediaRouteDialogFactory getMediaRouteDialogFactory() {

        // The shared factory takes the proxy listener; its enabled state reflects isEnableCastUi
        // at the moment of the call.
        CastDialogFactory factory = CastDialogFactory.getInstance(mCastCtrlListenerProxy);
        factory.setEnabled(mConfiguration.isEnableCastUi());
        CastLog.logInfo(S_LOG_TAG, "getMediaRouteDialogFactory: " + factory);
        return factory;
    }

    public CastMediaControl getConnection() {
        return this.mCastMediaConnection;
    }

    /**
     * A null client and player tell CastMediaControl that the connection is gone; the consumer
     * callbacks are the main callers.
     */
    protected void setConnection(GoogleApiClient connectedClient, RemoteMediaPlayer remoteMediaPlayer) {
        if (mCastMediaConnection == null) {
            CastLog.logError(S_LOG_TAG, "setConnection error, mCastMediaConnection is NULL!!!");
            return;
        }
        CastLog.logInfo(S_LOG_TAG, "setConnection connectedClient: " + connectedClient + ", remoteMediaPlayer: " + remoteMediaPlayer);
        mCastMediaConnection.onClientConnected(connectedClient, remoteMediaPlayer);
    }

    public boolean isConnected() {
        // False before init, when casting is disabled, when no client has been set, or when the
        // client reports it is not connected.
        return mCastMediaConnection != null && mCastMediaConnection.getApiClient() != null && mCastMediaConnection.getApiClient().isConnected();
    }

    public boolean isEnabled() {
        // False while no configuration is set.
        return (mConfiguration != null) && mConfiguration.isEnableChromeCast();
    }

    /**
     * Check if the setting is enabled and GooglePlayServices is available.
     *
     * @return {@code true} if the setting({@linkplain CastConfig#isEnableChromeCast()}) is enabled and GooglePlayServices is available, otherwise {@code false}.
     * @see {@linkplain NLCastManager#isGooglePlayServicesAvailable(Context)}
     */
    public boolean isAvailable() {
        return isEnabled() && isGooglePlayServicesAvailable(mAppContent);
    }

    /**
     * Check GooglePlayServices when ChromeCast is enabled.
     *
     * @param activity      the activity used for the check.
     * @param isForceUpdate the flag if the check of the companion library should be used instead of the default one.
     * @return {@code true} if ChromeCast is disabled or the check passed, otherwise {@code false}.
     * @see {@linkplain NLCastManager#isGooglePlayServicesAvailable(Context)}
     */
    public boolean checkGooglePlayServices(Activity activity, boolean isForceUpdate) {
        // A disabled setting returns true so callers proceed; otherwise isForceUpdate chooses the
        // library's check over CastUtil's.
        return !isEnabled() ? true : (isForceUpdate ? VideoCastManager.checkGooglePlayServices(activity) : CastUtil.checkPlayServices(activity));
    }

    /**
     * @param activity    cast context
     * @param miniControl the view being to control the cast device
     * @deprecated using{@link NLCastManager#onResume(Activity)} instead.
     * and using {@linkplain NLCastManager#addMiniController(com.google.android.libraries.cast.companionlibrary.widgets.MiniController)}、{@linkplain NLCastManager#addMediaRouterButton(Menu)} instead.(you can add this view by yourself)
     */
    @Deprecated
    public void onCreate(Activity activity, MiniController miniControl) {
        addMiniController(miniControl);
    }

    /**
     * A no-op before init or when disabled. It records the activity and visibility, asks the
     * library to resume a previous session, raises the UI counter, and replays detection so a
     * showcase can be scheduled for the newly visible activity; pair it with onPause to keep the
     * counter balanced.
     */
    public void onResume(Activity activity) {
        if (mVideoCastManager != null) {
            CastLog.logInfo(S_LOG_TAG, "onResume. activity: " + activity);
            mActivity = activity;
            mUiVisible = true;
            mVideoCastManager.reconnectSessionIfPossible();
            incrementUiCounter();
            if (isCastDeviceAvailable) {
                this.onCastDeviceDetected();
            }
        }
    }

    /**
     * @param activity     cast context
     * @param castConsumer the consumer that handle the cast event
     * @deprecated using{@linkplain NLCastManager#onResume(Activity)} instead
     */
    @Deprecated
    public void onResume(Activity activity, CastLoggingConsumer castConsumer) {
        onResume(activity);
        if (castConsumer != null) {
            addVideoCastConsumer(castConsumer);
        }
    }

    public void onPause() {
        if (mVideoCastManager != null) {
            CastLog.logInfo(S_LOG_TAG, "onPause");
            // Clearing the activity makes a pending showcase callback find none, so
            // notifyShowCaseView returns false.
            mActivity = null;
            mUiVisible = false;
            decrementUiCounter();
        }
    }

    /**
     * @param castConsumer the consumer that handle the cast event
     * @deprecated using{@linkplain NLCastManager#onPause()} instead
     */
    @Deprecated
    public void onPause(CastLoggingConsumer castConsumer) {
        onPause();
        if (castConsumer != null) {
            removeVideoCastConsumer(castConsumer);
        }
    }

    /**
     * @param miniControl the view being to control the cast device
     * @deprecated using{@link NLCastManager#onDestroy(Activity)} instead.
     * and using {@linkplain NLCastManager#removeMiniController(com.google.android.libraries.cast.companionlibrary.widgets.MiniController)} instead.(you can remove this view by yourself)
     */
    @Deprecated
    public void onDestroy(Activity activity, MiniController miniControl) {
        // The map may already be null once the showcase path has been dropped.
        if (mMenuWeakMap != null) {
            mMenuWeakMap.remove(activity);
        }
        // Compares by calling equals on the argument, so activity must not be null.
        if (activity.equals(mActivity)) {
            mActivity = null;
        }
        removeMiniController(miniControl);
    }

    public void onDestroy(Activity activity) {
        if (mMenuWeakMap != null) {
            mMenuWeakMap.remove(activity);
        }
        if (activity.equals(mActivity)) {
            mActivity = null;
        }
    }

    /**
     * Check if remoteMediaPlayer is playing the video(contentId).
     *
     * @param contentId the identifier of the video
     * @return {@code false} if casting is not available or the media being cast is another one, otherwise {@code true} (also when contentId is null)
     */
    public boolean isCasting(String contentId) {
        // Starts true, so a null contentId or an uninitialised manager yields true, as the doc
        // states.
        boolean res = true;
        if (contentId != null && mVideoCastManager != null) {
            CastLog.logInfo(S_LOG_TAG, "isCasting. contentId:" + contentId);
            if (isAvailable() && isConnected()) {
                RemoteMediaPlayer remoteMediaPlayer = mVideoCastManager.getRemoteMediaPlayer();
                MediaInfo mediaInfo = remoteMediaPlayer == null ? null : remoteMediaPlayer.getMediaInfo();
                // For contentId "a" while "b" is loaded, or while nothing is loaded, the result
                // becomes false.
                if (mediaInfo == null || !contentId.equals(mediaInfo.getContentId())) {
                    res = false;
                }
            } else {
                CastLog.logInfo(S_LOG_TAG, "isCasting return -> false. isAvailable():" + isAvailable() + ", isConnected():" + isConnected());
                res = false;
            }
        }
        return res;
    }

    public boolean isMatchToCastingVideo(MediaInfoFilter castMatchable) {
        // Delegates to the deprecated isReadyPlay, which holds the logic.
        return isReadyPlay(castMatchable);
    }

    /**
     * UI can be proceed if return {@code true}, otherwise return {@code false}.
     *
     * @param castMatchable check the media information is match the current user information
     * @return {@code false} if a video is being cast and castMatchable rejects its media information, otherwise {@code true}
     * @deprecated using {@linkplain NLCastManager#isMatchToCastingVideo(MediaInfoFilter)} instead
     */
    @Deprecated
    public boolean isReadyPlay(MediaInfoFilter castMatchable) {
        // Stays true unless the filter rejects the remote media; only that call can make it false.
        boolean res = true;
        if (mVideoCastManager != null) {
            CastLog.logInfo(S_LOG_TAG, "isReadyPlay. castMatchable:" + castMatchable);
            if (isAvailable() && isConnected()) {
                int playStatus = mVideoCastManager.getPlaybackStatus();
                // An idle or unknown player means nothing is playing, so any media may proceed.
                if (playStatus == MediaStatus.PLAYER_STATE_IDLE || playStatus == MediaStatus.PLAYER_STATE_UNKNOWN) {
                    CastLog.logInfo(S_LOG_TAG, "isReadyPlay return -> true. MediaStatus.PLAYER_STATE_IDLE:"
                            + (playStatus == MediaStatus.PLAYER_STATE_IDLE) + ", MediaStatus.PLAYER_STATE_UNKNOWN:"
                            + (playStatus == MediaStatus.PLAYER_STATE_UNKNOWN));
                    return true;
                }
                try {
                    // A null filter or a library exception is caught below and leaves res true.
                    res = castMatchable.accept(mVideoCastManager.getRemoteMediaInformation());
                } catch (Exception e) {
                    CastLog.logError(S_LOG_TAG, "isReadyPlay return -> true. caught exception:" + e);
                }
            } else {
                CastLog.logInfo(S_LOG_TAG, "isReadyPlay return -> true. isAvailable():" + isAvailable() + ", isConnected():" + isConnected());
            }
        }
        return res;
    }

    /**
     * Created lazily from the first non-null context; later calls return the same monitor and
     * ignore their argument, and a null context before creation yields null.
     */
    public DisplayMonitor getDisplayManager(Context context) {
        if (mDisplayManager == null) {
            if (context == null) {
                return null;
            }
            mDisplayManager = new DisplayMonitor(context);
        }
        return mDisplayManager;
    }

    public boolean isCastDeviceAvailable() {
        return isCastDeviceAvailable;
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one, such as the main thread.
     */
    protected void onCastDeviceDetected() {
        if (!hasShowCaseView && S_IS_HONEYCOMBOR_ABOVE) {//ShowCase mode is only works for Honeycomb and above
            CastLog.logDebug(S_LOG_TAG, "CastManger onCastDeviceDetected. notify handler.");
            // Each detection posts another run; the callback's flag check stops further showcases
            // after the first success.
            new Handler().postDelayed(mShowCaseViewCallback, 1000);
        } else {
            // With the showcase already shown or the API too old, the menu map is dropped, so
            // addMediaRouterButton stops storing items.
            mMenuWeakMap = null;
            CastLog.logDebug(S_LOG_TAG, "CastManger onCastDeviceDetected. returned. sHasShowCaseView:" + false + ", S_IS_HONEYCOMBOR_ABOVE: " + S_IS_HONEYCOMBOR_ABOVE);
        }
    }

    /**
     * Notify that there are cast devices in your network. So you can even show a "hint" about this.
     *
     * @return {@code true} if this notification will be presented in the device immediately, otherwise {@code false}(may be this ShowCaseView had been presented or activity not in resumed state or not ready for ShowCaseView)
     */
    protected boolean notifyShowCaseView() {
        boolean res = false;
        CastLog.logInfo(S_LOG_TAG, "notifyShowCaseView. context: " + mActivity);
        // All three conditions must hold: marked ready, an activity set by onResume, and the UI
        // visible.
        if (isReadyForShowcaseView && mActivity != null && mUiVisible) {
            String title = mConfiguration.getShowCaseViewTitle();
            if (title == null) {
                // Falls back to the library's string resource when the configuration gives no
                // title.
                title = mAppContent.getString(R.string.ccl_msg_showcase_view_title);
            }
            // Goes through the deprecated overload, whose 0 argument is discarded; the menu item
            // comes from the weak map and may be null.
            res = showCaseView(mActivity, getCurrentMenuItem(), title, 0, null); //may be null at this point
        } else {
            CastLog.logDebug(S_LOG_TAG, "notifyShowCaseView. context: " + mActivity + ", mUiVisible: " + mUiVisible + ", isReadyForShowcaseView:" + isReadyForShowcaseView);
            CastLog.logDebug(S_LOG_TAG, "notifyShowCaseView returned false");
        }
        return res;
    }

    protected MenuItem getCurrentMenuItem() {
        // Returns the stored item only for a live activity; isDestroyed exists only from API 17,
        // so older versions check isFinishing alone.
        return mMenuWeakMap != null && mActivity != null
                && !mActivity.isFinishing() && (Build.VERSION.SDK_INT < 17 || !mActivity.isDestroyed())
                ? mMenuWeakMap.get(mActivity) : null;
    }

    /**
     * @deprecated using{@link NLCastManager#showCaseView(Activity, MenuItem, String, RelativeLayout.LayoutParams)} instead.
     */
    @Deprecated
    protected boolean showCaseView(Activity act, MenuItem menuItem, String title, int dummy, RelativeLayout.LayoutParams params) {
        // The int argument is ignored.
        return showCaseView(act, menuItem, title, params);
    }

    /**
     * @param act      the activity that will present the ShowCaseView
     * @param menuItem the menu item that will be pointed out
     * @param title    the title of the menu item
     * @param params   the params of the ShowCaseView
     * @return {@code true} if this notification will be presented in the device immediately, otherwise {@code false}(may be this ShowCaseView had been presented or activity not in resumed state or not ready for ShowCaseView)
     */
    protected boolean showCaseView(Activity act, MenuItem menuItem, String title, RelativeLayout.LayoutParams params) {
        boolean res = false;
        // Prefers the stored menu item; without one it looks for a cast control bar under the
        // panel id in the activity's layout.
        if (menuItem != null) {
            res = CastUtil.showShowcaseForMenuItem(act, menuItem, title, null, params);
            CastLog.logInfo(S_LOG_TAG, "showCaseView(using menu item). success?: " + res);
        } else {
            //may be MediaRouterActionProvider has not created yet. so using default way to show this case view
            View view = act.findViewById(R.id.m_cast_panel);
            if (view != null && view instanceof NLCommonCastControlBar) {
                // Shows the hint only when the bar is enabled and visible, targeting the bar's
                // media route button wrapped in a MenuItemTarget.
                if (view.isEnabled() && view.getVisibility() == View.VISIBLE) {
                    res = CastUtil.showShowcase(act, new MenuItemTarget(((NLCommonCastControlBar) view).getCastMediaRouteActionProvider().getMediaRouteButton()), title, null, params);
                } else {
                    CastLog.logInfo(S_LOG_TAG, "showCaseView [the view (" + view + ") is not enabled or not VISIBLE]");
                }
            }
            CastLog.logInfo(S_LOG_TAG, "showCaseView(using custom cast button). success?: " + res);
        }
        return res;
    }

    /**
     * @see {@linkplain NLCastManager#onCastDeviceDetected()}
     */
    public boolean isReadyForShowcaseView() {
        return isReadyForShowcaseView;
    }

    /**
     * @see {@linkplain NLCastManager#onCastDeviceDetected()}
     */
    public void setReadyForShowcaseView(boolean readyForShowcaseView) {
        isReadyForShowcaseView = readyForShowcaseView;
        // Setting true while a device is already known replays detection at once instead of
        // waiting for the next detection callback.
        if (readyForShowcaseView && isCastDeviceAvailable) {
            this.onCastDeviceDetected();
        }
    }

    public void onPrepareOptionsMenu(Menu menu) {
        CastLog.logDebug(S_LOG_TAG, "CastManger onPrepareOptionsMenu. menu: " + menu);
        // A null menu is tolerated; the queue item is shown only when connected and the
        // configuration supports queues.
        MenuItem queueBtn = menu == null ? null : menu.findItem(R.id.action_show_queue);
        if (queueBtn != null) {
            queueBtn.setVisible(isConnected() && mConfiguration.isSupportQueue());
        }
    }

    /**
     * Overridable source of queue state that every queue method reads; the default is the
     * provider's getInstance.
     */
    protected QueueDataProvider getQueueDataProvider() {
        return QueueDataProvider.getInstance();
    }

    public void clearQueue() {
        getQueueDataProvider().clear();
    }

    public boolean isQueueDetached() {
        return getQueueDataProvider().isDetached();
    }

    public int getQueueCount() {
        return getQueueDataProvider().getCount();
    }

    public int getCurrentQueueItemId() {
        return getQueueDataProvider().getCurrentItemId();
    }

    public List<MediaQueueItem> getQueueItems() {
        return getQueueDataProvider().getItems();
    }

    /**
     * Returns false for a null provider or when a connection exception is caught, and true once a
     * library call has been issued; other runtime exceptions propagate to the caller.
     */
    public boolean playNow(NLCastProvider provider) {
        boolean tag = false;
        if (provider != null) {
            try {
                MediaQueueItem[] queueItems;
                MediaQueueItem queueItem = buildQueueItem(provider);
                // For a detached, non-empty queue the local items are rebuilt with the new item
                // appended and the whole queue is reloaded from index getQueueCount(): three
                // queued items give a four-item array started at index 3, the new item.
                if (isQueueDetached() && getQueueCount() > 0) {
                    queueItems = Utils.rebuildQueueAndAppend(getQueueItems(), queueItem);
                    mVideoCastManager.queueLoad(queueItems, getQueueCount(), MediaStatus.REPEAT_MODE_REPEAT_OFF, null);
                } else {
                    queueItems = new MediaQueueItem[]{queueItem};
                    // if the queue is empty, load it; otherwise insert the item before the current one and play it
                    int currentQueueCount = getQueueCount();
                    if (currentQueueCount == 0) {
                        mVideoCastManager.queueLoad(queueItems, 0, MediaStatus.REPEAT_MODE_REPEAT_OFF, null);
                    } else {
                        // With a queue already playing, the item goes in before the current one
                        // and playback jumps to it.
                        mVideoCastManager.queueInsertBeforeCurrentAndPlay(queueItem, getCurrentQueueItemId(), null);
                    }
                }
                tag = true;
            } catch (TransientNetworkDisconnectionException e) {
                CastLog.logError(S_LOG_TAG, "CastManger playNow. [exception: " + e);
                e.printStackTrace();
            } catch (NoConnectionException e) {
                CastLog.logError(S_LOG_TAG, "CastManger playNow. [exception: " + e);
                e.printStackTrace();
            }
        }
        return tag;
    }

    /**
     * Same return rules as playNow; for a detached, non-empty queue it also reloads the rebuilt
     * queue starting at the new item, so playback switches to it there too.
     */
    public boolean addToQueue(NLCastProvider provider) {
        boolean tag = false;
        if (provider != null) {
            try {
                MediaQueueItem[] queueItems;
                MediaQueueItem queueItem = buildQueueItem(provider);
                if (isQueueDetached() && getQueueCount() > 0) {
                    queueItems = Utils.rebuildQueueAndAppend(getQueueItems(), queueItem);
                    mVideoCastManager.queueLoad(queueItems, getQueueCount(), MediaStatus.REPEAT_MODE_REPEAT_OFF, null);
                } else {
                    queueItems = new MediaQueueItem[]{queueItem};
                    // if the queue is empty, load it; otherwise append the item
                    int currentQueueCount = getQueueCount();
                    if (currentQueueCount == 0) {
                        mVideoCastManager.queueLoad(queueItems, 0, MediaStatus.REPEAT_MODE_REPEAT_OFF, null);
                    } else {
                        // 0 is the Cast SDK's invalid item id; used as the insert-before id, it
                        // makes queueInsertItems append at the end of the queue.
                        mVideoCastManager.queueInsertItems(queueItems, 0, null);
                    }
                }
                tag = true;
            } catch (TransientNetworkDisconnectionException e) {
                CastLog.logError(S_LOG_TAG, "CastManger addToQueue. [exception: " + e);
                e.printStackTrace();
            } catch (NoConnectionException e) {
                CastLog.logError(S_LOG_TAG, "CastManger addToQueue. [exception: " + e);
                e.printStackTrace();
            }
        }
        return tag;
    }

    /**
     * Returns false without any call while the queue is detached, matching getQueueButtonStatus,
     * which offers play-next only for an attached queue.
     */
    public boolean playNext(NLCastProvider provider) {
        boolean tag = false;
        if (provider != null) {
            try {
                if (isQueueDetached()) {
                    tag = false;
                } else {
                    MediaQueueItem queueItem = buildQueueItem(provider);
                    MediaQueueItem[] queueItems = new MediaQueueItem[]{queueItem};
                    // if the queue is empty, load it; otherwise insert the item after the current one
                    int currentQueueCount = getQueueCount();
                    if (currentQueueCount == 0) {
                        mVideoCastManager.queueLoad(queueItems, 0, MediaStatus.REPEAT_MODE_REPEAT_OFF, null);
                    } else {
                        QueueDataProvider dataProvider = getQueueDataProvider();
                        // Locates the current item by position: with positions 0 to 4 and the
                        // current item at 2, the new item is inserted before the item at position
                        // 3 and becomes next; when the current item is last, it is appended using
                        // id 0.
                        int currentItemPosition = dataProvider.getPositionOfItem(dataProvider.getCurrentItemId());
                        final int edgePosition = dataProvider.getCount() - 1;
                        if (currentItemPosition == edgePosition) {
                            mVideoCastManager.queueInsertItems(queueItems, 0, null);
                        } else {
                            int nextItemId = dataProvider.getItemAt(currentItemPosition + 1).getItemId();
                            mVideoCastManager.queueInsertItems(queueItems, nextItemId, null);
                        }
                    }
                    tag = true;
                }
            } catch (TransientNetworkDisconnectionException e) {
                CastLog.logError(S_LOG_TAG, "CastManger playNext. [exception: " + e);
                e.printStackTrace();
            } catch (NoConnectionException e) {
                CastLog.logError(S_LOG_TAG, "CastManger playNext. [exception: " + e);
                e.printStackTrace();
            }
        }
        return tag;
    }

    protected MediaQueueItem buildQueueItem(NLCastProvider provider) {
        // Queue items autoplay and start preloading 20 seconds before the previous item ends;
        // provider must supply the media info.
        return new MediaQueueItem.Builder(provider.getMediaInfo())
                .setAutoplay(true)
                .setPreloadTime(20)
                .build();
    }

    public QueueButton[] getQueueButtonStatus() {
        // A detached queue offers only PLAY_NOW, since playNext refuses detached queues.
        return isQueueDetached() ? new QueueButton[]{QueueButton.PLAY_NOW} : new QueueButton[]{QueueButton.PLAY_NOW, QueueButton.PLAY_NEXT, QueueButton.ADD_TO_QUEUE};
    }

    public void setCastCtrlListener(CastControllerClickable castCtrlListener) {
        this.mCastCtrlListener = castCtrlListener;
    }

    public boolean isCastFromAndroid() {
        JSONObject appData = getAppData();
        // Requires a connected session whose media custom data holds appdata with deviceType
        // exactly "Android"; the match is case-sensitive.
        boolean isFromAndroid = appData != null && "Android".equals(appData.optString("deviceType", null));
        return isFromAndroid;
    }

    public boolean isCastFromThisDevice(Context context) {
        boolean isFromThis = false;
        JSONObject appData = getAppData();
        if (appData != null) {
            // Both ids must be non-null and equal; a missing appdata object or deviceId yields
            // false.
            String thisDeviceId = CastUtil.getDeviceId(context);
            String deviceIdOfAppData = appData.optString("deviceId", null);
            isFromThis = thisDeviceId != null && thisDeviceId.equals(deviceIdOfAppData);
        }
        return isFromThis;
    }

    /**
     * Returns the appdata object nested in the loaded media's custom data, or null when not
     * connected, with no player, no media, no custom data or no such key.
     */
    protected JSONObject getAppData() {
        if (isConnected()) {
            RemoteMediaPlayer remoteMediaPlayer = getRemoteMediaPlayer();
            if (remoteMediaPlayer != null) {
                MediaInfo mediaInfo = remoteMediaPlayer.getMediaInfo();
                if (mediaInfo != null) {
                    MediaInfo castMediaInfo = mediaInfo;
                    JSONObject customData = castMediaInfo.getCustomData();
                    JSONObject appData = customData != null ? customData.optJSONObject("appdata") : null;
                    return appData;
                }
            }
        }
        return null;
    }

    public synchronized void addVideoCastConsumer(CastLoggingConsumer listener) {
        //may be duplicate add and then memory leak occurs
        if (mVideoCastManager != null) {
            mVideoCastManager.addVideoCastConsumer(listener);
        }
    }

    public synchronized void removeVideoCastConsumer(CastLoggingConsumer listener) {
        if (mVideoCastManager != null) {
            mVideoCastManager.removeVideoCastConsumer(listener);
        }
    }

    /**
     * onResume and onPause call this pair, so extra direct calls leave the library's counter out
     * of balance.
     */
    public synchronized void incrementUiCounter() {
        if (mVideoCastManager != null) {
            mVideoCastManager.incrementUiCounter();
        }
    }

    public synchronized void decrementUiCounter() {
        if (mVideoCastManager != null) {
            mVideoCastManager.decrementUiCounter();
        }
    }

    /**
     * Does nothing before init or when casting is unavailable; the queue item is removed when
     * queues are unsupported even if no route item exists.
     */
    public void addMediaRouterButton(Activity activity, Menu menu) {
        if (mVideoCastManager == null || !isAvailable()) {
            return;
        }
        if (menu.findItem(R.id.action_show_queue) != null && !mConfiguration.isSupportQueue()) {//remove queue menu item
            menu.removeItem(R.id.action_show_queue);
        }
        // Without the route item in the menu there is nothing for the library to install the
        // button on.
        if (menu.findItem(R.id.media_route_menu_item) == null) {
            //cant find media route menu item. so this will not working
            return;
        }

        MenuItem mediaRouteMenuItem = mVideoCastManager.addMediaRouterButton(menu, R.id.media_route_menu_item);
        if (mediaRouteMenuItem != null) {
            MediaRouteActionProvider mediaRouteActionProvider = (MediaRouteActionProvider) MenuItemCompat.getActionProvider(mediaRouteMenuItem);
            if (mediaRouteActionProvider != null) {
                // Swaps in this manager's dialog factory so the enabled state and clickability
                // proxy apply to the route dialog.
                mediaRouteActionProvider.setDialogFactory(getMediaRouteDialogFactory()); //let's replace a new dialog
                // While a showcase is still pending on API 11 and above the item is remembered for
                // this activity; otherwise the map is dropped for good.
                if (mMenuWeakMap != null && !hasShowCaseView && S_IS_HONEYCOMBOR_ABOVE) {
                    if (activity != null) {
                        mMenuWeakMap.put(activity, mediaRouteMenuItem);
                    }
                } else {
                    mMenuWeakMap = null;
                }
            }
        }
    }

    /**
     * @deprecated replace by using {@link NLCastManager#addMediaRouterButton(Activity, Menu)}
     */
    @Deprecated
    public void addMediaRouterButton(Menu menu) {
        addMediaRouterButton(this.mActivity, menu);
    }

    /**
     * @deprecated replace by using {@link NLCastManager#addMediaRouterButton(Menu)}
     */
    @Deprecated
    public MenuItem addMediaRouterButton(Menu menu, int menuResourceId) {
        // Always returns null; menuResourceId is ignored and the current mActivity is used.
        addMediaRouterButton(menu);
        return null;
    }

    public boolean isSupportQueue() {
        return mConfiguration.isSupportQueue();
    }

    public void addMiniController(MiniController miniControl) {
        if (mVideoCastManager != null && miniControl != null) {
            mVideoCastManager.addMiniController(miniControl);
        }
    }

    public void removeMiniController(MiniController miniControl) {
        if (mVideoCastManager != null && miniControl != null) {
            // Detaches the library as listener, removes the controller and hides the view.
            miniControl.removeOnMiniControllerChangedListener(mVideoCastManager);
            mVideoCastManager.removeMiniController(miniControl);
            miniControl.setVisibility(View.GONE);
        }
    }

    /*
     * Convenience method for avoiding checks for null
     */
    public final MediaRouteSelector getMediaRouteSelector() {
        return (null == mVideoCastManager) ? null : mVideoCastManager.getMediaRouteSelector();
    }

    public GoogleApiClient getApiClient() {
        return null == mVideoCastManager ? null : mVideoCastManager.getApiClient();
    }

    public RemoteMediaPlayer getRemoteMediaPlayer() {
        return null == mVideoCastManager ? null : mVideoCastManager.getRemoteMediaPlayer();
    }

    public JSONObject getCustomData() {
        MediaInfo mediaInfo = getRemoteMediaPlayer() == null ? null : getRemoteMediaPlayer().getMediaInfo();
        return mediaInfo == null ? null : mediaInfo.getCustomData();
    }

    public int getPlaybackStatus() {
        // Reports idle when no library manager exists.
        return null == mVideoCastManager ? MediaStatus.PLAYER_STATE_IDLE : mVideoCastManager.getPlaybackStatus();
    }

    public String getDeviceName() {
        return null == mVideoCastManager ? null : mVideoCastManager.getDeviceName();
    }

    /**
     * Stops playback
     */
    public void stop() {
        if (mVideoCastManager != null) {
            CastLog.logInfo(S_LOG_TAG, "stop called");
            try {
                mVideoCastManager.stop();
            } catch (Exception e) {
                CastLog.logErrorWithCause(S_LOG_TAG, "stop exception", e);
            }
        }
    }

    public void disconnect() {
        if (mVideoCastManager != null) {
            CastLog.logInfo(S_LOG_TAG, "disconnect called");
            mVideoCastManager.disconnect();
        }
    }

    public int getIdleReason() {
        // Returns 0 when no library manager exists.
        return (mVideoCastManager == null) ? 0 : mVideoCastManager.getIdleReason();
    }


    /**
     * Forwards a volume key event to the cast device, using the volume increment of the configuration.
     *
     * @param event the key event
     * @return {@code true} if the event was handled, otherwise {@code false}
     */

    public boolean onDispatchVolumeKeyEvent(KeyEvent event) {
        // False before init; otherwise the configuration's volume increment is used, and the
        // configuration is non-null whenever the manager exists.
        return mVideoCastManager != null && mVideoCastManager.onDispatchVolumeKeyEvent(event, mConfiguration.getVolumeIncrement());
    }

    /**
     * This can be called from the hosting activity.
     */

    public boolean onOptionsItemSelected(MenuItem item) {
        // Needs an activity set by onResume; the default getQueueListActivityClass returns null,
        // and subclasses override it to supply the activity launched here.
        boolean tag = false;
        if (mActivity != null && item != null) {
            int id = item.getItemId();
            if (R.id.action_show_queue == id) {
                Intent queueIntent = new Intent(mActivity, getQueueListActivityClass());
                mActivity.startActivity(queueIntent);
                tag = true;
            }
        }
        return tag;
    }

    public NLCommonCastControlBar addCastButton(Context context, ViewGroup mCastPanel) {
        return addCastButton(context, mCastPanel, R.layout.custom_cast_button);
    }

    public NLCommonCastControlBar addCastButton(Context context, ViewGroup viewGroup, int resid) {
        NLCommonCastControlBar castControlBar = null;
        // Returns null and inflates nothing when viewGroup is null or casting is unavailable; it
        // also returns null when the layout holds no cast control bar.
        if (viewGroup != null && isAvailable()) {
            final ViewGroup parent = viewGroup;
            // Inflated without attaching, so the root layout is returned, searched and wired
            // before being added to parent.
            ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(resid, parent, false);
            castControlBar = findCastControlBar(layout);

            initCastButton(castControlBar);
            parent.addView(layout);
        }
        return castControlBar;
    }

    public void initCastButton(NLCommonCastControlBar mCastButton) {
        if (mCastButton != null) {
            mCastButton.setDialogFactory(getMediaRouteDialogFactory());
            // The selector is null while no library manager exists.
            mCastButton.setRouteSelector(getMediaRouteSelector());//may be null now
        }
    }

    /**
     * Depth-first search that checks the root first and returns the first match in child order, or
     * null.
     */
    protected NLCommonCastControlBar findCastControlBar(final ViewGroup parent) {
        NLCommonCastControlBar tag = null;
        if (parent != null) {
            if (parent instanceof NLCommonCastControlBar) {
                tag = (NLCommonCastControlBar) parent;
            } else {
                final int count = parent.getChildCount();
                if (count > 0) {
                    for (int index = 0; index < count; index++) {
                        final View child = parent.getChildAt(index);
                        if (child instanceof ViewGroup
                                && ((tag = findCastControlBar((ViewGroup) child)) != null)) {
                            break;
                        }
                    }
                }
            }
        }
        return tag;
    }

    public static boolean isGooglePlayServicesAvailable(Context context) {
        // Only SUCCESS counts as available; every other result code yields false.
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /**
     * @return CC is enabled or not. Return null when no custom data is available.
     */
    public Boolean isEnableCC608() {
        RemoteMediaPlayer remoteMediaPlayer = getRemoteMediaPlayer();
        MediaInfo mediaInfo = remoteMediaPlayer == null ? null : remoteMediaPlayer.getMediaInfo();
        JSONObject customData = mediaInfo == null ? null : mediaInfo.getCustomData();
        // Null only when no player, media or custom data exists; custom data without the key
        // yields false.
        return customData == null ? null : customData.optBoolean("cc608", false);
    }

    public void setEnableCC608(boolean enable) {
        setEnableCC608(enable, null);
    }

    public void setEnableCC608(boolean enable, ResultCallback<Status> callback) {
        // Sends a small JSON object over the custom namespace through sendMessage.
        sendMessage(enable ? "{\"cc608\": true}" : "{\"cc608\": false}", callback);
    }

    /**
     * Does nothing when msg or the client is null, and the callback is never invoked. After
     * sending, it requests media status from the player, then passes the send status, not the
     * status request's result, to the callback; with no player, the callback runs right after
     * sending.
     */
    public void sendMessage(String msg, final ResultCallback<Status> callback) {
        final GoogleApiClient apiClient = getApiClient();
        if (msg != null && apiClient != null) {
            CastLog.logInfo(S_LOG_TAG, "sendMessage:[" + msg + "]");
            Cast.CastApi.sendMessage(apiClient, S_NL_CAST_CHANNEL, msg)
                    .setResultCallback(new ResultCallback() {
                        public void onResult(Result result) {
                            onMessageSent((Status) result);
                        }

                        public void onMessageSent(final Status status) {
                            final RemoteMediaPlayer remoteMediaPlayer = NLCastManager.this.getRemoteMediaPlayer();
                            if (remoteMediaPlayer == null) {
                                if (callback != null) {
                                    callback.onResult(status);
                                }
                                return;
                            }
                            remoteMediaPlayer.requestStatus(NLCastManager.this.getApiClient())
                                    .setResultCallback(new ResultCallback() {
                                        public void onResult(Result result) {
                                            onStatusRequested((RemoteMediaPlayer.MediaChannelResult) result);
                                        }

                                        public void onStatusRequested(RemoteMediaPlayer.MediaChannelResult mediaChannelResult) {
                                            if (callback != null) {
                                                callback.onResult(status);
                                            }
                                        }
                                    });
                        }
                    });
        }
    }

    /**
     * Default is null; onOptionsItemSelected uses this class to open the queue list.
     */
    protected Class<? extends Activity> getQueueListActivityClass() {
        return null;
    }

    /**
     * Ignores every incoming message; it gives the custom namespace a registered callback.
     */
    private class EmptyMessageCallback implements Cast.MessageReceivedCallback {
        private EmptyMessageCallback() {
        }

        @Override
        public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
        }
    }
}
