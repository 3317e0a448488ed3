/*
 * Hosts video playback in a FrameLayout: a surface layer, a closed-caption layer, a subtitle
 * layer, and optional controller, advertisement playlist and advertisement controller views, while
 * almost every playback call is forwarded to a MediaPlayerManager built in init. Events from the
 * manager arrive through mediaEventListener, which swaps the SurfaceView when a decoder is chosen,
 * feeds video sizes and ad start/stop into the shared VideoMeasurer, and shows or hides the ad
 * views; surfaceCallback then hands the new surface holder back to the manager. Screen state,
 * foreground connection state, background-playback support and the caller's mediaEnabled flag are
 * combined in updatePlaybackState to enable or disable the manager. A rotation observer runs only
 * while the view is attached and shown, and drives full-screen switching, aspect mode and
 * horizontal panning of an oversized surface.
 */
package com.garlavo.media.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garlavo.media.control.assist.FullScreenController;
import com.garlavo.media.control.assist.ScreenOrientationManager;
import com.garlavo.media.control.assist.ScreenStateManager;
import com.garlavo.media.control.compat.SurfaceHolderCompat;
import com.garlavo.media.core.DataType;
import com.garlavo.media.core.NeuPlayer;
import com.garlavo.media.core.SubtitleRenderView;
import com.garlavo.media.core.drm.MediaDrmCallback;

