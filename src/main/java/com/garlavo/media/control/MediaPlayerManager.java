/*
 * Drives one playback session for video or audio. It owns the current NeuPlayer, opens a
 * DataSource through openRequest, applies saved preferences from a MediaConfigurator, and passes
 * player events on to the manager listener, user listeners and an analytics tracker. Two fields
 * work together: state records what the caller asked for (play, pause, release), and playerState
 * records what the player has reached; notifyPrepared, resumePlayer and pausePlayer bring them
 * into line. An advertisement can hold back either the open or the prepared notification, and the
 * ad playlist listener picks the flow up again when the ad stops. When a Connection is enabled,
 * playback runs on a remote engine wrapped by ControlPlayerAdapter instead of a local decoder, and
 * a clean reset forgets the request while a partial reset keeps it so restartMedia can reopen at a
 * saved position.
 */
package com.garlavo.media.control;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.media.MediaDrm;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.garlavo.media.R;
import com.garlavo.media.control.assist.AdInfo;
import com.garlavo.media.control.assist.CyclicCounter;
import com.garlavo.media.control.assist.PeriodicTask;
import com.garlavo.media.control.utils.NetworkUtils;
import com.garlavo.media.core.AbstractPlayer;
import com.garlavo.media.core.ClosedCaptionRender;
import com.garlavo.media.core.DataType;
import com.garlavo.media.core.DataType.DownloadError;
import com.garlavo.media.core.DataType.IdBitrate;
import com.garlavo.media.core.DataType.IdLanguage;
import com.garlavo.media.core.DataType.IdThumbnail;
import com.garlavo.media.core.DataType.PlayerInfo;
import com.garlavo.media.core.DataType.PlayerType;
import com.garlavo.media.core.DataType.SourceType;
import com.garlavo.media.core.LibNeuPlayer;
import com.garlavo.media.core.NeuPlayer;
import com.garlavo.media.core.PListData;
import com.garlavo.media.core.PListUtil;
import com.garlavo.media.core.SubtitleRender;
import com.garlavo.media.core.Util;
import com.garlavo.media.core.drm.MediaDrmCallback;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/* package */class MediaPlayerManager implements MediaPlayer {

    // The playback positions constants
    private static final long POSITION_UPDATE_INTERVAL = 500; // in milliseconds

    // Media state values
    private static final int MEDIA_STATE_INITIAL = 0;
    /**
     * Both state and playerState take these values. hasActivePlayer treats INITIAL, OPENING and
     * ERROR as having no usable player, and every other value as having one, provided the player
     * reference is set.
     */
    private static final int MEDIA_STATE_OPENING = 1;
    private static final int MEDIA_STATE_PREPARED = 2;
    private static final int MEDIA_STATE_PLAYING = 3;
    private static final int MEDIA_STATE_STOPPED = 4;
    private static final int MEDIA_STATE_COMPLETED = 5;
    private static final int MEDIA_STATE_ERROR = 6;

    // Codes of the media error
    private static final int ERR_SOURCE = 60000; // Source error
    private static final int ERR_CREATE = 60001; // Creation error
    private static final int ERR_OPEN = 60002; // Failed to open the stream
    private static final int ERR_PREPARE = 60003; // Failed to request drm provisioning
    private static final int ERR_REQUEST_LICENSE = 60004; // Failed to request drm license from license server

    // Instance ids
    private static final CyclicCounter idGenerator = new CyclicCounter();

    // True after the player library was loaded successfully
    private static boolean libraryLoaded = false;

    // True after the player engine was initialized successfully
    private static boolean engineInitialized = false;

    /**
     * Sorts bitrates in ascending order. A null entry counts as Integer.MIN_VALUE, so it sorts
     * first: [null, 800, 300] becomes [null, 300, 800]. The three-way test avoids the int overflow
     * that subtracting from MIN_VALUE would cause.
     */
    private static final Comparator<IdBitrate> bitrateComparator = new Comparator<IdBitrate>() {
        @Override
        public int compare(IdBitrate lhs, IdBitrate rhs) {
            return compareBitrate(lhs, rhs);
        }

        private int compareBitrate(IdBitrate lhs, IdBitrate rhs) {
            int left = lhs != null ? lhs.bitrate : Integer.MIN_VALUE;
            int right = rhs != null ? rhs.bitrate : Integer.MIN_VALUE;
            return left < right ? -1 : (left == right ? 0 : 1);
        }
    };

    // Settings
    private final int instanceId;
    private final boolean isVideo;
    /**
     * Application context taken in the constructor, so the manager keeps no reference to the
     * caller's own context.
     */
    private final Context appContext;
    private String userAgent;
    private Map<String, String> httpHeaders; // Additional HTTP headers used to open media request
    private int connectionTimeout;
    private int readTimeout;
    private int readAllTimeout;
    private String keyRedirectUrl;
    private byte[] keyRedirectData;
    /**
     * Reused holder that getStrategy refills from the configurator on every call; all callers get
     * this same instance, so a later call overwrites what an earlier caller holds.
     */
    private final DecoderSettings strategy = new DecoderSettings();
    // Decoder: 0 none, 1 native hardware, 2 hardware, 3 software, 4 remote connection
    private int decoder = 0;
    /**
     * Computed by updateEnabled as userEnabled and no active ad. The user's own choice is kept
     * apart in userEnabled, so the end of an ad can lift the block without losing it.
     */
    private boolean playbackEnabled = true;
    private boolean userEnabled = true;

    // Media handling
    private boolean hasOpened; // Set to true after open request triggered
    private boolean hasPrepared; // Set to true when media request was opened and prepared
    private int state; // Current listened state, set by user
    private MediaPlayerListener managerListener; // Manager listener
    private NeuPlayer player; // Current player instance
    private MediaError lastError; // The last error
    private DataSource mediaRequest; // Current media request information
    private Long openStartTime; // The start time of the request opening
    private Long prepareDelay; // The total time cost before media has prepared, used for delayed prepare after ad
    private int playerState; // Actual playing state of the player
    private Long pendingSeek; // The position of media player after it opened again
    private boolean errorNotFromPlayer = true; // True means the last error was not from player
    private boolean openedFlag; // True after player was opened, false otherwise
    private boolean releasePending; // True if a release notification is pending after a reset
    private int conditions = 2;
    private int minBandwidth = -1; // The restricted minimum bandwidth set by user, -1 for none
    private int maxBandwidth = -1; // The restricted maximum bandwidth set by user, -1 for none
    private List<IdBitrate> bitrates; // The bitrates of media request which has multiple qualities
    private List<IdLanguage> audioTracks; // The audio tracks of media request which has multiple audio language
    private List<IdLanguage> subtitleTracks; // The subtitle tracks of media request which has multiple subtitle language
    private List<IdThumbnail> thumbnails; // The thumbnails of media request which has multiple thumbnail streams
    private boolean hasClosedCaption; // Indicates the media request has CC data or not
    private int closedCaptionChannel; // Current using closed-caption channel
    private boolean closedCaptionOn;
    private boolean fullScreen; // Current full screen state

    // Advanced settings
    private SurfaceHolder surfaceHolder;
    private boolean screenOn = true;
    private boolean backgroundPlayback = false;
    private boolean noDisplaySupported = false;
    private MediaDrmCallback mediaDrmCallback;
    private ClosedCaptionRender closedCaptionRender;
    private SubtitleRender subtitleRender;
    private StringBuffer sharedStringBuffer;
    private MediaConfigurator configurator;

    // Listeners
    private PreparedListener preparedListener;
    private ID3DataListener id3Listener;
    private CuePointListener cuePointListener;
    private CodecInformationListener codecInfoListener;
    private CompletionListener completionListener;
    private ErrorListener errorListener;
    private RequestRestartListener restartListener;
    private FullScreenChangedListener fullScreenListener;
    private AdStitcherUpdateListener adStitcherListener;
    private final Set<PositionListenerHolder> positionListeners = new LinkedHashSet<>();

    // Media network
    private Connection connection;
    /**
     * Reacts only to the connection currently bound; events from a connection that was replaced
     * through setConnection are dropped by the identity check.
     */
    private final Connection.ConnectionListener connectionListener = new Connection.ConnectionListener() {
        @Override
        public void onConnectionChanged(Connection source) {
            if (connection != source)
                return;
            final boolean currEnabled = source.isEnabled();
            if (managerListener != null)
                managerListener.onConnectionEnabledChanged(source, currEnabled);
            // When the remote link turns on, and also when it turns off unless playback had
            // completed, restartMedia saves the current position and reopens the request, so
            // playback moves between the local and remote players.
            if (currEnabled || playerState != MEDIA_STATE_COMPLETED) {
                restartMedia(true, true);
            }
        }
    };

    // Advertisement
    private MediaPlaylist advertisement;
    private int autoStartFlags = 2; // Ad play mode flags: 1 on open, 2 on prepared
    private int adState = 0; // 0 none, 1 waiting before open, 2 waiting before prepared
    private boolean adActive; // Set by system
    private boolean adCompleted; // Set by system
    private boolean inAdCallback;
    private Runnable pendingRunnable;
    private boolean waitingLiveSeekForAd; // Waiting for seek when play live stream after advertisement
    private boolean stitchingAllowed; // Ad stitching mode
    /**
     * Bridges ad playback into the open flow: onStarted blocks user playback through setAdActive,
     * and onStopped continues whichever step the ad had held back, as recorded in adState.
     */
    private final MediaPlaylist.MediaPlaylistListener adListener = new MediaPlaylist.MediaPlaylistListener() {
        @Override
        public void onStarted(MediaPlaylist ad) {
            setAdActive(true);
            if (managerListener != null)
                managerListener.onPlaylistAttached(ad);
        }

        @Override
        public void onPaused(MediaPlaylist ad) {
            if (managerListener != null)
                managerListener.onPlaylistUpdated(ad);
        }

        @Override
        public void onStopped(MediaPlaylist ad) {
            // destroyAd sets inAdCallback while it calls playPrerolls, so a stop caused by that
            // call is ignored here and does not reopen or prepare the main media.
            if (!inAdCallback) {
                adCompleted = true;
                // adState must be read before onAdEnd, because setAdActive(false) inside it resets
                // adState to 0.
                int state = adState;
                boolean ready;
                onAdEnd(ad);
                switch (state) {
                // openRequest had returned early for the ad. Reopening with release false keeps
                // hasOpened, so the tracker and onMediaRequestStarted are not produced a second
                // time.
                case 1: { // Ad was shown before opening
                    final DataSource request = mediaRequest;
                    ready = request != null;
                    if (ready)
                        openRequest(request, false);
                    break;
                }
                case 2: { // Ad was shown before prepared
                    final NeuPlayer player = MediaPlayerManager.this.player;
                    ready = player != null;
                    if (ready) {
                        // For live media the prepared notification is moved to onSeekCompleted,
                        // which checks waitingLiveSeekForAd after goLive, so playback begins from
                        // the live position instead of where preparing left it.
                        if (player.isLive()) {
                            waitingLiveSeekForAd = true;
                            player.goLive();
                        } else {
                            // prepareDelay was saved by onPrepared when the ad took over; -1 is
                            // reported if it was never set.
                            final Long delay = prepareDelay;
                            notifyPrepared(player, delay != null ? delay : -1);
                        }
                    }
                    break;
                }
                }
            }
        }
    };

    // Player state listener
    private final PlayerEventListener playerListener = new PlayerEventListener();

    // Trackers
    private TrackerFactory analytics; // Tracker factory
    private boolean trackerCreated; // True after Tracker was created from factory
    private TrackerFactory.Tracker2 tracker; // Tracker for current player(per opening request)
    /**
     * Timer that delivers position updates. Each tick notifies every registered listener and
     * returns the next interval, built up through minPositive from a start of -1 over each
     * listener's interval. It returns -1 when there are no listeners or no active player.
     */
    private final PeriodicTask positionTimer = new PeriodicTask() {
        @Override
        protected long nextInterval() {
            long interval = -1;
            if (hasPositionListeners()) {
                // The position is read once per tick, so every listener in one tick receives the
                // same value.
                final long currentPosition = getCurrentPosition();
                for (PositionListenerHolder wrapper : positionListeners) {
                    interval = minPositive(interval, wrapper.interval);
                    wrapper.listener.onPositionUpdate(currentPosition);
                }
            }
            return interval;
        }
    };

    static MediaPlayerManager createVideo(Context context) {
        return new MediaPlayerManager(context, true);
    }

    static MediaPlayerManager createAudio(Context context) {
        return new MediaPlayerManager(context, false);
    }

    /**
     * screenOn starts equal to video, so an audio manager does not keep the screen on by default.
     * The user agent is built once here and sent as the User-Agent header on every open.
     */
    private MediaPlayerManager(Context context, boolean video) {
        final Context appContext = context.getApplicationContext();
        this.instanceId = idGenerator.next();
        this.isVideo = video;
        this.screenOn = video;
        this.appContext = appContext;
        this.userAgent = NetworkUtils.buildUserAgent(appContext);
    }

    void setListener(MediaPlayerListener listener) {
        this.managerListener = listener;
    }

    /**
     * Sets the configurator for the settings of bitrate, CC channel,
     * preferred language of audio and subtitle.
     *
     * @param configurator Not NULL to make effects.
     */
    public void setConfigurator(MediaConfigurator configurator) {
        this.configurator = configurator;
    }

    @Override
    public MediaConfigurator getConfigurator() {
        // Created lazily from the shared-preferences configurators, with a video or audio variant
        // chosen by isVideo, unless a caller installed its own through setConfigurator.
        MediaConfigurator configurator = this.configurator;
        if (configurator == null) {
            final Context context = this.appContext;
            configurator = this.isVideo ? MediaConfigurator.SharedPreferencesConfigurator.getVideoConfigurator(context)
                    : MediaConfigurator.SharedPreferencesConfigurator.getAudioConfigurator(context);
            this.configurator = configurator;
        }
        return configurator;
    }

    /**
     * Sets new decoder strategy and restarts current media request if it is opened.
     *
     * @param strategy New decoder strategy.
     */
    public void setStrategy(DecoderSettings strategy) {
        // Setting decoder to 0 makes the next openRequest run chooseDecoder again. restartMedia
        // then reopens at the current position, skipping the restart listener because callListener
        // is false.
        final MediaConfigurator configurator = getConfigurator();
        configurator.setStrategy(strategy);
        this.decoder = 0;
        restartMedia(true, false);
    }

    /**
     * Returns current decoder strategy.
     */
    public DecoderSettings getStrategy() {
        // Returns the shared strategy field after copying in the configurator's current values, so
        // callers must not keep it across later calls.
        final DecoderSettings strategy = this.strategy;
        strategy.copyFrom(getConfigurator().getStrategy());
        return strategy;
    }

    /**
     * Returns the decoder type in use.
     */
    public int getDecoder() {
        return this.decoder;
    }

    /**
     * Return The NeuPlayer instance in use.
     */
    public NeuPlayer getPlayer() {
        return this.player;
    }

    /**
     * Gets whether playback is currently enabled. Playback is disabled by the user or while an
     * advertisement is active.
     */
    public boolean isPlaybackEnabled() {
        return this.playbackEnabled;
    }

    /**
     * Sets whether playback is enabled by the user.
     */
    public void setEnabled(boolean enabled) {
        // Only the user half of playbackEnabled changes here; updateEnabled combines it with the
        // ad state and pauses or resumes an active player if the combined value flips.
        this.userEnabled = enabled;
        updateEnabled();
    }

    /**
     * Sets additional HTTP request headers used during playback.
     */
    public void setHttpHeaders(Map<String, String> httpHeaders) {
        this.httpHeaders = httpHeaders;
    }

    /**
     * Sets connection timeout, read timeout and read all timeout values that are to be used.
     * They are applied only if all of them are positive.
     */
    public void setHttpTimeouts(int connectionTimeout, int readTimeout, int readAllTimeout) {
        this.connectionTimeout = connectionTimeout;
        this.readTimeout = readTimeout;
        this.readAllTimeout = readAllTimeout;
    }

    /**
     * Sets the key redirect URL and custom data used for key handshake process. Set both parameters
     * to NULL will disable the key redirection.
     *
     * @param keyRedirectUrl  The key redirect url.
     * @param keyRedirectData The customer data which is to be sent while retrieving the key, can be NULL.
     */
    public void setKeyRedirect(String keyRedirectUrl, String keyRedirectData) {
        // The string is turned into bytes with the platform default charset before going to the
        // byte-array overload.
        setKeyRedirect(keyRedirectUrl, keyRedirectData != null ? keyRedirectData.getBytes() : null);
    }

    /**
     * Sets the key redirect URL and custom data used for key handshake process. Set both parameters
     * to NULL will disable the key redirection.
     *
     * @param keyRedirectUrl  The key redirect url.
     * @param keyRedirectData The customer data which is to be sent while retrieving the key, can be NULL.
     */
    public void setKeyRedirect(String keyRedirectUrl, byte[] keyRedirectData) {
        // Normalises the pair so that the data never exists without a URL: ("", data) and (null,
        // data) both become (null, null), and ("url", empty array) keeps the URL but drops the
        // data.
        if (keyRedirectUrl != null && keyRedirectUrl.length() == 0)
            keyRedirectUrl = null;
        if (keyRedirectData != null && (keyRedirectUrl == null || keyRedirectData.length == 0))
            keyRedirectData = null;
        this.keyRedirectUrl = keyRedirectUrl;
        this.keyRedirectData = keyRedirectData;
        // A running player is updated at once; otherwise openRequest applies the stored values
        // when it creates the next player.
        if (this.player != null)
            this.player.setKeyRedirect(keyRedirectUrl, keyRedirectData);
    }

    /**
     * state is set to PLAYING first, so notifyPrepared starts playback. release true makes
     * openRequest clear the configurator's values and fully reset any previous request.
     */
    public void open(DataSource request) throws NullPointerException {
        this.state = MEDIA_STATE_PLAYING;
        openRequest(request, true);
    }

    /**
     * restartMedia(false, true) passes a null seek position, so pendingSeek is cleared and the
     * reopened media starts with no seek, after the restart listener has had the chance to take
     * over.
     */
    public void reload() {
        final DataSource mediaRequest = this.mediaRequest;
        if (mediaRequest != null)
            restartMedia(false, true);
    }

    /**
     * Records the wish to play even when playback is blocked or there is no surface;
     * notifyPrepared, updateEnabled or bindSurface then act on state later.
     */
    public void play() {
        this.state = MEDIA_STATE_PLAYING;
        if (this.playbackEnabled && canRender()) {
            switch (this.playerState) {
            case MEDIA_STATE_PLAYING: // Do nothing here
            case MEDIA_STATE_OPENING: // Do nothing here, player will start after preparing
                break;
            case MEDIA_STATE_PREPARED:
            // If the state says prepared or paused but no player exists, control falls through to
            // default and the request is reopened at the saved position.
            case MEDIA_STATE_STOPPED: {
                final NeuPlayer player = this.player;
                if (player != null) {
                    resumePlayer(player, true, true);
                    break;
                }
            }
            default:
                restartMedia(true, true);
                break;
            }
        }
    }

    /**
     * The condition reads as (enabled and able to render) or background playback, so a background
     * session can pause even without a surface. Only PREPARED and PLAYING players are paused.
     */
    public void pause() {
        this.state = MEDIA_STATE_STOPPED;
        if (this.playbackEnabled && canRender() || isBackgroundPlayback()) {
            final NeuPlayer player = this.player;
            if (player != null) {
                switch (this.playerState) {
                case MEDIA_STATE_PREPARED:
                case MEDIA_STATE_PLAYING:
                    pausePlayer(player, true, true);
                    break;
                }
            }
        }
    }

    @Override
    public void releaseMedia() {
        // Clean reset with opening false; state is set afterwards because resetPlayer changes only
        // playerState.
        resetPlayer(true, false);
        this.state = MEDIA_STATE_INITIAL;
    }

    /**
     * Without an active player the position is held in pendingSeek, which openRequest applies
     * before preparing and notifyPrepared applies once prepared. A later call replaces an earlier
     * pending value.
     */
    public void seekTo(long msec) {
        if (hasActivePlayer()) {
            pendingSeek = null;
            doSeek(msec);
        } else {
            pendingSeek = msec;
        }
    }

    /**
     * Expects a non-null player; both callers reach it only once hasActivePlayer is true. Listener
     * and tracker are told before the player starts seeking.
     */
    protected void doSeek(long msec) {
        if (managerListener != null) {
            this.managerListener.onSeekStarted(msec);
        }
        if (isTrackerActive()) {
            this.tracker.trackSeek(msec);
        }
        player.seekTo(msec);
    }

    /**
     * A paused live player is resumed through play before goLive is called, and onStarted is then
     * fired to the manager listener.
     */
    public void goLive() {
        if (isLive()) {
            final NeuPlayer player = this.player;
            if (player != null) {
                if (this.playerState == MEDIA_STATE_STOPPED) {
                    play();
                }
                player.goLive();
            }

            if (managerListener != null) {
                this.managerListener.onStarted();
            }
        }
    }

    public void setMute(boolean flag) {
        final NeuPlayer player = this.player;
        if (player != null)
            player.mute(flag);
    }

    public boolean isMute() {
        final NeuPlayer player = this.player;
        return player != null && player.isMute();
    }

    public boolean isPlaying() {
        return hasActivePlayer() && player.isPlaying();
    }

    public boolean isBuffering() {
        final NeuPlayer player = this.player;
        return player != null && player.isBuffering();
    }

    public boolean isCompleted() {
        return this.playerState == MEDIA_STATE_COMPLETED;
    }

    @Override
    public boolean isLive() {
        return hasActivePlayer() && player.isLive();
    }

    @Override
    public DataSource getMediaRequest() {
        return this.mediaRequest;
    }

    /**
     * Returns 0 if no player exists, 2 for live streams and 1 otherwise.
     */
    public int getStreamType() {
        final NeuPlayer player = this.player;
        return player == null ? 0
                : (player.isLive() ? 2
                : 1);
    }

    public int getMediaType() {
        final DataSource request = this.mediaRequest;
        return request != null ? request.getType() : 0;
    }

    @Override
    public long getCurrentPosition() {
        // Reports 0 until the player is prepared, and also after an error or reset, because
        // hasActivePlayer is false in those states.
        return hasActivePlayer() ? this.player.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return hasActivePlayer() ? this.player.getDuration() : 0;
    }

    public DataType.SeekRange getSeekRange() {
        final NeuPlayer player = this.player;
        return player != null ? player.getSeekRange() : null;
    }

    @Override
    public int getDropFrameCount() {
        final NeuPlayer player = this.player;
        return player != null ? player.getDropFrameCount() : 0;
    }

    public long getBytesLoaded() {
        final NeuPlayer player = this.player;
        return player != null ? player.getBytesLoaded() : 0;
    }

    /**
     * Parses the same multiCDNBytes string that getMultiCDNBytesString returns raw.
     */
    public CdnLoadInfo[] getMultiCDNBytesArray() {
        final NeuPlayer player = this.player;
        if (player != null) {
            final PlayerInfo playerInfo = player.getPlayerInfo();
            if (playerInfo != null) {
                return NetworkUtils.parseCdnList(playerInfo.multiCDNBytes);
            }
        }
        return null;
    }

    @Override
    public String getMultiCDNBytesString() {
        final NeuPlayer player = this.player;
        if (player != null) {
            final PlayerInfo playerInfo = player.getPlayerInfo();
            if (playerInfo != null) {
                return playerInfo.multiCDNBytes;
            }
        }
        return null;
    }

    @Override
    public MediaError getLastError() {
        // Returns only errors reported by the player itself; errors raised by the manager, such as
        // a null URI or a failed creation, set errorNotFromPlayer and are hidden here.
        return errorNotFromPlayer ? null : this.lastError;
    }

    @Override
    public Map<String, String> getCodecInformation() {
        return player != null ? player.getInformations() : null;
    }

    /**
     * The stored conditions are not used.
     *
     * @param conditions The media conditions to handle.
     * @deprecated
     */
    @Deprecated
    public void setConditions(int conditions) {
        this.conditions = conditions;
    }

    /**
     * A single quality counts as none, since there is nothing to switch between.
     */
    public boolean hasMultipleBitrates() {
        final List<IdBitrate> bitrates = this.bitrates;
        return bitrates != null && bitrates.size() > 1;
    }

    @Override
    public List<IdBitrate> getBitrates() {
        return this.bitrates;
    }

    @Override
    public IdBitrate getCurrentBitrate() {
        // Matches the player's current bitrate id against the stored list. If that id was removed
        // by the software-decoder filter in updateBitrates, the result is null.
        final List<IdBitrate> bitrates = this.bitrates;
        final NeuPlayer player = this.player;
        if (bitrates != null && player != null) {
            final int bitrateId = player.getBitrateId();
            for (IdBitrate bitrate : bitrates) {
                if (bitrate.id == bitrateId) {
                    return bitrate;
                }
            }
        }
        return null;
    }

    /**
     * Saves specified desired bandwidth for the media in the configurator. The change will apply
     * when a new player is created to process a media request.
     *
     * @param bitrate The new desired bandwidth, negative values are saved as 0.
     */
    public void setBandwidth(int bitrate) {
        saveBandwidth(bitrate, false);
    }

    /**
     * Returns the current download speed reported by the player, or 0 if it is not available.
     */
    @Override
    public int getBandwidth() {
        final NeuPlayer player = this.player;
        if (player != null) {
            final PlayerInfo playerInfo = player.getPlayerInfo();
            if (playerInfo != null)
                return playerInfo.downloadSpeed;
        }
        return 0;
    }

    /**
     * Negative values are stored as 0: -5 saves 0. session true writes through setBandwidthCompat,
     * which openRequest and notifyPrepared read; false writes through setBandwidth.
     */
    private void saveBandwidth(int bandwidth, boolean session) {
        bandwidth = Math.max(bandwidth, 0);
        final MediaConfigurator configurator = getConfigurator();
        if (session)
            configurator.setBandwidthCompat(bandwidth);
        else
            configurator.setBandwidth(bandwidth);
    }

    /**
     * Negative limits below -1 are raised to -1, meaning no limit: (-7, 4000) becomes (-1, 4000).
     * A running player gets the maximum after the software-decoder cap from resolveBandwidthLimit,
     * while the stored maxBandwidth keeps the uncapped value.
     */
    public void setBandwidthRange(int minBandwidth, int maxBandwidth) {
        minBandwidth = Math.max(minBandwidth, -1);
        maxBandwidth = Math.max(maxBandwidth, -1);
        this.minBandwidth = minBandwidth;
        this.maxBandwidth = maxBandwidth;
        final NeuPlayer player = this.player;
        if (player != null) {
            maxBandwidth = resolveBandwidthLimit(getStrategy(), this.decoder, maxBandwidth);
            player.setBandwidthRange(minBandwidth, maxBandwidth);
        }
    }

    /**
     * Example: a bitrate of 2,500,000 bps is saved as 2500. Saving happens before the player
     * switch so a later reopen picks the same quality.
     */
    public void switchBitrate(IdBitrate bitrate) {
        if (bitrate != null) {
            // Convert bps to kbps.
            saveBandwidth(bitrate.bitrate / 1000, true);
            if (managerListener != null) {
                this.managerListener.onBitrateSelected(bitrate);
            }
            if (isTrackerActive()) {
                this.tracker.trackBitrateSwitched(bitrate);
            }
            if (player != null) {
                player.switchBitrate(bitrate.id);
            }
        }
    }

    /**
     * Returns true if current media has multiple audio tracks which can be selected by user.
     */
    public boolean hasMultipleAudioTracks() {
        final List<IdLanguage> audioTracks = this.audioTracks;
        return audioTracks != null && audioTracks.size() > 1;
    }

    /**
     * The audio tracks of current playback DataSource. Is NULL if media player has no media
     * opened or prepared.
     */
    public List<IdLanguage> getAudioTracks() {
        return this.audioTracks;
    }

    /**
     * Returns the audio track the player currently uses. Returns null if no media is opened
     * or prepared.
     */
    public IdLanguage getCurrentAudioTrack() {
        final List<IdLanguage> audioTracks = this.audioTracks;
        final NeuPlayer player = this.player;
        if (audioTracks != null && player != null) {
            final int audioStreamId = player.getAudioStreamId();
            for (IdLanguage audioTrack : audioTracks) {
                if (audioTrack.id == audioStreamId) {
                    return audioTrack;
                }
            }
        }
        return null;
    }

    public void setDefaultLanguage(String language, String name) {
        saveLanguage(language, name, false);
    }

    /**
     * Empty or null language and name are both stored as empty strings, so the configurator and
     * the player never receive null from this path.
     */
    public void saveLanguage(String language, String name, boolean session) {
        if (TextUtils.isEmpty(language))
            language = "";
        if (TextUtils.isEmpty(name))
            name = "";
        final MediaConfigurator configurator = getConfigurator();
        if (session)
            configurator.setLanguageAndNameCompat(language, name);
        else
            configurator.setLanguageAndName(language, name);
        final NeuPlayer player = this.player;
        if (player != null)
            player.setDefaultLanguage(language, name);
    }

    /**
     * The tracker gets the stream name, or the language code when the name is empty; for example,
     * a name of "" with language "en" reports "en".
     */
    public void switchAudioStream(IdLanguage stream) {
        if (stream != null) {
            saveLanguage(stream.language, stream.name, true);
            if (managerListener != null) {
                this.managerListener.onLanguageSelected(stream);
            }
            if (player != null)
                player.switchAudioStream(stream.id);
            if (isTrackerActive()) {
                Bundle params = new Bundle();
                params.putString("what", "audio_track");
                params.putString("value", TextUtils.isEmpty(stream.name) ? stream.language
                        : stream.name);
                tracker.trackMedia(params);
            }
        }
    }

    /**
     * The subtitle tracks of current playback DataSource. Is NULL if media player has no media
     * opened or prepared.
     */
    public List<IdLanguage> getSubtitleTracks() {
        return subtitleTracks;
    }

    public IdLanguage getCurrentSubtitleTrack() {
        final List<IdLanguage> subtitleTracks = this.subtitleTracks;
        final NeuPlayer player = this.player;
        if (subtitleTracks != null && player != null) {
            final int stream = player.getSubtitleStreamId();
            for (IdLanguage subtitleTrack : subtitleTracks) {
                if (subtitleTrack.id == stream) {
                    return subtitleTrack;
                }
            }
        }
        return null;
    }

    /**
     * The tracker is told only for ids above 0, so selecting id 0 or a negative id is not reported
     * as a text-track change.
     */
    public void switchSubtitleStream(IdLanguage stream) {
        if (stream != null) {
            if (managerListener != null) {
                managerListener.onSubtitleSelected(stream);
            }
            if (player != null)
                player.switchSubtitleStream(stream.id);
            if (isTrackerActive() && stream.id > 0) {
                Bundle params = new Bundle();
                params.putString("what", "text_track");
                params.putString("value", TextUtils.isEmpty(stream.name) ? stream.language
                        : stream.name);
                tracker.trackMedia(params);
            }
        }
    }

    public boolean isClosedCaptionEnabled() {
        return closedCaptionOn;
    }

    public String getPlayerInfoString() {
        if (player != null) {
            final PlayerInfo playerInfo = player.getPlayerInfo();
            if (playerInfo != null) {
                return playerInfo.toString();
            }
        }
        return null;
    }

    /**
     * Fires only on an actual change and reports it through onDebugModeChanged; no player call is
     * made.
     */
    public void setClosedCaptionEnabled(boolean enabled) {
        if (closedCaptionOn != enabled) {
            closedCaptionOn = enabled;
            if (managerListener != null) {
                this.managerListener.onDebugModeChanged(enabled);
            }
        }
    }

    public boolean hasClosedCaptionDetected() {
        return hasClosedCaption;
    }

    /**
     * Returns 0 until onClosedCaptionDetected has seen caption data, even if a channel was chosen
     * from the configurator.
     */
    public int getClosedCaptionChannel() {
        return hasClosedCaption ? closedCaptionChannel : 0;
    }

    public void setClosedCaptionChannel(int channel) {
        saveClosedCaptionChannel(channel, false);
    }

    public void saveClosedCaptionChannel(int channel, boolean session) {
        channel = Math.max(channel, 0);
        final MediaConfigurator configurator = getConfigurator();
        if (session)
            configurator.setClosedCaptionCompat(channel);
        else
            configurator.setClosedCaption(channel);
    }

    /**
     * Negative channels become 0, which the tracker reports as "off"; any positive channel is
     * reported as "cc".
     */
    public void selectClosedCaption(int channel) {
        channel = Math.max(channel, 0);
        saveClosedCaptionChannel(channel, true);
        this.closedCaptionChannel = channel;
        if (managerListener != null) {
            this.managerListener.onCaptionChannelSelected(channel);
        }
        if (player != null)
            player.selectClosedCaption(channel);
        if (isTrackerActive()) {
            Bundle params = new Bundle();
            params.putString("what", "text_track");
            params.putString("value", channel == 0 ? "off" : "cc");
            tracker.trackMedia(params);
        }
    }

    @Override
    public boolean isFullScreen() {
        return this.fullScreen;
    }

    /**
     * The listener hears only real changes; setting the same value twice produces one callback.
     */
    public void setFullScreen(boolean fullScreen) {
        if (this.fullScreen != fullScreen) {
            this.fullScreen = fullScreen;
            if (this.fullScreenListener != null)
                this.fullScreenListener.onFullScreenChanged(fullScreen);
        }
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        this.screenOn = screenOn;
        if (this.player != null)
            this.player.setScreenOnWhilePlaying(screenOn);
    }

    /**
     * Sets MediaPlayerManager attached player playback speed.
     *
     * @param speed Expect playback speed ranging from 0.125 to 2.0.
     * @see #getPlaybackSpeed()
     */
    public void setPlaybackSpeed(double speed) {
        final NeuPlayer player = this.player;
        if (player != null) {
            // Clamped before use: 3.0 becomes 2.0 and 0.05 becomes 0.125. Without a player the
            // call is dropped and the speed is not remembered.
            speed = Math.min(Math.max(speed, 0.125), 2);
            player.setPlaybackSpeed(speed);
        }
    }

    /**
     * Returns MediaPlayerManager attached player playback speed.
     *
     * @return The playback speed ranging from 0.125 to 2.0.
     * @see #setPlaybackSpeed(double)
     */
    public double getPlaybackSpeed() {
        final NeuPlayer player = this.player;
        return player != null ? player.getPlaybackSpeed() : 1.0d;
    }

    public int getVideoWidth() {
        final NeuPlayer player = this.player;
        return player != null ? player.getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        final NeuPlayer player = this.player;
        return player != null ? player.getVideoHeight() : 0;
    }

    public void setMediaDrmCallback(MediaDrmCallback mediaDrmCallback) {
        this.mediaDrmCallback = mediaDrmCallback;
    }

    /**
     * When the library is not yet loaded the flag is not stored; initPlayerLibrary instead applies
     * MediaLogger.isDebugging() when it loads.
     */
    static synchronized void setDebugLogging(boolean enabled) {
        // Do not load library for this method - wait for initialization request
        if (libraryLoaded) {
            applyLogLevel(enabled);
        }
    }

    /**
     * With a player, the new surface is attached and the requested state is applied again. Without
     * a player but with a saved request, the request is reopened, because openRequest returned
     * early while no surface could render.
     */
    void bindSurface(SurfaceHolder holder) throws UnsupportedOperationException, NullPointerException {
        if (!this.isVideo)
            throw new UnsupportedOperationException("Method bindSurface(...) is not supported for audio.");
        this.surfaceHolder = holder;
        final NeuPlayer player = this.player;
        if (player != null) {
            player.setDisplay(surfaceHolder);
            if (this.state == MEDIA_STATE_PLAYING) { // Keep the resume state
                resumePlayer(player, true, true);
            } else if (this.state == MEDIA_STATE_STOPPED) {
                if (isNoDisplaySupported()) {
                    // Briefly resume and pause muted so that the paused frame is rendered.
                    boolean isMute = isMute();
                    if (!isMute)
                        setMute(true);
                    resumePlayer(player, true, true);
                    pausePlayer(player, true, true);
                    if (!isMute)
                        setMute(false);
                }
            }
        } else {
            // This covers both a first open that waited for a surface and a partial reset done in
            // unbindSurface.
            final DataSource request = this.mediaRequest;
            if (request != null) {
                openRequest(request, false);
            }
        }
    }

    void setBackgroundPlayback(boolean enabled) {
        this.backgroundPlayback = enabled;
    }

    boolean isBackgroundPlayback() {
        return this.backgroundPlayback;
    }

    public boolean isNoDisplaySupported() {
        return noDisplaySupported;
    }

    public void setNoDisplaySupported(boolean support) {
        noDisplaySupported = support;
    }

    /**
     * Drops the surface. Either playback keeps running without a display, or the player is torn
     * down and its position saved for bindSurface to reopen.
     */
    void unbindSurface(boolean isSupportNoDisplay) throws UnsupportedOperationException {
        if (!this.isVideo)
            throw new UnsupportedOperationException("Method unbindSurface() is not supported for audio.");
        // Read before clearing the holder, because canRender depends on surfaceHolder.
        final boolean isSurfaceEnabled = canRender();
        this.surfaceHolder = null;
        // The player survives when no-display is supported, when it could not render anyway, or
        // when background playback is on. It is paused only for a local, foreground player that is
        // playing.
        if (isSupportNoDisplay || !isSurfaceEnabled || this.backgroundPlayback) {
            if (!isConnectionEnabled() && !this.backgroundPlayback && this.playerState == MEDIA_STATE_PLAYING)
                pausePlayer(this.player, true, true);
            if (this.player != null)
                this.player.setDisplay(null);
        } else if (!isConnectionEnabled()) {
            // A local player without no-display support loses its surface. The position goes to
            // pendingSeek, and the partial reset keeps mediaRequest so bindSurface can reopen
            // where it stopped.
            this.pendingSeek = getSeekPosition();
            resetPlayer(false, false);
        }
    }

    void setClosedCaptionRender(ClosedCaptionRender render) {
        this.closedCaptionRender = render;
        if (this.player != null)
            this.player.setClosedCaptionRender(render);
    }

    /**
     * Sets a subtitle render to display text(subtitle) for current media request.
     *
     * @param render The subtitle render, can be NULL.
     */
    public void setSubtitleRender(SubtitleRender render) {
        this.subtitleRender = render;
        if (this.player != null)
            this.player.setSubtitleRender(render);
    }

    private static void applyLogLevel(boolean debugging) {
        if (debugging)
            NeuPlayer.setLogLevel(255);
        else
            NeuPlayer.setLogLevel(6);
    }

    /**
     * Core open path. It resets the previous player, records the request, may hand over to an
     * advertisement, picks a decoder, waits for a surface if needed, then creates and configures a
     * NeuPlayer and starts asynchronous preparation. release true marks a fresh request from open;
     * false is a reopen from restart, ad end or surface binding.
     */
    private void openRequest(DataSource request, boolean release)
            throws NullPointerException {
        if (request == null)
            throw new NullPointerException("Media request cannot be null.");
        // Only a fresh request clears the configurator, so values kept for the session survive
        // reopens of the same request.
        if (release) {
            getConfigurator().clear();
        }

        MediaError error = null;
        final String dataSource = request.getUri();
        // A null URI is not thrown; the error is kept so listeners still see the request start and
        // change before notifyError reports it.
        if (dataSource == null)
            error = new MediaError(16, ERR_SOURCE,
                    "Data source cannot be null.");
        // Reset comes before the new request is stored, because a clean reset sets mediaRequest to
        // null.
        resetPlayer(release, true);
        NetworkUtils.sendMusicPauseBroadcast(this.appContext);
        this.mediaRequest = request;
        this.playerState = MEDIA_STATE_OPENING;
        // A fresh request starts at request.getDurationCompat(); a reopen keeps the pendingSeek
        // set by restartMedia or unbindSurface.
        if (release) {
            pendingSeek = request.getDurationCompat();
        }
        // Ads are tried when shouldShowAd allows it and either open-time ads are enabled (bit 1 of
        // autoStartFlags) or a remote connection allows stitching. Only when the ad becomes active
        // outside stitching does opening stop; adListener.onStopped calls openRequest again later.
        if (shouldShowAd(release)
                && ((autoStartFlags & 1) != 0
                || (isConnectionEnabled() && stitchingAllowed))) {
            final MediaPlaylist ad = this.advertisement;
            if (ad != null) {
                ad.load(request);
                if (adActive && (!isConnectionEnabled() || !stitchingAllowed)) {
                    adState = 1;
                    return; // Ignore request now, wait until ad is stopped
                }
            }
        }

        final DecoderSettings strategy = getStrategy();
        int decoder = this.decoder;
        // The decoder is chosen once per clean cycle; reopens reuse it until resetPlayer(true) or
        // setStrategy sets it back to 0. With a null URI no choice is made, and setDecoder(0)
        // leaves it unset.
        if (decoder == 0) {
            if (error == null)
                decoder = chooseDecoder(strategy, dataSource, request.getContentType());
            // Changes the decoder value after chooseDecoder() method was called successfully
            setDecoder(decoder);
        }
        // hasOpened stays true across partial resets, so the tracker is created and
        // onMediaRequestStarted fires once per fresh request.
        if (!this.hasOpened) {
            this.hasOpened = true;
            createTracker();
            if (managerListener != null)
                managerListener.onMediaRequestStarted(request);
            if (isTrackerActive())
                this.tracker.trackOpen();
        }
        // A video manager with no surface and no remote connection stops here; bindSurface reopens
        // later. An error case still goes on so it can be reported.
        if (error == null && !canRender()) {
            // Video view not ready now, wait until it was bound
            return;
        }

        logOpenRequest(request, strategy, decoder);
        this.openedFlag = true;
        if (managerListener != null)
            managerListener.onMediaRequestChanged(request);
        if (isTrackerActive())
            this.tracker.trackPreparing();
        // The null-URI error is raised after onMediaRequestChanged and trackPreparing, and
        // notifyError then partly resets the manager.
        if (error != null) {
            notifyError(error, false);
            return;
        }

        final NeuPlayer player;
        try {
            // createPlayer also throws when the native library or engine cannot be initialised,
            // which lands here as ERR_CREATE.
            player = createPlayer(decoder);
        } catch (Exception e) {
            StringBuffer stringBuffer = obtainStringBuffer();
            stringBuffer.append("Failed to create media player:\n");
            stringBuffer.append(e.getMessage());
            notifyError(new MediaError(23, ERR_CREATE, stringBuffer.toString()), false);
            return;
        }
        this.player = player;
        // Listeners are attached before any settings or preparation, so no early player callback
        // is missed.
        registerListeners(player, this.playerListener);

        // Apply desired settings
        final MediaConfigurator configurator = getConfigurator();
        final int minBandwidth = this.minBandwidth;
        // The stored maximum is capped for the software decoder; the minimum goes through
        // unchanged.
        final int maxBandwidth = resolveBandwidthLimit(strategy, decoder, this.maxBandwidth);
        final int bandwidth = resolveBandwidth(strategy, configurator, decoder);
        final int channel = configurator.getClosedCaptionCompat();
        final String language = configurator.getLanguage();
        final String name = configurator.getName();
        final boolean isAdStitchingEnabled = configurator.isAdStitchingEnabled();
        final String keyRedirectUrl = this.keyRedirectUrl;
        // The channel from the configurator becomes the current channel, which
        // getClosedCaptionChannel and the caption callbacks report.
        this.closedCaptionChannel = channel;

        player.setScreenOnWhilePlaying(this.screenOn);
        player.setClosedCaptionRender(this.closedCaptionRender);
        player.setSubtitleRender(this.subtitleRender);
        player.setEnableOrDisableADStitcher(isAdStitchingEnabled);
        if (this.isVideo && this.surfaceHolder != null)
            player.setDisplay(this.surfaceHolder);

        try {
            // User-Agent is put first and the caller's headers are added after, so a
            // caller-supplied User-Agent replaces the default.
            final ArrayMap<String, String> headers = new ArrayMap<>();
            headers.put("User-Agent", userAgent);
            if (this.httpHeaders != null && !this.httpHeaders.isEmpty())
                headers.putAll(this.httpHeaders);
            applyProxy(player, request);
            player.setDataSource(dataSource, headers);
            player.setCookieManager(this.instanceId);
            player.setPreciseSeek(true);
            // Timeouts are applied only if all three are positive; otherwise the player keeps its
            // own defaults.
            if (this.connectionTimeout > 0 && this.readTimeout > 0 && this.readAllTimeout > 0)
                player.setHttpTimeout(this.connectionTimeout, this.readTimeout, this.readAllTimeout);
            final KeyDataHolder mediaEncryption = request.getConfig();
            if (mediaEncryption != null)
                player.setKeyData(mediaEncryption.getKeyData());
            // A pending seek is handed to the player before prepareAsync and then cleared, so
            // notifyPrepared does not seek a second time.
            if (pendingSeek != null) {
                this.player.seekTo(pendingSeek);
                pendingSeek = null;
            }
            if (keyRedirectUrl != null)
                player.setKeyRedirect(keyRedirectUrl, this.keyRedirectData);
            // Sent only when at least one limit is set, e.g. (-1, 1500) is sent and (-1, -1) is
            // not.
            if (minBandwidth > -1 || maxBandwidth > -1)
                player.setBandwidthRange(minBandwidth, maxBandwidth);
            if (bandwidth > 0)
                player.setDefaultBitrate(bandwidth);
            if (channel > 0)
                player.selectClosedCaption(channel);
            if (language != null || name != null)
                player.setDefaultLanguage(language, name);

            // An explicit DRM callback takes priority. Otherwise, on API 18 or later, an offline
            // DASH source uses the cached key set and records its activation, and any other source
            // gets a license callback only when both the DRM URI and the fallback URI are
            // non-empty.
            if (this.mediaDrmCallback != null)
                player.setMediaDrmCallback(this.mediaDrmCallback);
            else if (Build.VERSION.SDK_INT >= 18) {
                if (Util.isOfflineDASHDataSource(dataSource)) {
                    player.setKeySetId(LicenseCache.getInstance().getKeySetBytes(dataSource));
                    LicenseCache.getInstance().recordActivation(dataSource);
                } else {
                    final String licenseServer = request.getDrmUri();
                    final String drmToken = request.getFallbackUri();
                    if (!TextUtils.isEmpty(licenseServer) && !TextUtils.isEmpty(drmToken))
                        player.setMediaDrmCallback(new DrmLicenseCallback(licenseServer, drmToken));
                }
            }

            // Recorded just before prepareAsync so onPrepared can measure how long preparation
            // took.
            this.openStartTime = SystemClock.uptimeMillis();
            player.prepareAsync();
        } catch (Exception e) {
            notifyError(new MediaError(23, ERR_OPEN,
                    "Unable to connect: " + dataSource), false);
        }
    }

    private void applyProxy(NeuPlayer player, DataSource request) {
        player.setEnableProxy(MediaLogger.isEnabled2());
    }

    /**
     * Builds a multi-line description of the request, the extra headers, the strategy and the
     * decoder in the shared buffer, and logs it only when MediaLogger logging is enabled.
     */
    private void logOpenRequest(DataSource request, DecoderSettings strategy, int decoder) {
        if (MediaLogger.isLoggingEnabled()) {
            final StringBuffer stringBuffer = obtainStringBuffer();
            stringBuffer.append("Open media request:\n");
            request.appendDescription(stringBuffer, "    ");

            stringBuffer.append("\n \nPlayer information:\n");

            final String indent = "    ";
            stringBuffer.append(indent);
            stringBuffer.append("id: '").append(instanceId).append("'\n");

            stringBuffer.append(indent);
            stringBuffer.append("headers: {");
            final Map<String, String> headers = this.httpHeaders;
            if (headers != null && !headers.isEmpty()) {
                String paramsPrefix = indent != null ? ("\n" + indent + "    ") : "\n";
                Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
                while (iterator.hasNext()) {
                    stringBuffer.append(paramsPrefix);
                    final Map.Entry<String, String> entry = iterator.next();
                    stringBuffer.append(entry.getKey());
                    stringBuffer.append(": ");
                    stringBuffer.append(entry.getValue());
                }
            }
            stringBuffer.append("}\n");

            stringBuffer.append(indent);
            stringBuffer.append("strategy: '");
            strategy.appendTo(stringBuffer);
            stringBuffer.append("'\n");

            stringBuffer.append(indent);
            stringBuffer.append("decoder: '");
            // Decoder 0 falls to the default label, which happens when the URI was null and no
            // decoder was chosen.
            switch (decoder) {
            case 3:
                stringBuffer.append("garlavo_software");
                break;
            case 2:
                stringBuffer.append("garlavo_hardware");
                break;
            case 1:
                stringBuffer.append("native_hardware");
                break;
            case 4:
                stringBuffer.append("remote_connection");
                break;
            default:
                stringBuffer.append("unknown (illegal data source)");
                break;
            }
            stringBuffer.append("'\n");

            stringBuffer.append(indent);
            stringBuffer.append("version: '");
            stringBuffer.append("7.0922");
            stringBuffer.append("'\n");
            stringBuffer.append(indent);
            stringBuffer.append("core_version: '");
            stringBuffer.append("18.11.30");
            stringBuffer.append("'");

            MediaLogger.info("MediaPlayerManager", stringBuffer);
        }
    }

    /**
     * The restart listener may take over the restart by returning true; otherwise the request is
     * reopened without release at the saved seek position. Example: at 42,000 ms in a VOD stream,
     * pendingSeek becomes 42000 before reopening.
     */
    private void restartMedia(boolean callRequest, boolean callListener) {
        final Long seekPosition = callRequest ? getSeekPosition() : null;
        boolean restart = false;
        if (callListener && this.restartListener != null)
            restart = restartListener.onRequestRestart(seekPosition);
        if (!restart && this.mediaRequest != null) {
            this.pendingSeek = seekPosition;
            openRequest(mediaRequest, false);
        }
    }

    /**
     * Does nothing while rendering is impossible. performResume false is used when the remote
     * engine has already started on its own, so only state, listeners and tracker are updated.
     */
    private void resumePlayer(NeuPlayer player, boolean fromPause, boolean performResume) {
        if (canRender()) {
            this.playerState = MEDIA_STATE_PLAYING;
            updatePositionListeners();
            // A remote player is started only when resuming from pause, because a remote engine
            // prepared from the open flow is not started here; a local player is started whenever
            // it is not already playing.
            if (!player.isPlaying() && (fromPause || !isConnectionEnabled()) && performResume)
                player.start();
            if (this.managerListener != null) {
                this.managerListener.onPauseStateChanged(fromPause);
            }
            if (isTrackerActive()) {
                this.tracker.trackResume(fromPause);
            }
        }
    }

    /**
     * Unlike resumePlayer, this runs without checking canRender, so a pause always reaches
     * listeners and the tracker.
     */
    private void pausePlayer(NeuPlayer player, boolean fromResume, boolean performPause) {
        this.playerState = MEDIA_STATE_STOPPED;
        updatePositionListeners();
        if (player.isPlaying() && performPause)
            player.pause();
        if (this.managerListener != null) {
            this.managerListener.onResumeStateChanged(fromResume);
        }
        if (isTrackerActive()) {
            this.tracker.trackPause(fromResume);
        }
    }

    /**
     * clean true forgets the request, decoder, pending seek and tracker; clean false keeps them so
     * the same request can be reopened. opening is passed to the listener and tracker to tell a
     * reset before a new open from a final one.
     */
    private void resetPlayer(boolean clean, final boolean opening) {
        final boolean hasOpened = this.openedFlag;
        final NeuPlayer player = this.player;

        // openedFlag is set only once openRequest reaches the player stage, so onMediaOpening
        // fires once per opened player.
        if (hasOpened) {
            this.openedFlag = false;
            if (this.managerListener != null)
                this.managerListener.onMediaOpening(opening);
            if (isTrackerActive()) {
                this.tracker.trackReset(opening);
            }
        }

        // releasePending links a partial reset to a later clean one: a partial reset of an opened
        // player sets it, and the next clean reset still sends onMediaReleased and destroys the
        // tracker exactly once.
        if (clean) {
            if (hasOpened || this.releasePending) {
                this.releasePending = false;
                if (this.managerListener != null) {
                    this.managerListener.onMediaReleased(opening);
                }
                if (isTrackerActive()) {
                    this.tracker.trackRelease(opening);
                }
                destroyTracker();
            }
        } else if (hasOpened) {
            this.releasePending = true;
        }

        // The player is stopped and detached from the listener before it is dropped, so late
        // callbacks from it cannot reach this manager.
        this.playerState = MEDIA_STATE_INITIAL;
        if (player != null) {
            player.stop();
            registerListeners(player, null);
            this.player = null;
        }
        this.waitingLiveSeekForAd = false;
        // Every reset also ends any advertisement that is playing.
        if (this.advertisement != null) {
            destroyAd(this.advertisement);
        }
        // Track lists and timing always belong to one player and are cleared even on a partial
        // reset; the next onPrepared fills them again.
        this.hasClosedCaption = false;
        this.openStartTime = null;
        this.prepareDelay = null;
        this.bitrates = null;
        this.audioTracks = null;
        this.subtitleTracks = null;
        this.thumbnails = null;
        // Cookies are keyed by instanceId, which setCookieManager uses on each open; they are
        // released only on a clean reset.
        if (clean) {
            releaseCookies(this.instanceId);
            this.hasOpened = false;
            this.hasPrepared = false;
            setDecoder(0);
            this.pendingSeek = null;
            this.mediaRequest = null;
            this.errorNotFromPlayer = true;
            this.adCompleted = false;
        }
        System.gc();
    }

    /**
     * The error listener runs before the reset, so it can still query the player. The states are
     * set to ERROR after the reset, because resetPlayer sets playerState to INITIAL.
     */
    private void notifyError(MediaError error, boolean fromPlayer) {
        this.errorNotFromPlayer = !fromPlayer;
        this.lastError = error;
        if (error != null && MediaLogger.isLoggingEnabled())
            MediaLogger.error("MediaPlayerManager", error.toString());
        if (isTrackerActive()) {
            this.tracker.trackError(fromPlayer);
        }
        if (this.errorListener != null)
            this.errorListener.onError(error);

        resetPlayer(false, false);
        this.playerState = MEDIA_STATE_ERROR;
        this.state = MEDIA_STATE_ERROR;
    }

    private void notifyWarning(String warning) {
        if (warning != null && MediaLogger.isLoggingEnabled())
            MediaLogger.error("MediaPlayerManager", warning);

        if (isTrackerActive()) {
            this.tracker.trackWarning(warning);
        }
    }

    /**
     * Marks the player as prepared, applies any pending seek, publishes the track lists and
     * caption channel, and finally makes the player follow the requested state.
     */
    private void notifyPrepared(NeuPlayer player, long delay) {
        this.playerState = MEDIA_STATE_PREPARED;
        updatePositionListeners();

        if (this.preparedListener != null) {
            this.preparedListener.onPrepared();
        }
        if (isTrackerActive()) {
            this.tracker.trackPrepared(delay);
        }

        // seekTo now takes the direct path because PREPARED counts as active, and it clears
        // pendingSeek.
        if (this.pendingSeek != null) {
            seekTo(pendingSeek);
        }
        if (this.bitrates != null && this.managerListener != null) {
            // A saved session bandwidth of 0 is reported as bitrate id -1 instead of the player's
            // current id.
            int bitrateId = getConfigurator().getBandwidthCompat() == 0 ? -1 : player.getBitrateId();
            managerListener.onBitratesChanged(bitrates, bitrateId);
        }
        if (this.hasClosedCaption) {
            notifyClosedCaptionChannel();
        }
        if (this.audioTracks != null && this.managerListener != null) {
            final int audioStreamId = player.getAudioStreamId();
            managerListener.onAudioTracksChanged(audioTracks, audioStreamId);
        }
        if (this.subtitleTracks != null && this.managerListener != null) {
            final int subtitleStreamId = player.getSubtitleStreamId();
            managerListener.onSubtitleTracksChanged(subtitleTracks, subtitleStreamId);
        }
        if (this.thumbnails != null && this.managerListener != null) {
            managerListener.onThumbnailsChanged(this.thumbnails);
        }

        // While playback is blocked, the player is left as prepared; updateEnabled applies the
        // requested state once the block lifts.
        if (this.playbackEnabled) {
            switch (this.state) {
            case MEDIA_STATE_PLAYING:
                resumePlayer(player, false, true);
                break;
            case MEDIA_STATE_STOPPED:
                pausePlayer(player, false, true);
                break;
            }
        }
    }

    private void notifyClosedCaptionChannel() {
        if (this.managerListener != null)
            this.managerListener.onCaptionChannelChanged(this.closedCaptionChannel);
    }

    /**
     * Acts only when the combined flag changes. Enabling resumes only if the caller wanted
     * playback; disabling pauses only a player that is actually playing.
     */
    private void updateEnabled() {
        final boolean enabled = this.userEnabled && !this.adActive;
        if (this.playbackEnabled != enabled) {
            this.playbackEnabled = enabled;
            if (hasActivePlayer()) {
                if (enabled) {
                    if (this.state == MEDIA_STATE_PLAYING)
                        resumePlayer(this.player, true, true);
                } else {
                    if (this.playerState == MEDIA_STATE_PLAYING)
                        pausePlayer(this.player, true, true);
                }
            }
        }
    }

    /**
     * Only the software decoder (3) caps a non-zero saved bandwidth. Example: saved 3000 with
     * softBandwidth 1500 returns 1500; with softBandwidth -1 it returns 3000.
     */
    private int resolveBandwidth(DecoderSettings strategy, MediaConfigurator configurator, int decoder) {
        int bandwidth = configurator.getBandwidthCompat();
        if (decoder == 3 && bandwidth != 0) {
            final int maxBandwidth = strategy.softBandwidth;
            if (maxBandwidth > -1 && bandwidth > maxBandwidth)
                bandwidth = maxBandwidth;
        }
        return bandwidth;
    }

    /**
     * For the software decoder the limit is combined with softBandwidth: max -1 and soft 1500 give
     * 1500; max 2000 and soft 1500 give 1500; max 1000 and soft 1500 give 1000. Other decoders
     * return the limit unchanged.
     */
    private int resolveBandwidthLimit(DecoderSettings strategy, int decoder, int maxBandwidth) {
        if (decoder == 3) {
            final int lowLimit = strategy.softBandwidth;
            if (lowLimit > -1) {
                maxBandwidth = maxBandwidth <= -1 ? lowLimit : Math.min(maxBandwidth, lowLimit);
            }
        }
        return maxBandwidth;
    }

    /**
     * Audio can always render; video needs either a bound surface or an enabled remote connection.
     */
    private boolean canRender() {
        return !this.isVideo || this.surfaceHolder != null || isConnectionEnabled();
    }

    /**
     * Makes sure the native library and engine are ready before building a player, throwing
     * IllegalStateException if either step fails.
     */
    private NeuPlayer createPlayer(int decoder) throws IllegalStateException, NullPointerException {
        if (!initPlayerLibrary(this.appContext))
            throw new IllegalStateException("Failed to init player library.");

        NeuPlayer player;
        // Decoder 2 maps to GarlaVoAuto and 1 to Native. Any other value, including 3, maps to
        // GarlaVoSoftware. With a remote connection the decoder is ignored and the remote engine
        // is wrapped instead.
        if (!isConnectionEnabled()) {
            switch (decoder) {
            case 2:
                player = new NeuPlayer(PlayerType.GarlaVoAuto);
                break;
            case 1:
                player = new NeuPlayer(PlayerType.Native);
                break;
            default:
                player = new NeuPlayer(PlayerType.GarlaVoSoftware);
                break;
            }
        } else {
            player = new NeuPlayer(new ControlPlayerAdapter(this.connection.createPlayerEngine(this, this.mediaRequest)));
        }
        return player;
    }

    /**
     * Chooses the decoder to perform playback of the media request. The strategy is used when the
     * source is not an MP4 file.
     *
     * @param strategy    The strategy provided by user.
     * @param dataSource  The source of the media request to playing.
     * @param contentType The content type of the media request.
     * @return The decoder type for current data source.
     */
    private int chooseDecoder(DecoderSettings strategy, String dataSource, String contentType) {
        // Returns 4 for a remote connection and 1 for MP4. For other sources, a preferred decoder
        // of 1 is kept only when the SDK lies within [minSdk, maxSdk]; otherwise the result is 3
        // if 3 was preferred and 2 if not. Example: preferred 1, range 21 to 28, SDK 30 gives 2.
        int type = 4;
        if (!isConnectionEnabled()) {
            type = 1;
            int preferredDecoder = strategy.decoder;
            final SourceType sourceType = NeuPlayer.checkSourceType(dataSource);
            if (sourceType != SourceType.MP4) {
                boolean useGarlavoDecoder = true;
                if (preferredDecoder == 1) {
                    final int sdk = Build.VERSION.SDK_INT;
                    useGarlavoDecoder = sdk > strategy.maxSdk || sdk < strategy.minSdk;
                }
                if (useGarlavoDecoder)
                    type = preferredDecoder == 3 ? 3 : 2;
            }
        }
        return type;
    }

    /**
     * The listener hears only real changes, so resetting an unset decoder to 0 is silent.
     */
    private void setDecoder(int decoder) {
        if (this.decoder != decoder) {
            this.decoder = decoder;
            if (this.managerListener != null)
                this.managerListener.onDecoderSelected(decoder);
        }
    }

    /**
     * Loading and engine start are tracked apart, so when the engine fails after a good load the
     * next call retries only the engine step. It is synchronized because the flags are shared by
     * all instances.
     */
    public static synchronized boolean initPlayerLibrary(Context applicationContext) {
        if (!libraryLoaded) {
            if (!LibNeuPlayer.loadLibrary(applicationContext))
                return false;

            // Apply the default debug mode
            applyLogLevel(MediaLogger.isDebugging());

            libraryLoaded = true;
        }

        if (!engineInitialized) {
            if (!NeuPlayer.init())
                return false;

            NeuPlayer.setLicense(loadLicense(applicationContext));
            NeuPlayer.initHttps(R.raw.cacert);
            engineInitialized = true;
        }
        return true;
    }

    /**
     * Looks first for a non-blank string resource, then for a non-blank raw resource, trimming
     * each; if neither yields text it falls back to a value chosen by the package name prefix.
     */
    private static String loadLicense(final Context applicationContext) {
        boolean loaded;
        final String packageName = applicationContext.getPackageName();
        final Resources resources = applicationContext.getResources();
        // First check if the license string resource exists in current build
        String license = null;
        int licenseResId = resources.getIdentifier("nlmediaplayer_m_license", "string", packageName);
        if (licenseResId != 0) {
            license = resources.getString(licenseResId);
            if (license != null) {
                license = license.trim(); // Remove empty lines at both ends
                loaded = license.length() != 0;
                if (loaded)
                    return license;
            }
        }

        licenseResId = resources.getIdentifier("m_license", "raw", packageName);
        if (licenseResId != 0) {
            license = NetworkUtils.readStream(resources.openRawResource(licenseResId));
            if (license != null) {
                license = license.trim(); // Remove linebreaks and empty lines at both ends
                loaded = license.length() != 0;
                if (loaded)
                    return license;
            }
        }

        // Still not found the license content, use the built-in license for the vendor's own applications
        return packageName.startsWith("com.garlavo.") ? "YOUR_LICENSE_KEY" : "";
    }

    /**
     * Skipped until both the library and the engine are ready, so a clean reset before any player
     * was made does not touch native code.
     */
    public static synchronized void releaseCookies(int instanceId) {
        if (libraryLoaded && engineInitialized)
            NeuPlayer.releaseCookieManager(instanceId);
    }

    private boolean hasActivePlayer() {
        if (this.player != null) {
            switch (this.playerState) {
            case MEDIA_STATE_INITIAL:
            case MEDIA_STATE_OPENING:
            case MEDIA_STATE_ERROR:
                return false;
            default:
                return true;
            }
        }
        return false;
    }

    /**
     * A pending seek wins. Otherwise there is no position when no player is active, the media is
     * live or playback completed, so a restart after completion begins without a seek.
     */
    private Long getSeekPosition() {
        return pendingSeek != null ? pendingSeek
                : (!hasActivePlayer() || isLive() || this.playerState == MEDIA_STATE_COMPLETED
                ? null : player.getCurrentPosition());
    }

    /**
     * One buffer is reused for all log and error text and cleared on each call, so its result is
     * only valid until the next call.
     */
    private StringBuffer obtainStringBuffer() {
        StringBuffer buffer = this.sharedStringBuffer;
        if (buffer == null) {
            this.sharedStringBuffer = buffer = new StringBuffer();
        } else {
            buffer.setLength(0);
        }
        return buffer;
    }

    /**
     * Starts the timer only when there are listeners and an active player; state changes call this
     * so updates begin once a player is prepared or resumed.
     */
    private void updatePositionListeners() {
        if (hasPositionListeners()) {
            this.positionTimer.start();
        }
    }

    private boolean hasPositionListeners() {
        return this.positionListeners.size() > 0 && hasActivePlayer();
    }

    @Override
    public void setOnPreparedListener(PreparedListener listener) {
        this.preparedListener = listener;
    }

    @Override
    public void setOnID3DataStreamUpdateListener(ID3DataListener listener) {
        this.id3Listener = listener;
    }

    @Override
    public void setOnCuePointEventListener(CuePointListener listener) {
        this.cuePointListener = listener;
    }

    @Override
    public void setOnCodecInformationReadyListener(CodecInformationListener listener) {
        this.codecInfoListener = listener;
    }

    @Override
    public void setOnCompletionListener(CompletionListener listener) {
        this.completionListener = listener;
    }

    @Override
    public void setOnErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    @Override
    public void setOnRequestRestartListener(RequestRestartListener listener) {
        this.restartListener = listener;
    }

    @Override
    public void setOnFullScreenChangedListener(FullScreenChangedListener listener) {
        this.fullScreenListener = listener;
    }

    @Override
    public void setOnAdStitcherUpdateListener(AdStitcherUpdateListener listener) {
        this.adStitcherListener = listener;
    }

    /**
     * Uses the default 500 ms interval.
     */
    public void addPositionListener(PositionUpdateListener listener) throws NullPointerException, IllegalArgumentException {
        addOnPositionUpdateListener(listener, POSITION_UPDATE_INTERVAL);
    }

    @Override
    public void addOnPositionUpdateListener(
            PositionUpdateListener listener, long interval) throws NullPointerException, IllegalArgumentException {
        if (listener == null)
            throw new NullPointerException("Listener must NOT be null.");
        if (interval <= 0)
            throw new IllegalArgumentException("Interval must greater than 0.");
        // The holder's equality is based on the listener alone, so adding a listener that is
        // already present keeps the first interval and ignores the new one.
        positionListeners.add(new PositionListenerHolder(listener, interval));
        updatePositionListeners();
    }

    /**
     * Matches by reference and removes the first holder found; nothing happens for null or an
     * unknown listener.
     */
    @Override
    public void removeOnPositionUpdateListener(PositionUpdateListener listener) {
        if (listener != null) {
            PositionListenerHolder removeWrapper = null;
            Set<PositionListenerHolder> positionListeners = this.positionListeners;
            for (PositionListenerHolder wrapper : positionListeners) {
                if (wrapper != null) {
                    if (wrapper.listener == listener) {
                        removeWrapper = wrapper;
                        break;
                    }
                }
            }
            if (removeWrapper != null) {
                positionListeners.remove(removeWrapper);
            }
        }
    }

    /**
     * Sets the connection to cast the media data to remote device. Set NULL to play local DataSource.
     */
    public void setConnection(Connection connection) {
        // Moves the change listener from the old connection to the new one. Binding does not
        // restart playback by itself; that happens only when the connection reports a change.
        if (this.connection != connection) {
            if (this.connection != null)
                this.connection.removeListener(this.connectionListener);
            if (connection != null)
                connection.addListener(this.connectionListener);
            this.connection = connection;
        }
    }

    /**
     * Returns true if current media is being playing on remote device, namely, bound connection is
     * enabled; false otherwise.
     */
    public boolean isConnectionEnabled() {
        return isEnabled(this.connection);
    }

    public Connection getConnection() {
        return connection;
    }

    private static boolean isEnabled(Connection connection) {
        return connection != null && connection.isEnabled();
    }

    /**
     * Tests a bit mask against the player's extension flags: flags 0b0110 with flag 0b0010 returns
     * true, and with no player it returns false.
     */
    public boolean hasExtendFlag(int flag) {
        return this.player != null && (this.player.getExtendFlags() & flag) != 0;
    }

    public void setPlayMode(int flags) {
        autoStartFlags = flags;
    }

    public boolean isAdCompleted() {
        return this.adCompleted;
    }

    public MediaPlaylist getAdvertisement() {
        return this.advertisement;
    }

    /**
     * The old playlist is ended through destroyAd and given a new id through randomId before the
     * new one gets the ad listener.
     */
    public void setAdvertisement(MediaPlaylist advertisement) {
        final MediaPlaylist lastAdvertisement = this.advertisement;
        if (advertisement != lastAdvertisement) {
            this.advertisement = advertisement;

            if (lastAdvertisement != null) {
                destroyAd(lastAdvertisement);
                lastAdvertisement.randomId();
            }
            if (advertisement != null) {
                advertisement.onAdEvent(this.adListener);
            }
        }
    }

    /**
     * Play advertisement if one is set.
     *
     * @param runnable The action to perform after ad stopped, or at once if no ad is shown.
     * @return True if an ad is active after loading, false otherwise.
     */
    public boolean runAfterAd(Runnable runnable) {
        // Loads the ad with no request. When it becomes active, the runnable is kept and run by
        // onAdEnd once the ad stops; otherwise it runs at once and any earlier pending runnable is
        // dropped.
        boolean show = false;
        final MediaPlaylist advertisement = this.advertisement;
        if (advertisement != null) {
            advertisement.load((DataSource) null);
            if (this.adActive)
                show = true;
        }
        if (!show) {
            this.pendingRunnable = null;
            if (runnable != null)
                runnable.run();
        } else {
            this.pendingRunnable = runnable;
        }
        return show;
    }

    public void pauseAdvertisement() {
        if (this.adActive && this.advertisement != null)
            this.advertisement.submitAdRequest();
    }

    public void resumeAdvertisement() {
        if (this.adActive && this.advertisement != null)
            this.advertisement.onInvalidParams();
    }

    public boolean hasPlayableSource() {
        return getThumbnails() != null && mediaRequest != null &&
                !TextUtils.isEmpty(NetworkUtils.buildBaseUrl(mediaRequest.getUri()));
    }

    /**
     * A disabled request never shows ads. Over a remote connection, ads depend only on
     * stitchingAllowed; locally they show on a fresh start, or while this request's ad has not
     * completed.
     */
    private boolean shouldShowAd(boolean resetState) {
        final DataSource request = this.mediaRequest;
        return (request == null || request.isEnabled()) &&
                (isConnectionEnabled() ? this.stitchingAllowed
                        : (resetState || !this.adCompleted));
    }

    /**
     * Ending an ad always clears adState, even when the flag was already false; the return value
     * tells whether adActive actually changed.
     */
    private boolean setAdActive(boolean active) {
        if (!active)
            adState = 0;

        boolean changed = this.adActive != active;
        if (changed) {
            this.adActive = active;
            updateEnabled();
        }
        return changed;
    }

    /**
     * The detach callback and the pending runnable run only on a real active-to-inactive change,
     * and the runnable is cleared either way so it runs at most once.
     */
    private void onAdEnd(MediaPlaylist ad) {
        if (setAdActive(false)) {
            if (this.managerListener != null)
                this.managerListener.onPlaylistDetached(ad);
            final Runnable runnable = this.pendingRunnable;
            if (runnable != null)
                runnable.run();
        }
        this.pendingRunnable = null;
    }

    /**
     * Ends the ad first, then calls playPrerolls while inAdCallback is true, so the adListener
     * ignores a stop caused by this call.
     */
    private void destroyAd(MediaPlaylist ad) {
        onAdEnd(ad);
        this.inAdCallback = true;
        try {
            ad.playPrerolls();
        } finally {
            this.inAdCallback = false;
        }
    }

    /**
     * The current tracker is destroyed with the old factory before the new factory is stored; a
     * new tracker is created at the next fresh open.
     */
    public void setAnalytics(TrackerFactory factory) {
        destroyTracker();
        this.analytics = factory;
    }

    /**
     * trackerCreated records that the tracker came from this factory, so destroyTracker hands it
     * back only in that case.
     */
    private void createTracker() {
        final TrackerFactory factory = this.analytics;
        if (factory != null) {
            this.trackerCreated = true;
            this.tracker = factory.createTracker(this);
        }
    }

    private void destroyTracker() {
        final TrackerFactory factory = this.analytics;
        if (factory != null && this.trackerCreated) {
            factory.destroyTracker(this.tracker);
        }
        this.trackerCreated = false;
        this.tracker = null;
    }

    /**
     * Analytics are paused while playback runs remotely, even when a tracker exists.
     */
    private boolean isTrackerActive() {
        return this.tracker != null && !isConnectionEnabled();
    }

    public List<IdThumbnail> getThumbnails() {
        return thumbnails;
    }

    /**
     * Passing null detaches every callback; resetPlayer does this before dropping a player.
     */
    private static void registerListeners(NeuPlayer player, PlayerEventListener listener) {
        player.setOnPreparedListener(listener);
        player.setOnBitrateChangedListener(listener);
        player.setOnClosedCaptionDetectedListener(listener);
        player.setOnCodecInformationListener(listener);
        player.setOnID3DataStreamListener(listener);
        player.setOnSeekCompletedListener(listener);
        player.setOnSeekRangeChangedListener(listener);
        player.setOnVideoSizeChangedListener(listener);
        player.setOnBufferTimeListener(listener);
        player.setOnCompletionListener(listener);
        player.setOnErrorListener(listener);
        player.setOnADClickListener(listener);
    }

    /**
     * Receives every callback from the current NeuPlayer and turns it into manager state changes,
     * listener calls and tracker events. The same instance is shared by all players the manager
     * creates.
     */
    private class PlayerEventListener implements NeuPlayer.OnPreparedListener, NeuPlayer.OnBitrateChangedListener,
            NeuPlayer.OnClosedCaptionDetectedListener, NeuPlayer.OnID3DataStreamListener,
            NeuPlayer.OnCodecInformationListener, NeuPlayer.OnSeekCompletedListener,
            NeuPlayer.OnSeekRangeChangedListener, NeuPlayer.OnVideoSizeChangedListener,
            NeuPlayer.OnBufferTimeListener, NeuPlayer.OnCompletionListener, NeuPlayer.OnErrorListener,
            NeuPlayer.OnADClickListener {
        @Override
        public void onPrepared(NeuPlayer player) {
            // delay stays -1 if preparation was not timed, for example when openStartTime was
            // cleared by a reset.
            long delay = -1;
            final Long startTime = openStartTime;
            if (startTime != null) {
                delay = SystemClock.uptimeMillis() - startTime;
            }
            if (MediaLogger.isLoggingEnabled()) {
                final StringBuffer stringBuffer = obtainStringBuffer();
                stringBuffer.append("Media prepared in ");
                stringBuffer.append(delay);
                stringBuffer.append(" milliseconds.");
                MediaLogger.info("MediaPlayerManager", stringBuffer);
            }

            // firstPrepared holds the value before this call, so shouldShowAd gets true only on
            // the first prepare since the last clean reset.
            boolean firstPrepared = hasPrepared;
            hasPrepared = true;

            updateBitrates(player);
            updateAudioStreams(player);
            updateSubtitleStreams(player);
            updateThumbnails(player);

            // Prepared-time ads need bit 2 of autoStartFlags and no remote stitching. When the ad
            // becomes active, the delay is saved and notifyPrepared waits for
            // adListener.onStopped.
            if ((autoStartFlags & 2) != 0 &&
                    (!isConnectionEnabled() || !stitchingAllowed) &&
                    shouldShowAd(!firstPrepared)) {
                final MediaPlaylist advertisement = MediaPlayerManager.this.advertisement;
                if (advertisement != null) {
                    final long durationMills = player.isLive() ? -1
                            : player.getDuration();
                    advertisement.loadAtPosition(mediaRequest, durationMills);
                    if (adActive) {
                        prepareDelay = delay;
                        adState = 2;
                        return; // Ignore prepared, wait until ad was stopped
                    }
                }
            }

            notifyPrepared(player, delay);
        }

        /**
         * For the software decoder, entries above softBandwidth in bps are dropped: softBandwidth
         * 1500 keeps 1,200,000 and drops 2,000,000. A softBandwidth of -1 becomes -1000, fails the
         * check, and no filtering happens. An empty result is stored as null.
         */
        private void updateBitrates(NeuPlayer player) {
            List<IdBitrate> bitrates = player.getBitrates();
            if (bitrates != null && !bitrates.isEmpty()) {
                if (MediaPlayerManager.this.decoder == 3) {
                    final DecoderSettings strategy = getStrategy();
                    final int softBandwidth = strategy.softBandwidth * 1000;
                    if (softBandwidth > -1) {
                        List<IdBitrate> filtered = null;
                        for (IdBitrate bitrate : bitrates) {
                            if (bitrate != null && bitrate.bitrate <= softBandwidth) {
                                if (filtered == null)
                                    filtered = new ArrayList<>();
                                filtered.add(bitrate);
                            }
                        }
                        bitrates = filtered;
                    }
                }
                if (bitrates != null && !bitrates.isEmpty()) {
                    Collections.sort(bitrates, bitrateComparator);
                    // The sorted list is wrapped, so getBitrates callers cannot change it.
                    bitrates = Collections.unmodifiableList(bitrates); // Make all APIs return an unmodifiable collection
                } else
                    bitrates = null;
            } else
                bitrates = null;
            MediaPlayerManager.this.bitrates = bitrates;
        }

        private void updateAudioStreams(NeuPlayer player) {
            List<IdLanguage> audioTracks = player.getAudioStreams();
            if (audioTracks != null && !audioTracks.isEmpty()) {
                audioTracks = Collections.unmodifiableList(audioTracks);
            } else {
                audioTracks = null;
            }
            MediaPlayerManager.this.audioTracks = audioTracks;
        }

        /**
         * Empty lists are stored as null so the getters and notifyPrepared treat them as absent.
         * When tracks exist and the player reports a current subtitle stream of 0 or more, stream
         * -1 is requested.
         */
        private void updateSubtitleStreams(NeuPlayer player) {
            List<IdLanguage> subtitleTracks = player.getSubtitleStreams();
            if (subtitleTracks != null && !subtitleTracks.isEmpty()) {
                subtitleTracks = Collections.unmodifiableList(subtitleTracks);
            } else {
                subtitleTracks = null;
            }
            MediaPlayerManager.this.subtitleTracks = subtitleTracks;
            if (MediaPlayerManager.this.subtitleTracks != null) {
                final int firstSubtitleStreamID = player.getSubtitleStreamId();
                if (firstSubtitleStreamID >= 0) {
                    player.switchSubtitleStream(-1);
                }
            }
        }

        private void updateThumbnails(NeuPlayer player) {
            List<IdThumbnail> thumbnails = player.getThumbnailStreams();
            if (thumbnails != null && !thumbnails.isEmpty()) {
                thumbnails = Collections.unmodifiableList(thumbnails);
            } else {
                thumbnails = null;
            }
            MediaPlayerManager.this.thumbnails = thumbnails;
        }

        @Override
        public void onBitrateChanged(NeuPlayer player, int bitrateId) {
            if (managerListener != null) {
                managerListener.onBitrateIdChanged(bitrateId);
            }
            if (isTrackerActive()) {
                tracker.trackBitrateChanged(bitrateId);
            }
        }

        @Override
        public void onClosedCaptionDetected(NeuPlayer player, int channel, boolean isOtherBitrate) {
            // Dummy method, do nothing
        }

        /**
         * Only the first positive detection counts. Before the player is active the channel is not
         * sent here, because notifyPrepared sends it when hasClosedCaption is set.
         */
        @Override
        public void onClosedCaptionDetected(NeuPlayer player, boolean has) {
            if (has && !hasClosedCaption) {
                hasClosedCaption = true;
                if (hasActivePlayer()) {
                    notifyClosedCaptionChannel();
                }
            }
        }

        @Override
        public void onID3DataStream(NeuPlayer player, long dts, long sequence, byte[] bytes, int length) {
            if (id3Listener != null)
                id3Listener.onID3Data(dts, sequence, bytes, length);

            parseId3Data(bytes, length);
        }

        /**
         * Parses the ID3 data as a plist and reports the cue type of its ad list to the cue point listener.
         */
        private void parseId3Data(byte[] id3Data, int length) {
            if (id3Data == null || id3Data.length == 0
                    || cuePointListener == null)
                return;

            try {
                String id3Content = new String(id3Data, 0, length, "UTF-8");
                id3Content = PListUtil.filterPListData(id3Content);
                if (TextUtils.isEmpty(id3Content))
                    return; // no plist content, ignored

                final PListData pListData = PListUtil.parse(id3Content);
                if (pListData == null || pListData.getpList() == null)
                    return; // failed getting pListData

                final Dict root = (Dict) pListData.getpList().getRootElement();
                final Map<String, PListObject> rootMap = root.getConfigMap();
                if (rootMap == null || rootMap.isEmpty()
                        || !rootMap.containsKey("ad-list"))
                    return; // no ad list

                final Array adList = (Array) rootMap.get("ad-list");
                if (adList == null || adList.isEmpty())
                    return; // empty array

                for (PListObject object : adList) {
                    final Dict adItem = (Dict) object;
                    final Map<String, PListObject> itemMap = adItem.getConfigMap();
                    final PListObject cueTypeObject = itemMap.get("cueType");
                    if (cueTypeObject != null) {
                        final String cueType = ((com.longevitysoft.android.xml.plist.domain.String) cueTypeObject)
                                .getValue();
                        if (!TextUtils.isEmpty(cueType)) {
                            if (TextUtils.equals(cueType, "PreStart")) {
                                cuePointListener.onCuePointStart();
                                break;
                            } else if (TextUtils.equals(cueType, "PostStop")) {
                                cuePointListener.onCuePointEnd();
                                break;
                            }
                        }
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCodecInformationReady(NeuPlayer player) {
            final Map<String, String> informations = player.getInformations();
            if (codecInfoListener != null)
                codecInfoListener.onCodecInformationReady(informations);
            if (isTrackerActive()) {
                tracker.trackCodecInformationReady(informations);
            }
        }

        /**
         * A seek started by goLive after a live ad completes the held-back prepare step; every
         * other seek completion is reported as onStopped to the manager listener and tracked.
         */
        @Override
        public void onSeekCompleted(NeuPlayer player) {
            final boolean advertisementWaitingLiveSeekCompetition = waitingLiveSeekForAd;
            waitingLiveSeekForAd = false;
            if (advertisementWaitingLiveSeekCompetition) {
                final Long delay = prepareDelay;
                notifyPrepared(player, delay != null ? delay : -1);
            } else {
                if (managerListener != null)
                    managerListener.onStopped();
                if (isTrackerActive())
                    tracker.trackSeekCompleted();
            }
        }

        @Override
        public void onSeekRangeChanged(NeuPlayer player, DataType.SeekRange seekRange) {
            if (managerListener != null)
                managerListener.onSeekRangeChanged(seekRange);
        }

        @Override
        public void onVideoSizeChanged(NeuPlayer player, int width, int height) {
            if (MediaLogger.isLoggingEnabled()) {
                final StringBuffer stringBuffer = obtainStringBuffer();
                stringBuffer.append("Video size changed: ");
                stringBuffer.append(width);
                stringBuffer.append(" * ");
                stringBuffer.append(height);
                MediaLogger.debug("MediaPlayerManager", stringBuffer);
            }
            if (width != 0 && height != 0 && managerListener != null)
                managerListener.onVideoSizeChanged(width, height);
        }

        @Override
        public void onBufferStart(NeuPlayer player) {
            if (MediaLogger.isLoggingEnabled())
                MediaLogger.info("MediaPlayerManager", "Start buffering....");
            if (managerListener != null)
                managerListener.onBufferingChanged(true);
            if (isTrackerActive())
                tracker.trackBufferStart();
        }

        @Override
        public void onBufferFinish(NeuPlayer player, long duration) {
            if (MediaLogger.isLoggingEnabled())
                MediaLogger.info("MediaPlayerManager", "Stop buffering....");
            if (managerListener != null) {
                managerListener.onBufferingChanged(false);
                managerListener.onBufferingComplete(duration);
            }
            if (isTrackerActive())
                tracker.trackBufferComplete(duration);
        }

        /**
         * Both states become COMPLETED, so getSeekPosition returns null and the connection
         * listener does not restart when the remote link turns off.
         */
        @Override
        public void onCompletion(NeuPlayer player) {
            player.stop();
            playerState = MEDIA_STATE_COMPLETED;
            state = MEDIA_STATE_COMPLETED;
            updatePositionListeners();
            if (isTrackerActive())
                tracker.trackCompletion();
            if (completionListener != null)
                completionListener.onCompletion();
        }

        @Override
        public void onError(NeuPlayer player, int what, int extra, String message) {
            // The message may be a JSON object carrying an "httpCode" value
            notifyError(new MediaError(what, extra, parseHttpCode(message), message), true);
        }

        /**
         * Reads "httpCode" from a JSON message: {"httpCode":"404"} gives 404. A missing key,
         * non-JSON text or a non-numeric value gives -1.
         */
        private int parseHttpCode(String protocol) {
            int httpCode = -1;
            if (!TextUtils.isEmpty(protocol)) {
                try {
                    final JSONObject object = new JSONObject(protocol);
                    protocol = object.optString("httpCode");
                    if (!TextUtils.isEmpty(protocol))
                        httpCode = Integer.parseInt(protocol);
                } catch (JSONException | NumberFormatException e) {
                    // Ignored
                }
            }
            return httpCode;
        }

        @Override
        public boolean onWarning(NeuPlayer player, String message) {
            notifyWarning(message);
            return true;
        }

        /**
         * Logs the counts and description only when logging is on; the result is false in every
         * case.
         */
        @Override
        public boolean onDownloadError(NeuPlayer player, DownloadError errorInfo) {
            if (errorInfo != null && MediaLogger.isLoggingEnabled()) {
                final StringBuffer stringBuffer = obtainStringBuffer();
                stringBuffer.append("Download Error:");
                stringBuffer.append("\n    ");
                stringBuffer.append("m3u8 count: ").append(errorInfo.m3u8Count);
                stringBuffer.append("\n    ");
                stringBuffer.append("ts count: ").append(errorInfo.tsCount);
                stringBuffer.append("\n    ");
                stringBuffer.append("key count: ").append(errorInfo.keyCount);
                stringBuffer.append("\n    ");
                stringBuffer.append("description: ").append(errorInfo.description);
                MediaLogger.error("MediaPlayerManager", stringBuffer);
            }
            return false;
        }

        /**
         * Click events from a stitched ad are passed on as AdInfo, and the end of the click goes
         * on as a reset.
         */
        @Override
        public void onADClickStart(String uri, String trackUri) {
            if (adStitcherListener != null)
                adStitcherListener.onAdStitcherUpdate(AdInfo.AdInfoFactory.create(uri, trackUri));
        }

        @Override
        public void onADClickEnd() {
            if (adStitcherListener != null)
                adStitcherListener.onAdStitcherReset();
        }

    }

    /**
     * Pairs a position listener with its interval. Equality and hash use the listener only, so the
     * set keeps at most one holder per listener.
     */
    private static final class PositionListenerHolder {
        final long interval;
        final PositionUpdateListener listener;

        PositionListenerHolder(PositionUpdateListener listener, long interval) {
            this.interval = interval;
            this.listener = listener;
        }

        @Override
        public int hashCode() {
            return listener.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            PositionUpdateListener other = null;
            if (o instanceof PositionListenerHolder) {
                other = ((PositionListenerHolder) o).listener;
            } else if (o instanceof PositionUpdateListener) {
                other = (PositionUpdateListener) o;
            }
            return other != null && listener.equals(other);
        }
    }

    /**
     * Adapts a remote Connection.PlayerEngine to the AbstractPlayer interface so a NeuPlayer can
     * wrap it. Engine callbacks are forwarded to whatever listeners NeuPlayer installs, and
     * playback commands are sent to the engine.
     */
    private class ControlPlayerAdapter implements AbstractPlayer {
        private final Connection.PlayerEngine control;
        private OnPreparedListener preparedListener;
        private OnVideoSizeChangedListener videoSizeListener;
        private OnCompletionListener completionListener;
        private OnBufferingUpdateListener bufferingUpdateListener;
        private OnBufferingStatusListener bufferingStatusListener;
        private OnClosedCaptionDetectedListener closedCaptionListener;
        private OnSeekCompletedListener seekCompletedListener;
        private OnErrorListener errorListener;
        private final Connection.PlayerEngine.PlayerEngineListener controlEventListener
                = new Connection.PlayerEngine.PlayerEngineListener() {
            @Override
            public void onPrepared(Connection.PlayerEngine control) {
                if (preparedListener != null)
                    preparedListener.onPrepared(ControlPlayerAdapter.this);
            }

            @Override
            public void onVideoSizeChanged(Connection.PlayerEngine control, int width, int height) {
                if (videoSizeListener != null)
                    videoSizeListener.onVideoSizeChanged(ControlPlayerAdapter.this, width, height);
            }

            @Override
            public void onCompletion(Connection.PlayerEngine control) {
                if (completionListener != null)
                    completionListener.onCompletion(ControlPlayerAdapter.this);
            }

            @Override
            public void onBufferingChanged(Connection.PlayerEngine control, boolean buffering) {
                if (bufferingStatusListener != null)
                    bufferingStatusListener.onBufferingStatus(ControlPlayerAdapter.this, buffering);
            }

            @Override
            public void onSeekCompleted(Connection.PlayerEngine control) {
                if (seekCompletedListener != null)
                    seekCompletedListener.onSeekCompleted(ControlPlayerAdapter.this);
            }

            @Override
            public void onError(Connection.PlayerEngine control, int what, int extra, String message) {
                if (errorListener != null)
                    errorListener.onError(ControlPlayerAdapter.this, what, extra, message);
            }

            @Override
            public void onClosedCaptionChanged(Connection.PlayerEngine control, boolean hasClosedCaption) {
                if (closedCaptionListener != null)
                    closedCaptionListener.onClosedCaptionDetected(ControlPlayerAdapter.this,
                            hasClosedCaption);
            }

            // Brings the manager in line with a remote player that started, paused or resumed on
            // its own. A paused engine makes a playing manager paused, and a prepared engine makes
            // a paused manager play, with perform false so no command goes back to the engine.
            @Override
            public void onStarted(Connection.PlayerEngine control) {
                final NeuPlayer player = MediaPlayerManager.this.player;
                if (player != null && !player.isStopped()) {
                    final int playerState = MediaPlayerManager.this.playerState;
                    switch (playerState) {
                    // When the engine is paused but playback is blocked, the requested state still
                    // becomes STOPPED and control falls through to onReady.
                    case MEDIA_STATE_PLAYING:
                        if (control.isPaused()) {
                            MediaPlayerManager.this.state = MEDIA_STATE_STOPPED;
                            if (playbackEnabled) {
                                pausePlayer(player, true, false);
                                return;
                            }
                        }
                        break;
                    // When playback is blocked, the requested state still becomes PLAYING, so
                    // updateEnabled resumes later.
                    case MEDIA_STATE_STOPPED:
                        if (control.isPrepared()) {
                            state = MEDIA_STATE_PLAYING;
                            if (playbackEnabled) {
                                resumePlayer(player, true, false);
                                return;
                            }
                        }
                        break;
                    }
                }

                if (MediaPlayerManager.this.managerListener != null)
                    MediaPlayerManager.this.managerListener.onReady();
            }
        };

        ControlPlayerAdapter(Connection.PlayerEngine control) {
            this.control = control;
            control.setListener(this.controlEventListener);
        }

        @Override
        public void prepareAsync() {
            this.control.prepare();
        }

        @Override
        public void start() {
            this.control.start();
        }

        @Override
        public void pause() {
            this.control.pause2();
        }

        @Override
        public void stop() {
            this.control.stop2();
        }

        @Override
        public void release() {
            this.control.release();
        }

        @Override
        public void seekTo(long msec) {
            this.control.seek2(msec);
        }

        @Override
        public void setDisplay(SurfaceHolder holder) {
            // Dummy method, do nothing
        }

        @Override
        public void setVolume(float leftVolume, float rightVolume) {
            this.control.setVolume(leftVolume, rightVolume);
        }

        @Override
        public int getVideoWidth() {
            return this.control.getVideoWidth();
        }

        @Override
        public int getVideoHeight() {
            return this.control.getVideoHeight();
        }

        @Override
        public long getDuration() {
            return this.control.getDuration();
        }

        @Override
        public long getCurrentPosition() {
            return this.control.getPosition();
        }

        @Override
        public boolean isLive() {
            return this.control.isLive();
        }

        @Override
        public boolean isPlaying() {
            return this.control.isPlaying();
        }

        @Override
        public boolean isPaused() {
            return this.control.isPaused();
        }

        /**
         * The remote player counts as stopped whenever the engine is not prepared.
         */
        @Override
        public boolean isStopped() {
            return !this.control.isPrepared();
        }

        @Override
        public boolean isBuffering() {
            return this.control.isBuffering();
        }

        @Override
        public boolean canSeek() {
            return this.control.isSeekable();
        }

        @Override
        public boolean canPreSeek() {
            return this.control.isSeekable();
        }

        @Override
        public int getExtendFlags() {
            return this.control.getSubtitleTrack();
        }

        @Override
        public void setOnPreparedListener(OnPreparedListener listener) {
            this.preparedListener = listener;
        }

        @Override
        public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
            this.videoSizeListener = listener;
        }

        @Override
        public void setOnCompletionListener(OnCompletionListener listener) {
            this.completionListener = listener;
        }

        @Override
        public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
            this.bufferingUpdateListener = listener;
        }

        @Override
        public void setOnBufferingStatusListener(OnBufferingStatusListener listener) {
            this.bufferingStatusListener = listener;
        }

        @Override
        public void setOnClosedCaptionDetectedListener(OnClosedCaptionDetectedListener listener) {
            this.closedCaptionListener = listener;
        }

        @Override
        public void setOnSeekCompletedListener(OnSeekCompletedListener listener) {
            this.seekCompletedListener = listener;
        }

        @Override
        public void setOnErrorListener(OnErrorListener listener) {
            this.errorListener = listener;
        }
    }

    /**
     * License handler used when a request supplies a DRM URI and a fallback URI. Provisioning and
     * key requests are sent by HTTP POST, and a failed request is reported as a player error on
     * the main thread.
     */
    @TargetApi(18)
    private class DrmLicenseCallback implements MediaDrmCallback {
        private String drmToken;
        private String licenseServer;
        /**
         * Bound to the main looper, so notifyError runs on the main thread whatever thread the DRM
         * request used.
         */
        private Handler handler = new Handler(Looper.getMainLooper());

        public DrmLicenseCallback(String licenseServer, String drmToken) {
            this.licenseServer = licenseServer;
            this.drmToken = drmToken;
        }

        @Override
        public byte[] executeProvisionRequest(
                UUID uuid, MediaDrm.ProvisionRequest request) throws IOException {
            // The provisioning URL is the default URL plus a signedRequest parameter built from
            // the request data decoded with the platform charset; nothing is sent in the body.
            final String url = request.getDefaultUrl() + "&signedRequest="
                    + new String(request.getData());
            final StringBuilder err = new StringBuilder();
            final byte[] licData = Util.executePost(url, null, null, err);
            if (licData == null) {
                reportLicenseError(9, ERR_PREPARE, err);
            }
            return licData;
        }

        @Override
        public byte[] executeKeyRequest(UUID uuid, MediaDrm.KeyRequest keyRequest) throws IOException {
            // The same token is sent as both Authorization and CustomData, and the key request
            // bytes form the body.
            final HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            headers.put("Authorization", drmToken);
            headers.put("CustomData", drmToken);
            final StringBuilder err = new StringBuilder();
            final byte[] licData = Util.executePost(licenseServer, keyRequest.getData(),
                    headers, err);
            if (licData == null) {
                reportLicenseError(9, ERR_REQUEST_LICENSE, err);
            }
            return licData;
        }

        private void reportLicenseError(final int type, final int code, StringBuilder err) {
            // Makes sure the error message was copied before the builder is cleared.
            final String errorMsg = extractErrorMessage(err);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyError(new MediaError(type, code, errorMsg), true);
                }
            });
            // The builder is cleared after its text has been copied for the posted error.
            err.setLength(0);
        }

        private String extractErrorMessage(StringBuilder err) {
            String errorMsg = err.toString();
            if (TextUtils.isEmpty(errorMsg)) {
                errorMsg = "Request DRM License Error";
            }
            return errorMsg;
        }
    }

}