import java.lang.ref.WeakReference;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VideoView extends FrameLayout implements MediaPlayer {
    private static final String LOGTAG = "VideoView";

    /**
     * Registered in onAttachedToWindow and unregistered in onDetachedFromWindow; each screen
     * change is stored and immediately recombined into the manager's enabled state.
     */
    private final ScreenStateManager.ScreenStateReceiver screenStateReceiver = new ScreenStateManager.ScreenStateReceiver() {
        @Override
        public void onScreenStateChanged(boolean screenOn) {
            VideoView.this.screenOn = screenOn;
            updatePlaybackState();
        }
    };

    /**
     * One instance is handed to both the surface view and the caption drawer, so both layers size
     * themselves from the same video size, aspect mode, full-screen and ad-started flags.
     */
    private VideoMeasurer videoMeasurer;
    private MediaPlayerManager mediaManager;
    /**
     * Caller's master switch; while false, updatePlaybackState disables the manager whatever the
     * screen or foreground state is.
     */
    private boolean mediaEnabled = true;
    private boolean screenOn;
    /**
     * This flag and surfaceRequestFocus are read only in createSurfaceView, so changing them
     * affects the next surface created by a decoder switch, not the current one.
     */
    private boolean surfaceSecure = true;
    private boolean surfaceRequestFocus = true;

    /**
     * LinkedHashSet dispatches callbacks in registration order and silently ignores a second
     * registration of the same callback.
     */
    private final Set<FullScreenCallback> fullScreenCallbacks = new LinkedHashSet<FullScreenCallback>();
    private MediaPlayer.FullScreenChangedListener fullScreenListener;
    private VideoSurfaceView videoSurfaceView;
    /**
     * Read only when onDecoderSelected builds a new surface.
     */
    private boolean zOrderMediaOverlay;
    /**
     * Stored so surfaces created later by a decoder switch get the same scroll support as the
     * current one.
     */
    private boolean supportScrolling;

    private VideoClosedCaptionDrawer closedCaptionDrawer;
    private SubtitleRenderView subtitleView;

    private AdvertisementController advertisementController;
    private VideoController videoController;

    /**
     * Null means onRotationChanged follows the system auto-rotate setting; a non-null value
     * overrides it.
     */
    private Boolean fullScreenOnLandscape;
    private boolean horizontalScrollEnabled;
    private boolean fillScreen;

    /**
     * Built lazily on first request in getSubtitleCCConfigurator and then kept.
     */
    private CaptionSettings subtitleCCConfigurator;

    /**
     * attached gates the rotation observer; registered keeps the screen receiver from being
     * registered twice across repeated attach/detach cycles.
     */
    private boolean attached;
    private boolean registered;
    /**
     * Reused across surfaceChanged log messages; see getStringBuffer.
     */
    private StringBuffer stringBuffer;

    public VideoView(Context context) {
        super(context);
        init(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Holds the view only weakly so the orientation listener does not keep the view reachable; a
     * rotation arriving after the view has been collected is dropped.
     */
    private static class RotationObserver extends ScreenOrientationManager.OrientationListener {
        private final WeakReference<VideoView> viewRef;

        RotationObserver(VideoView view) {
            super(view.getContext());
            viewRef = new WeakReference<VideoView>(view);
        }

        @Override
        public void onRotation(int rotation) {
            VideoView view = viewRef.get();
            if (view != null) {
                view.onRotationChanged(rotation);
            }
        }
    }

    /**
     * ScreenStateManager.init must run before onAttachedToWindow calls getInstance. The caption
     * drawer goes in at index 0 and the subtitle view at index 1; surfaces created later are
     * inserted at index 0, so they always sit beneath both text layers.
     */
    private void init(Context context) {
        ScreenStateManager.init(context);
        videoMeasurer = new VideoMeasurer();
        mediaManager = MediaPlayerManager.createVideo(context);

        bindFullScreenListener(mediaManager, new FullScreenListener());
        mediaManager.setListener(mediaEventListener);

        // Without a background, or with a non-opaque one, the area around a letterboxed video is
        // forced to black.
        if (getBackground() == null || !isOpaque()) {
            setBackgroundColor(Color.BLACK);
        }

        closedCaptionDrawer = createClosedCaptionDrawer(context, 0);
        mediaManager.setClosedCaptionRender(closedCaptionDrawer.getRender());

        subtitleView = createSubtitleRenderView(context, 1);
        mediaManager.setSubtitleRender(subtitleView);
    }

    /**
     * True only in full screen, at ROTATION_90, with the controller in aspect mode 1; the
     * horizontal scroll listener pans the surface only when this holds.
     */
    private boolean isFullScreenAspectFit() {
        if (isFullScreen()) {
            if (rotation == Surface.ROTATION_90) {
                // aspect ratio mode 1 fills the window
                if (getVideoController().getAspectRatioMode() == 1) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Controller, playlist and ad-controller children (for example inflated from layout XML) are
     * diverted to their setters so they go through the same install path as programmatic calls; a
     * second child of any of these kinds throws IllegalStateException, and every other view is
     * added normally.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) throws IllegalStateException {
        if (child instanceof VideoController) {
            if (videoController != null) {
                throw new IllegalStateException("Controller is already set.");
            }

            setVideoController((VideoController) child);
        } else if (child instanceof MediaPlaylist) {
            MediaPlaylist advertisement = getAdvertisement();

            if (advertisement != null) {
                throw new IllegalStateException("Advertisement is already set.");
            }

            setAdvertisement((MediaPlaylist) child);
        } else if (child instanceof AdvertisementController) {
            if (advertisementController != null) {
                throw new IllegalStateException("AD Controller is already set.");
            }

            setAdvertisementController((AdvertisementController) child);
        } else {
            super.addView(child, index, params);
        }
    }

    /**
     * Returning true claims the whole gesture, so the remaining events of a touch sequence keep
     * arriving here even when the superclass did not handle the down event.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;

        getParent();

        // The current screen state is read before registering so the manager is enabled or
        // disabled at once instead of waiting for the next screen change.
        ScreenStateManager manager = ScreenStateManager.getInstance();
        screenOn = manager.isScreenOn(true);
        updatePlaybackState();

        if (!registered) {
            manager.register(screenStateReceiver);
            registered = true;
        }

        // Now that attached is true, the observer can start if the view is also shown.
        updateOrientationObserver();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cleared before updateOrientationObserver runs so the observer is stopped on detach.
        attached = false;
        super.onDetachedFromWindow();

        if (registered) {
            ScreenStateManager manager = ScreenStateManager.getInstance();
            manager.unregister(screenStateReceiver);
            registered = false;
        }

        updateOrientationObserver();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Visibility changes alter isShown, which decides whether the rotation observer runs.
        updateOrientationObserver();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        // Window focus is passed to the full-screen helper, which tracks it along with system UI
        // state.
        fullScreenHelper.onWindowFocusChanged(hasWindowFocus);
    }

    public void setConfigurator(MediaConfigurator configurator) {
        mediaManager.setConfigurator(configurator);
    }

    @Override
    public MediaConfigurator getConfigurator() {
        return mediaManager.getConfigurator();
    }

    public void setMediaStrategy(DecoderSettings strategy) {
        mediaManager.setStrategy(strategy);
    }

    public DecoderSettings getMediaStrategy() {
        return mediaManager.getStrategy();
    }

    public int getCurrentDecoder() {
        return mediaManager.getDecoder();
    }

    public NeuPlayer getRawPlayer() {
        return mediaManager.getPlayer();
    }

    public boolean isMediaReady() {
        return mediaManager.isPlaybackEnabled();
    }

    public void setMediaEnabled(boolean enabled) {
        mediaEnabled = enabled;
        // Re-evaluated immediately so disabling takes effect without waiting for another trigger.
        updatePlaybackState();
    }

    public void setRequestHeaders(Map<String, String> headers) {
        mediaManager.setHttpHeaders(headers);
    }

    public void setRequestTimeout(int connectionTimeout, int readTimeout, int readAllTimeout) {
        mediaManager.setHttpTimeouts(connectionTimeout, readTimeout, readAllTimeout);
    }

    public void setKeyRedirect(String from, String to) {
        mediaManager.setKeyRedirect(from, to);
    }

    public void setKeyRedirect(String from, byte[] to) {
        mediaManager.setKeyRedirect(from, to);
    }

    public void setMediaRequest(DataSource request) throws NullPointerException {
        mediaManager.open(request);
    }

    public void start() {
        // start maps to the manager's reload rather than play.
        mediaManager.reload();
    }

    public void pause() {
        mediaManager.pause();
    }

    public void play() {
        mediaManager.play();
    }

    @Override
    public void releaseMedia() {
        mediaManager.releaseMedia();
    }

    public void seekTo(long position) {
        mediaManager.seekTo(position);
    }

    public void resetPlayback() {
        // resetPlayback delegates to the manager's goLive.
        mediaManager.goLive();
    }

    public void setMuted(boolean mute) {
        mediaManager.setMute(mute);
    }

    public boolean isPlaying() {
        return mediaManager.isPlaying();
    }

    public boolean isMuted() {
        return mediaManager.isMute();
    }

    public boolean isBuffering() {
        return mediaManager.isBuffering();
    }

    public boolean isCompleted() {
        return mediaManager.isCompleted();
    }

    @Override
    public boolean isLive() {
        return mediaManager.isLive();
    }

    @Override
    public DataSource getMediaRequest() {
        return mediaManager.getMediaRequest();
    }

    public int getDataSourceType() {
        return mediaManager.getStreamType();
    }

    public int getSuggestedDataSourceType() {
        return mediaManager.getMediaType();
    }

    @Override
    public long getCurrentPosition() {
        return mediaManager.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mediaManager.getDuration();
    }

    public DataType.SeekRange getSeekRange() {
        return mediaManager.getSeekRange();
    }

    @Override
    public int getDropFrameCount() {
        return mediaManager.getDropFrameCount();
    }

    public long getBytesLoaded() {
        return mediaManager.getBytesLoaded();
    }

    public CdnLoadInfo[] getMultiCDNBytes() {
        return mediaManager.getMultiCDNBytesArray();
    }

    @Override
    public String getMultiCDNBytesString() {
        return mediaManager.getMultiCDNBytesString();
    }

    @Override
    public MediaError getLastError() {
        return mediaManager.getLastError();
    }

    @Override
    public Map<String, String> getCodecInformation() {
        return mediaManager.getCodecInformation();
    }

    @Deprecated
    public void setRestartConditions(int conditions) {
        mediaManager.setConditions(conditions);
    }

    public boolean hasMultipleBitrates() {
        return mediaManager.hasMultipleBitrates();
    }

    @Override
    public List<DataType.IdBitrate> getBitrates() {
        return mediaManager.getBitrates();
    }

    @Override
    public DataType.IdBitrate getCurrentBitrate() {
        return mediaManager.getCurrentBitrate();
    }

    public void setDefaultBandwidth(int bandwidthUnits) {
        // Alias of setDefaultBitrate; both pass the value to the manager's setBandwidth.
        setDefaultBitrate(bandwidthUnits);
    }

    public void setDefaultBitrate(int bitrateUnits) {
        mediaManager.setBandwidth(bitrateUnits);
    }

    @Override
    public int getBandwidth() {
        return mediaManager.getBandwidth();
    }

    public void setBandwidthRange(int lower, int upper) {
        mediaManager.setBandwidthRange(lower, upper);
    }

    public void setBitrate(DataType.IdBitrate bitrate) {
        mediaManager.switchBitrate(bitrate);
    }

    public boolean hasMultipleAudioTracks() {
        return mediaManager.hasMultipleAudioTracks();
    }

    public List<DataType.IdLanguage> getAudioStreams() {
        return mediaManager.getAudioTracks();
    }

    public DataType.IdLanguage getCurrentAudioStream() {
        return mediaManager.getCurrentAudioTrack();
    }

    public void setDefaultLanguage(String language) {
        // Passes a null name, leaving only the language to match.
        setDefaultLanguage(language, null);
    }

    public void setDefaultLanguage(String language, String name) {
        mediaManager.setDefaultLanguage(language, name);
    }

    public void setAudioStream(DataType.IdLanguage audioStream) {
        mediaManager.switchAudioStream(audioStream);
    }

    public List<DataType.IdLanguage> getSubtitles() {
        return mediaManager.getSubtitleTracks();
    }

    public DataType.IdLanguage getCurrentSubtitle() {
        return mediaManager.getCurrentSubtitleTrack();
    }

    public void setSubtitleStream(DataType.IdLanguage subtitleStream) {
        mediaManager.switchSubtitleStream(subtitleStream);
    }

    public boolean hasSubtitles() {
        // Answers from closed-caption detection, not from the subtitle track list returned by
        // getSubtitles.
        return mediaManager.hasClosedCaptionDetected();
    }

    public String getDebugInformation() {
        return mediaManager.getPlayerInfoString();
    }

    public void setClosedCaptionEnabled(boolean enabled) {
        mediaManager.setClosedCaptionEnabled(enabled);
    }

    public boolean isClosedCaptionOn() {
        return mediaManager.isClosedCaptionEnabled();
    }

    public int getCurrentClosedCaption() {
        return mediaManager.getClosedCaptionChannel();
    }

    public void setDefaultClosedCaption(int channel) {
        // Sets the manager's channel value; setClosedCaptionChannel below selects a channel
        // instead.
        mediaManager.setClosedCaptionChannel(channel);
    }

    public void setClosedCaptionChannel(int channel) {
        mediaManager.selectClosedCaption(channel);
    }

    @Override
    public boolean isFullScreen() {
        return mediaManager.isFullScreen();
    }

    public void setFullScreen(boolean fullScreen) {
        mediaManager.setFullScreen(fullScreen);
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        mediaManager.setScreenOnWhilePlaying(screenOn);
    }

    public int getVideoWidth() {
        return mediaManager.getVideoWidth();
    }

    public int getVideoHeight() {
        return mediaManager.getVideoHeight();
    }

    public void setPlaybackSpeed(double speed) {
        mediaManager.setPlaybackSpeed(speed);
    }

    public double getPlaybackSpeed() {
        return mediaManager.getPlaybackSpeed();
    }

    public void setMediaDrmCallback(MediaDrmCallback callback) {
        mediaManager.setMediaDrmCallback(callback);
    }

    /**
     * The measurer learns the new full-screen flag first, so the re-measure that applyAspectRatio
     * may request already sees it; the helper is updated before the aspect mode is re-chosen.
     */
    protected void onFullScreenChanged(boolean fullScreen) {
        videoMeasurer.setFullScreen(fullScreen);
        fullScreenHelper.setFullScreen(fullScreen);
        applyAspectRatio();
    }

    public void setSupportPlayInBackground(boolean isSupport) {
        if (mediaManager != null) {
            mediaManager.setBackgroundPlayback(isSupport);
            // Allowing background playback can change the enabled result, so it is recomputed at
            // once.
            updatePlaybackState();
        }
    }

    public void setSupportPauseInBackground(boolean isSupport) {
        if (mediaManager != null) {
            mediaManager.setNoDisplaySupported(isSupport);
        }
    }

    public boolean isAttached() {
        // Reports the manager's no-display support flag, which is set by
        // setSupportPauseInBackground; surfaceDestroyed passes this value to unbindSurface.
        return mediaManager != null && mediaManager.isNoDisplaySupported();
    }

    /**
     * Only acts when horizontal scrolling is enabled: mode 1 is chosen only in full screen at
     * ROTATION_90 with fillScreen set; any other rotation, or leaving full screen, returns to mode
     * 0.
     */
    private void applyAspectRatio() {
        if (horizontalScrollEnabled) {
            if (!isFullScreen()) {
                setAspectRatioMode(0);
            } else {
                if (rotation == Surface.ROTATION_90) {
                    setAspectRatioMode(fillScreen ? 1 : 0);
                } else {
                    setAspectRatioMode(0);
                }
            }
        }
    }

    /**
     * Mode 0 snaps any horizontal pan back to zero. The measurer reports a change only for a new
     * mode while in full screen, so only then are the layers re-laid out.
     */
    public void setAspectRatioMode(int mode) {
        if (mode == 0 && getVideoSurfaceView() != null) {
            getVideoSurfaceView().setTranslationX(0F);
        }

        if (videoMeasurer.setAspectMode(mode)) {
            refreshSurfaces(false, true);
        }
    }

    public int getAspectRatioMode() {
        return videoMeasurer.getAspectMode();
    }

    public VideoClosedCaptionDrawer.CaptionStyle getClosedCaptionConfigurator() {
        return closedCaptionDrawer.getConfiguration();
    }

    /**
     * Combines the caption drawer and subtitle view configurations, passing null for either that
     * is absent; the object is built once and reused.
     */
    public CaptionSettings getSubtitleCCConfigurator() {
        if (subtitleCCConfigurator == null) {
            subtitleCCConfigurator = new CaptionSettings(
                    closedCaptionDrawer == null ? null : closedCaptionDrawer.getConfiguration(),
                    subtitleView != null ? subtitleView.getConfiguration() : null);
        }
        return subtitleCCConfigurator;
    }

    public void setSupportScrolling(boolean isSupporting) {
        supportScrolling = isSupporting;
        // Applied to the live surface now, and stored for surfaces created later.
        if (videoSurfaceView != null) {
            videoSurfaceView.setScrollSupport(isSupporting);
        }
    }

    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        zOrderMediaOverlay = isMediaOverlay;
    }

    public void setSurfaceViewSecure(boolean secure) {
        surfaceSecure = secure;
    }

    public void setEnableHttpProxy(boolean enable) {
        MediaLogger.setEnabled(enable);
    }

    public void setSurfaceViewRequestFocus(boolean requestFocus) {
        surfaceRequestFocus = requestFocus;
    }

    public VideoSurfaceView getVideoSurfaceView() {
        return videoSurfaceView;
    }

    /**
     * Each handler updates the view first and then calls super, so the forwarding base receives
     * every event after the layers are already in their new state.
     */
    private final MediaPlayer.ForwardingMediaPlayerListener mediaEventListener = new MediaPlayer.ForwardingMediaPlayerListener() {
        @Override
        public void onDecoderSelected(int decoder) {
            // The surface is replaced before the event is forwarded, so an outer listener already
            // sees the new surface view.
            switchDecoder(decoder, zOrderMediaOverlay);

            super.onDecoderSelected(decoder);
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            // On API level 10 or lower with decoder 2 or 3, the surface buffer is pinned to the
            // video's pixel size in updateVideoSize.
            boolean fixSize = false;
            if (android.os.Build.VERSION.SDK_INT <= 10) {
                int decoder = mediaManager.getDecoder();
                if (decoder == 2 || decoder == 3) {
                    fixSize = true;
                }
            }

            updateVideoSize(width, height, fixSize);

            super.onVideoSizeChanged(width, height);
        }

        @Override
        public void onConnectionEnabledChanged(Connection connection, boolean enabled) {
            // The connection's enabled state is what isForeground returns, so playback enablement
            // is recomputed.
            updatePlaybackState();

            super.onConnectionEnabledChanged(connection, enabled);
        }

        @Override
        public void onPlaylistAttached(MediaPlaylist playlist) {
            // The ad starting shrinks the surface and caption layers to a single pixel; state 0
            // makes the playlist view a transparent one-pixel view in the corner, and the ad
            // controller stays hidden until the playlist updates.
            updateAdStarted(true);
            applyAdvertisementState(playlist, 0);

            if (advertisementController != null) {
                advertisementController.setVisibility(GONE);
            }

            super.onPlaylistAttached(playlist);
        }

        @Override
        public void onPlaylistUpdated(MediaPlaylist playlist) {
            // State 1 expands the playlist view to full size on black; the ad controller is
            // attached to the playlist and shown.
            applyAdvertisementState(playlist, 1);

            if (advertisementController != null) {
                advertisementController.attachAdvertisement(playlist);
                advertisementController.setVisibility(VISIBLE);
            }

            super.onPlaylistUpdated(playlist);
        }

        @Override
        public void onPlaylistDetached(MediaPlaylist playlist) {
            // Restores the video layers to full size, hides the playlist view and detaches and
            // hides the ad controller.
            updateAdStarted(false);
            applyAdvertisementState(playlist, 2);

            if (advertisementController != null) {
                advertisementController.detachAdvertisement();
                advertisementController.setVisibility(GONE);
            }

            super.onPlaylistDetached(playlist);
        }

        @Override
        public void onMediaReleased(boolean opening) {
            // A 0x0 video size makes the measurer fall back to the view's default size until a new
            // size arrives.
            updateVideoSize(0, 0, false);

            closedCaptionDrawer.setVisibility(GONE);

            super.onMediaReleased(opening);
        }

        @Override
        public void onCaptionChannelChanged(int channel) {
            // Captions hidden on release become visible again once a channel is chosen.
            closedCaptionDrawer.setVisibility(VISIBLE);

            super.onCaptionChannelChanged(channel);
        }

        // Work is done only when the measurer reports a real size change; repeated identical sizes
        // do nothing.
        private void updateVideoSize(int width, int height, boolean fixSize) {
            if (videoMeasurer.setVideoSize(width, height)) {
                if (fixSize) {
                    VideoSurfaceView view = videoSurfaceView;
                    if (view != null) {
                        SurfaceHolder holder = view.getHolder();
                        if (holder != null) {
                            holder.setFixedSize(width, height);
                        }
                    }
                }

                refreshSurfaces(false, true);
            }
        }

        // When an ad starts, refreshSurfaces(true, false) shrinks both layers to a pixel in the
        // bottom-right corner; when it ends, refreshSurfaces(true, true) restores full-size,
        // centred layouts.
        private void updateAdStarted(boolean started) {
            if (videoMeasurer.setStarted(started)) {
                refreshSurfaces(true, !started);
            }
        }
    };

    public void setCallback(MediaPlayer.MediaPlayerListener callback) {
        // The callback receives events after mediaEventListener has handled them.
        mediaEventListener.setListener(callback);
    }

    /**
     * Setting the same instance does nothing; otherwise the old controller is unbound and removed
     * before the new one is bound and added, and null just removes the current one.
     */
    public void setVideoController(VideoController controller) {
        VideoController lastController = videoController;

        if (lastController != controller) {
            videoController = controller;

            if (lastController != null) {
                lastController.onUnbindVideoView();
                removeController(lastController);
            }

            if (controller != null) {
                controller.onBindVideoView(this);
                addController(controller);
            }
        }
    }

    public VideoController getVideoController() {
        return videoController;
    }

    protected void showController() {
        if (videoController != null) {
            videoController.setVisibility(VISIBLE);
        }
    }

    protected void hideController() {
        if (videoController != null) {
            videoController.setVisibility(GONE);
        }
    }

    protected void removeController(VideoController controller) {
        removeView(controller);
    }

    protected void addController(VideoController currController) {
        LayoutParams params = createFullLayoutParams();
        currController.setLayoutParams(params);
        // super.addView skips this class's addView routing, which would throw because
        // videoController is already set at this point; index -1 puts the controller on top of
        // every layer.
        super.addView(currController, -1, params);
    }

    public void setFullScreenOnLandscape(boolean fullScreenOnLandscape) {
        // Restarting the observer also resets rotation to ROTATION_90 until the next reading.
        this.fullScreenOnLandscape = fullScreenOnLandscape;
        updateOrientationObserver();
    }

    public void setFullScreenOrientation(int orientation) {
        fullScreenHelper.setDefaultOrientation(orientation);
    }

    public void setFullScreenSystemUiSupported(boolean supported) {
        fullScreenHelper.setFullScreenEnabled(supported);
    }

    public boolean isFullScreenActive() {
        return fullScreenHelper.isFullScreenActive();
    }

    public void setFullScreenSystemUiShown(boolean shown) {
        fullScreenHelper.onControlsVisibilityChanged(shown);
    }

    public void addFullScreenCallback(FullScreenCallback callback) {
        if (callback != null) {
            // Null callbacks are ignored by both add and remove.
            fullScreenCallbacks.add(callback);
        }
    }

    public void removeFullScreenCallback(FullScreenCallback callback) {
        if (callback != null) {
            fullScreenCallbacks.remove(callback);
        }
    }

    /**
     * Each override lets the base class act first and then notifies every registered callback in
     * registration order.
     */
    private final FullScreenController fullScreenHelper = new FullScreenController(this) {
        @Override
        protected void onEnterFullScreen() {
            super.onEnterFullScreen();

            for (FullScreenCallback callbacks : fullScreenCallbacks) {
                callbacks.onEnterFullScreen();
            }
        }

        @Override
        protected void onExitFullScreen() {
            super.onExitFullScreen();

            for (FullScreenCallback callbacks : fullScreenCallbacks) {
                callbacks.onExitFullScreen();
            }
        }

        @Override
        protected void onSystemUiShown() {
            super.onSystemUiShown();

            for (FullScreenCallback callbacks : fullScreenCallbacks) {
                callbacks.onSystemUiShown();
            }
        }

        @Override
        protected void onSystemUiHidden() {
            super.onSystemUiHidden();

            for (FullScreenCallback callbacks : fullScreenCallbacks) {
                callbacks.onSystemUiHidden();
            }
        }
    };

    public interface FullScreenCallback {
        void onEnterFullScreen();

        void onExitFullScreen();

        void onSystemUiShown();

        void onSystemUiHidden();
    }

    /**
     * Same-instance calls do nothing; the old controller is cleared and removed first. The new one
     * starts hidden until a playlist update shows it, keeps its own FrameLayout params if present,
     * and is added on top via super.addView to skip the routing in addView.
     */
    public void setAdvertisementController(AdvertisementController controller) {
        AdvertisementController lastController = advertisementController;

        if (lastController != controller) {
            advertisementController = controller;

            if (lastController != null) {
                lastController.clearPlayer();
                removeView(lastController);
            }

            if (controller != null) {
                controller.setVisibility(GONE);
                controller.setPlayer(this);

                ViewGroup.LayoutParams params = controller.getLayoutParams();

                if (!(params instanceof LayoutParams)) {
                    params = createFullLayoutParams();
                    controller.setLayoutParams(params);
                }

                super.addView(controller, -1, params);
            }
        }
    }

    public AdvertisementController getAdvertisementController() {
        return advertisementController;
    }

    public boolean hasPlayableSource() {
        return mediaManager.hasPlayableSource();
    }

    private void updatePlaybackState() {
        // Example: enabled, screen off, connection not enabled and background playback off gives
        // false; turning the screen on alone makes it true again.
        boolean enabled = mediaEnabled && (screenOn || isForeground() || mediaManager.isBackgroundPlayback());
        mediaManager.setEnabled(enabled);
    }

    /**
     * Decoders 1 and 4 use push buffers and leave the format unchanged, 2 and 3 use a normal
     * surface in RGBA_8888, and any other value removes the current surface and creates none. The
     * old surface loses its callback before removal so it cannot bind or unbind the manager
     * afterward.
     */
    private void switchDecoder(int decoder, boolean mediaOverlay) {
        int type;
        int format;

        Context context = getContext();

        switch (decoder) {
            case 1:
            case 4:
                type = SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS;
                format = -3;
                break;
            case 2:
            case 3:
                type = SurfaceHolder.SURFACE_TYPE_NORMAL;
                format = getDecoderFormat(context);
                break;
            default:
                type = -1;
                // -3 leaves the surface format unchanged
                format = -3;
                break;
        }

        VideoSurfaceView surfaceView = videoSurfaceView;
        if (surfaceView != null) {
            removeView(surfaceView);

            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(surfaceCallback);

            videoSurfaceView = null;
        }

        if (type != -1) {
            surfaceView = createSurfaceView(context, type, format, mediaOverlay);
            videoSurfaceView = surfaceView;
        }
    }

    private VideoSurfaceView createSurfaceView(Context context, int type, int format, boolean mediaOverlay) {
        VideoSurfaceView surfaceView = new VideoSurfaceView(context, surfaceRequestFocus);

        // setSecure exists from API level 17, so older releases skip it.
        if (Build.VERSION.SDK_INT >= 17) {
            surfaceView.setSecure(surfaceSecure);
        }

        LayoutParams layoutParams = createFullLayoutParams();
        surfaceView.setLayoutParams(layoutParams);
        surfaceView.setMeasurer(videoMeasurer);
        surfaceView.setScrollSupport(supportScrolling);

        SurfaceHolder surfaceHolder = surfaceView.getHolder();

        // Setting the holder type is done only where the compat helper says the platform still
        // needs it.
        if (SurfaceHolderCompat.isSetTypeRequired()) {
            SurfaceHolderCompat.setType(surfaceHolder, type);
        }

        if (format != -3) {
            surfaceHolder.setFormat(format);
        }

        surfaceHolder.addCallback(surfaceCallback);

        if (mediaOverlay) {
            surfaceView.setZOrderMediaOverlay(true);
        }

        // Index 0 places the surface beneath the caption, subtitle, controller and ad views.
        super.addView(surfaceView, 0, layoutParams);

        return surfaceView;
    }

    /**
     * Shares videoMeasurer so captions are laid out over the same area as the video.
     */
    private VideoClosedCaptionDrawer createClosedCaptionDrawer(Context context, int index) {
        VideoClosedCaptionDrawer drawer = new VideoClosedCaptionDrawer(context);
        drawer.setVideoMeasure(videoMeasurer);

        LayoutParams layoutParams = createFullLayoutParams();
        drawer.setLayoutParams(layoutParams);
        super.addView(drawer, index, layoutParams);

        return drawer;
    }

    private SubtitleRenderView createSubtitleRenderView(Context context, int index) {
        SubtitleRenderView view = new SubtitleRenderView(context);

        LayoutParams layoutParams = createFullLayoutParams();
        view.setLayoutParams(layoutParams);
        super.addView(view, index, layoutParams);

        return view;
    }

    /**
     * State 0 is a transparent one-pixel view in the bottom-right corner, state 1 is full size on
     * black, and state 2 hides the view; playlists that are not Views are ignored.
     */
    private void applyAdvertisementState(MediaPlaylist playlist, int state) {
        if (playlist instanceof View) {
            View playlistView = (View) playlist;

            switch (state) {
                case 0:
                    setFullSizeLayout(playlistView, false);
                    playlistView.setBackgroundColor(Color.TRANSPARENT);
                    playlistView.setVisibility(View.VISIBLE);
                    playlistView.requestLayout();
                    break;
                case 1:
                    playlistView.setBackgroundColor(Color.BLACK);
                    setFullSizeLayout(playlistView, true);
                    playlistView.requestLayout();
                    break;
                case 2:
                    playlistView.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Always RGBA_8888; the context is not consulted.
     */
    private static int getDecoderFormat(Context context) {
        return PixelFormat.RGBA_8888;
    }

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (MediaLogger.isLoggingEnabled()) {
                MediaLogger.debug(LOGTAG, "Surface created.");
            }

            // The manager renders only once it has a holder; surfaceDestroyed below unbinds it.
            mediaManager.bindSurface(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            if (MediaLogger.isLoggingEnabled()) {
                StringBuffer sb = getStringBuffer();
                sb.append("Surface fixed size changed: ");
                sb.append(width);
                sb.append(" * ");
                sb.append(height);
                sb.append(".");
                MediaLogger.debug(LOGTAG, sb);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (MediaLogger.isLoggingEnabled()) {
                MediaLogger.debug(LOGTAG, "Surface destroyed.");
            }

            mediaManager.unbindSurface(isAttached());
        }
    };

    /**
     * Clears and returns the single shared buffer, so each caller must finish with its contents
     * before the next call.
     */
    private StringBuffer getStringBuffer() {
        if (stringBuffer == null) {
            stringBuffer = new StringBuffer();
        } else {
            stringBuffer.setLength(0);
        }
        return stringBuffer;
    }

    /**
     * Only FrameLayout params are changed, and no layout is requested here; callers such as
     * refreshSurfaces and applyAdvertisementState request layout afterward.
     */
    @SuppressLint("RtlHardcoded")
    private static void setFullSizeLayout(View view, boolean full) {
        if (view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();

            if (params instanceof LayoutParams) {
                int size;
                int gravity;
                if (full) {
                    size = LayoutParams.MATCH_PARENT;
                    gravity = Gravity.CENTER;
                } else {
                    // shrink to a single pixel in the bottom right corner
                    size = 1;
                    gravity = Gravity.RIGHT | Gravity.BOTTOM;
                }

                params.width = size;
                params.height = size;
                ((LayoutParams) params).gravity = gravity;
            }
        }
    }

    private static FrameLayout.LayoutParams createFullLayoutParams() {
        // Fills the parent, centred; used for every layer this view adds itself.
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
    }

    /**
     * Enables full-screen support in the helper and installs the pan listener on the current
     * controller; the listener is not installed on a controller set afterward.
     */
    public void setHorizontalScrollSupported(boolean enabled) {
        horizontalScrollEnabled = enabled;
        fullScreenHelper.setFullScreenSupported(enabled);

        if (videoController != null) {
            videoController.setOnHorizontallyScrollListener(enabled ? horizontalScrollListener : null);
        }
    }

    /**
     * Returns true only when a pan was applied, letting the controller know the gesture was used.
     */
    private final VideoController.HorizontalScrollListener horizontalScrollListener = new VideoController.HorizontalScrollListener() {
        @Override
        public boolean onHorizontalScroll(int touchArea, int distanceX, int distanceY) {
            boolean scroll = false;

            View videoView = getVideoSurfaceView();
            if (videoView == null) {
                return false;
            }

            // No pan when the right edge is already inside the screen and the gesture moves left,
            // or the left edge is at or right of zero and the gesture moves right.
            if (((videoView.getWidth() + videoView.getX()) < getResources().getDisplayMetrics().widthPixels && distanceX < 0) ||
                    (videoView.getX() >= 0 && distanceX > 0)) {

            } else {
                if (videoView != null && isFullScreenAspectFit()) {
                    scroll = true;
                    // Example with screen 1920, surface width 2400, x -200 and distanceX -400:
                    // 2200 - 400 is below 1920, so translation drops by 2400 - 200 - 1920 = 280, x
                    // becomes -480 and the right edge lands exactly on the screen edge.
                    if ((videoView.getWidth() + videoView.getX() + distanceX) < getResources().getDisplayMetrics().widthPixels) {
                        videoView.setTranslationX(videoView.getTranslationX() -
                                (videoView.getWidth() + videoView.getX() - getResources().getDisplayMetrics().widthPixels));
                    } else if ((videoView.getX() + distanceX) > 0) {
                        videoView.setTranslationX(videoView.getTranslationX() - videoView.getX());
                    } else {
                        videoView.setTranslationX(videoView.getTranslationX() + distanceX);
                    }
                }
            }

            return scroll;
        }
    };

    public void setFillScreen(boolean fillScreen) {
        // Read only by applyAspectRatio, so it takes effect on the next rotation or full-screen
        // change.
        this.fillScreen = fillScreen;
    }

    /**
     * ROTATION_90 is the assumed value until the observer reports; updateOrientationObserver
     * resets it to this on every call.
     */
    private int rotation = Surface.ROTATION_90;
    private RotationObserver rotationObserver;

    private void updateOrientationObserver() {
        rotation = Surface.ROTATION_90;

        RotationObserver observer = rotationObserver;

        // The observer runs only while attached and actually shown; it is created once and reused.
        if (attached && isShown())  {
            if (observer == null) {
                observer = new RotationObserver(this);
                this.rotationObserver = observer;
            }

            observer.startObserving();
        } else if (observer != null) {
            observer.stopObserving();
        }
    }

    private boolean isAutoRotationEnabled() {
        // Reads the system auto-rotate setting, treating a missing value as off.
        return Settings.System.getInt(getContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    /**
     * When orientation is applied and the view is not already in horizontal-scroll full screen,
     * ROTATION_270 enters full screen and every other rotation leaves it. In horizontal-scroll
     * full screen, only 90 and 270 are passed to the helper. If orientation is not applied, only
     * horizontal-scroll full screen passes the rotation to the helper. The aspect mode is
     * re-chosen in every case.
     */
    void onRotationChanged(int rotation) {
        this.rotation = rotation;
        fullScreenHelper.setFullScreenOrientation(rotation);

        boolean applyOrientation = fullScreenOnLandscape == null ? isAutoRotationEnabled() : fullScreenOnLandscape;

        if (applyOrientation) {
            if (horizontalScrollEnabled) {
                if (isFullScreen()) {
                    if (rotation == Surface.ROTATION_270) {
                        fullScreenHelper.applyOrientation(rotation);
                    } else if (rotation == Surface.ROTATION_90) {
                        fullScreenHelper.applyOrientation(rotation);
                    }
                } else {
                    setFullScreen(rotation == Surface.ROTATION_270);
                }
            } else {
                setFullScreen(rotation == Surface.ROTATION_270);
            }
        } else {
            if (horizontalScrollEnabled && isFullScreen()) {
                fullScreenHelper.applyOrientation(rotation);
            }
        }

        applyAspectRatio();
    }

    /**
     * Installed as the manager's full-screen listener in init; the view updates itself before the
     * caller's listener is told.
     */
    private class FullScreenListener implements MediaPlayer.FullScreenChangedListener {
        @Override
        public void onFullScreenChanged(boolean fullScreen) {
            VideoView.this.onFullScreenChanged(fullScreen);

            if (fullScreenListener != null) {
                fullScreenListener.onFullScreenChanged(fullScreen);
            }
        }
    }

    /**
     * Computes the size reported by the surface and caption layers, and recomputes only when an
     * input flag or the measure specs change.
     */
    static final class VideoMeasurer {
        private int videoWidth;
        private int videoHeight;

        private int measuredWidth;
        private int measuredHeight;

        // 0 fits the video into the window, 1 fills the window in full screen
        private int aspectMode = 0;

        private boolean fullScreen;
        private boolean started;

        /**
         * Set by any input change that affects the result, and consumed by the next measure.
         */
        private boolean sizeDirty;

        private int viewWidth;
        private int viewHeight;

        boolean setVideoSize(int width, int height) {
            if (videoWidth != width || videoHeight != height) {
                videoWidth = width;
                videoHeight = height;
                sizeDirty = true;

                return true;
            }

            return false;
        }

        /**
         * Returns true only in full screen, since the mode affects measurement only there; a
         * change made outside full screen is stored without dirtying.
         */
        boolean setAspectMode(int mode) {
            if (aspectMode != mode) {
                aspectMode = mode;

                if (fullScreen) {
                    sizeDirty = true;
                    return true;
                }
            }

            return false;
        }

        int getAspectMode() {
            return aspectMode;
        }

        void setFullScreen(boolean fullScreen) {
            // Does not mark the size dirty; callers follow it with an aspect change or layout
            // request.
            this.fullScreen = fullScreen;
        }

        boolean setStarted(boolean started) {
            if (this.started != started) {
                this.started = started;
                sizeDirty = true;
                return true;
            }

            return false;
        }

        /**
         * Specs are compared as raw MeasureSpec values. While an ad runs the result is 1x1. Fit
         * example: video 1280x720 in 1000x1000 gives 1280*1000 > 1000*720, so height =
         * 1000*720/1280 = 562. Fill example in full screen, mode 1: scale = 1000/720, giving
         * 1778x1000, wider than the view, which is what horizontal panning moves.
         */
        void measure(int widthSpec, int heightSpec) {
            boolean dirty = sizeDirty;
            sizeDirty = false;

            if (!dirty && (widthSpec != viewWidth || heightSpec != viewHeight)) {
                dirty = true;
            }

            if (dirty) {
                viewWidth = widthSpec;
                viewHeight = heightSpec;

                if (started) {
                    measuredWidth = 1;
                    measuredHeight = 1;
                } else {
                    int width = videoWidth;
                    int height = videoHeight;
                    // getDefaultSize returns the video size only for UNSPECIFIED specs; AT_MOST
                    // and EXACTLY give the spec size, which the aspect step then shrinks.
                    width = View.getDefaultSize(width, widthSpec);
                    height = View.getDefaultSize(height, heightSpec);

                    if (videoWidth > 0 && videoHeight > 0) {
                        if (aspectMode == 1 && fullScreen) {
                            float scale;
                            if (videoWidth * height < width * videoHeight) {
                                scale = (float) width / videoWidth;
                            } else {
                                scale = (float) height / videoHeight;
                            }
                            width = Math.round(videoWidth * scale);
                            height = Math.round(videoHeight * scale);
                        } else {
                            if (videoWidth * height < width * videoHeight) {
                                width = height * videoWidth / videoHeight;
                            } else if (videoWidth * height > width * videoHeight) {
                                height = width * videoHeight / videoWidth;
                            }
                        }
                    }

                    measuredWidth = width;
                    measuredHeight = height;
                }
            }
        }

        int getMeasuredWidth() {
            return measuredWidth;
        }

        int getMeasuredHeight() {
            return measuredHeight;
        }
    }

    /**
     * With hack set, both the surface and caption layers get full-size (window true) or one-pixel
     * corner layouts before the re-layout and redraw that always follow.
     */
    private void refreshSurfaces(boolean hack, boolean window) {
        VideoSurfaceView surface = videoSurfaceView;

        if (surface != null) {
            if (hack) {
                setFullSizeLayout(surface, window);
            }

            surface.requestLayout();
            surface.invalidate();
        }

        VideoClosedCaptionDrawer c = closedCaptionDrawer;

        if (c != null) {
            if (hack) {
                setFullSizeLayout(c, window);
            }

            c.requestLayout();
            c.invalidate();
        }
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.PreparedListener listener) {
        mediaManager.setOnPreparedListener(listener);
    }

    @Override
    public void setOnID3DataStreamUpdateListener(MediaPlayer.ID3DataListener listener) {
        mediaManager.setOnID3DataStreamUpdateListener(listener);
    }

    @Override
    public void setOnCuePointEventListener(MediaPlayer.CuePointListener listener) {
        mediaManager.setOnCuePointEventListener(listener);
    }

    @Override
    public void setOnCodecInformationReadyListener(MediaPlayer.CodecInformationListener listener) {
        mediaManager.setOnCodecInformationReadyListener(listener);
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.CompletionListener listener) {
        mediaManager.setOnCompletionListener(listener);
    }

    @Override
    public void setOnErrorListener(MediaPlayer.ErrorListener listener) {
        mediaManager.setOnErrorListener(listener);
    }

    @Override
    public void setOnRequestRestartListener(MediaPlayer.RequestRestartListener listener) {
        mediaManager.setOnRequestRestartListener(listener);
    }

    @Override
    public void setOnFullScreenChangedListener(MediaPlayer.FullScreenChangedListener listener) {
        // Kept locally because the manager's full-screen slot already holds the FullScreenListener
        // installed in init, which relays to this listener.
        fullScreenListener = listener;
    }

    @Override
    public void setOnAdStitcherUpdateListener(MediaPlayer.AdStitcherUpdateListener listener) {
        mediaManager.setOnAdStitcherUpdateListener(listener);
    }

    public void setPositionListener(MediaPlayer.PositionUpdateListener listener) throws NullPointerException, IllegalArgumentException {
        // Registers through the manager's addPositionListener, which takes no interval, unlike
        // addOnPositionUpdateListener.
        mediaManager.addPositionListener(listener);
    }

    @Override
    public void addOnPositionUpdateListener(MediaPlayer.PositionUpdateListener listener, long interval) throws NullPointerException, IllegalArgumentException {
        mediaManager.addOnPositionUpdateListener(listener, interval);
    }

    @Override
    public void removeOnPositionUpdateListener(MediaPlayer.PositionUpdateListener listener) {
        mediaManager.removeOnPositionUpdateListener(listener);
    }

    public void setMediaConnection(Connection connection) {
        mediaManager.setConnection(connection);
    }

    public boolean isForeground() {
        // Foreground here means the manager's connection is enabled; this feeds
        // updatePlaybackState.
        return mediaManager.isConnectionEnabled();
    }

    public Connection getMediaConnection() {
        return mediaManager.getConnection();
    }

    public boolean supportsExtraFeature(int feature) {
        return mediaManager.hasExtendFlag(feature);
    }

    public void setAdvertisementMode(int mode) {
        mediaManager.setPlayMode(mode);
    }

    public boolean isAdCompleted() {
        return mediaManager.isAdCompleted();
    }

    public MediaPlaylist getAdvertisement() {
        return mediaManager.getAdvertisement();
    }

    /**
     * The manager is updated first, the old playlist view removed, and a new view is added hidden
     * (state 2), full size and on top via super.addView so the routing in addView is skipped.
     */
    public void setAdvertisement(MediaPlaylist playlist) {
        MediaPlaylist lastAdvertisement = getAdvertisement();

        if(lastAdvertisement != playlist) {
            mediaManager.setAdvertisement(playlist);

            if (lastAdvertisement instanceof View) {
                removeView((View) lastAdvertisement);
            }

            if (playlist instanceof View) {
                View cuurAdvertisement = (View) playlist;
                LayoutParams params = createFullLayoutParams();
                cuurAdvertisement.setLayoutParams(params);
                applyAdvertisementState(playlist, 2);

                super.addView(cuurAdvertisement, -1, params);
            }
        }
    }

    public boolean postToMediaThread(Runnable r) {
        // Returns whatever the manager's runAfterAd returns.
        return mediaManager.runAfterAd(r);
    }

    public void startAdvertising() {
        mediaManager.resumeAdvertisement();
    }

    public void stopAdvertising() {
        mediaManager.pauseAdvertisement();
    }

    public void setMediaAnalytics(TrackerFactory factory) {
        mediaManager.setAnalytics(factory);
    }

    public List<DataType.IdThumbnail> getThumbnails() {
        return mediaManager.getThumbnails();
    }

    public boolean hasThumbnails() {
        final List<DataType.IdThumbnail> thumbnails = getThumbnails();
        // Null and empty lists both count as no thumbnails.
        return thumbnails != null && !thumbnails.isEmpty();
    }

    /**
     * Gives the manager the view's own full-screen listener, so every full-screen change reaches
     * onFullScreenChanged.
     */
    private static void bindFullScreenListener(MediaPlayer control, FullScreenListener listener) {
        control.setOnFullScreenChangedListener(listener);
    }
}
