/*
 * Wraps a bound VideoView so subclasses can build playback controls: commands reach the view only
 * while one is bound, and most queries otherwise return false, 0, null or speed 1. onBindVideoView
 * attaches a player callback, an event forwarder, a full-screen callback and a position listener,
 * and most events reach both a protected hook for subclasses and any externally set listener. The
 * hooks keep a coarse controller state, a watched-time stopwatch and the current stitched-ad
 * record. Nested types add a show/hide state helper, control interfaces and static helpers that
 * set visibility, checked, enabled and text on arbitrary views.
 */
package com.garlavo.media.control;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.media.control.assist.AdInfo;
import com.garlavo.media.control.assist.Stopwatch;
import com.garlavo.media.core.DataType.IdBitrate;
import com.garlavo.media.core.DataType.IdLanguage;
import com.garlavo.media.core.DataType.IdThumbnail;
import com.garlavo.media.core.DataType.MetaDataInfo;
import com.garlavo.media.core.DataType.SeekRange;
import com.garlavo.media.core.NeuPlayer;
import com.garlavo.media.core.drm.MediaDrmCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The constructors are protected, so instances come only from subclasses, which bind a view
 * through onBindVideoView and override the empty hooks to react to playback.
 */
public class VideoController extends FrameLayout implements MediaPlayer {

    /**
     * Each state is the previous one shifted left once, giving IDLE 1, LOADING 2, ERROR 4 and
     * PLAYBACK 8; the controller stores and compares them as whole values, not as masks.
     */
    public static final int CONTROLLER_STATE_IDLE = 1;
    public static final int CONTROLLER_STATE_LOADING = CONTROLLER_STATE_IDLE << 1;
    public static final int CONTROLLER_STATE_ERROR = CONTROLLER_STATE_LOADING << 1;
    public static final int CONTROLLER_STATE_PLAYBACK = CONTROLLER_STATE_ERROR << 1;

    /**
     * State last applied by setControllerState and reported through onControllerStateChanged; read
     * by getControllerState and the isIn*State checks.
     */
    private int mCurrentControllerState;
    /**
     * State to return to after an advertisement; setControllerState overwrites it on every call,
     * so only onAdvertisementStart leaves it different from mCurrentControllerState.
     */
    private int mTargetControllerState;
    /**
     * View bound by onBindVideoView and cleared by onUnbindVideoView; while it is null most
     * delegating methods do nothing or return a fixed default.
     */
    protected VideoView mVideoView;
    /**
     * Ad info last reported by the stitcher; set by onAdStitchingStart and cleared by
     * onAdStitchingEnd on unbind, seek completion, error, reset, release, connection change or
     * stitcher reset.
     */
    protected AdInfo mAdStitching;

    public interface HorizontalScrollListener {
        boolean onHorizontalScroll(int dx, int dy, int duration);
    }

    private HorizontalScrollListener mOnHorizontallyScrollListener;

    public void setOnHorizontallyScrollListener(HorizontalScrollListener listener) {
        mOnHorizontallyScrollListener = listener;
    }

    public HorizontalScrollListener getOnHorizontallyScrollListener() {
        return mOnHorizontallyScrollListener;
    }

    /**
     * One forwarder object fills all nine event listener slots on the view through bindListener.
     */
    private final MediaEventForwarder mMediaEventsListener = new MediaEventForwarder();
    /**
     * Measures watched time: started on pause-state changes, paused on resume-state changes and
     * when the same media reopens, reset on prepare and stopped on completion.
     */
    private final Stopwatch mWatchedTimeHelper = new Stopwatch();
    /**
     * Player callback installed on the view; every override calls the superclass implementation
     * before the matching controller hook, and a few, such as decoder, seek-range and video-size
     * events, have no hook at all.
     */
    private final ForwardingMediaPlayerListener mCallback = new ForwardingMediaPlayerListener() {
        @Override
        public void onDecoderSelected(int decoderType) {
            super.onDecoderSelected(decoderType);
        }

        // A new request moves the controller to IDLE through onOpen.
        @Override
        public void onMediaRequestStarted(DataSource source) {
            super.onMediaRequestStarted(source);
            VideoController.this.onOpen(source);
        }

        // A changed request counts as preparation and moves the controller to LOADING through
        // onPreparing.
        @Override
        public void onMediaRequestChanged(DataSource source) {
            super.onMediaRequestChanged(source);
            VideoController.this.onPreparing(source);
        }

        // Runs the onResume hook and starts the stopwatch for either value of paused.
        @Override
        public void onPauseStateChanged(boolean paused) {
            super.onPauseStateChanged(paused);
            VideoController.this.onResume();
            mWatchedTimeHelper.start();
        }

        // Runs the onPause hook and pauses the stopwatch for either value of resumed.
        @Override
        public void onResumeStateChanged(boolean resumed) {
            super.onResumeStateChanged(resumed);
            VideoController.this.onPause();
            mWatchedTimeHelper.pause();
        }

        @Override
        public void onSeekStarted(long position) {
            super.onSeekStarted(position);
            VideoController.this.onSeek(position);
        }

        // Playback start reaches subclasses as onSeekLive.
        @Override
        public void onStarted() {
            super.onStarted();
            VideoController.this.onSeekLive();
        }

        // Stop reaches subclasses as onSeekCompleted, which in this class also drops the
        // stitched-ad record.
        @Override
        public void onStopped() {
            super.onStopped();
            VideoController.this.onSeekCompleted();
        }

        @Override
        @Deprecated
        public void onSeekRangeChanged(SeekRange range) {
            super.onSeekRangeChanged(range);
        }

        // The bitrate list and the index of the default entry go to onBitrateLoaded unchanged.
        @Override
        public void onBitratesChanged(List<IdBitrate> bitrates, int defaultBitrate) {
            super.onBitratesChanged(bitrates, defaultBitrate);
            VideoController.this.onBitrateLoaded(bitrates, defaultBitrate);
        }

        @Override
        @Deprecated
        public void onBitrateIdChanged(int bitrateId) {
            super.onBitrateIdChanged(bitrateId);
        }

        @Override
        public void onBitrateSelected(IdBitrate bitrate) {
            super.onBitrateSelected(bitrate);
            VideoController.this.onBitrateSwitched(bitrate);
        }

        @Override
        public void onAudioTracksChanged(List<IdLanguage> streams, int defaultStream) {
            super.onAudioTracksChanged(streams, defaultStream);
            VideoController.this.onAudioStreamLoaded(streams, defaultStream);
        }

        @Override
        public void onLanguageSelected(IdLanguage stream) {
            super.onLanguageSelected(stream);
            VideoController.this.onAudioStreamSwitched(stream);
        }

        @Override
        public void onSubtitleTracksChanged(List<IdLanguage> subtitles, int defaultSubtitle) {
            super.onSubtitleTracksChanged(subtitles, defaultSubtitle);
            VideoController.this.onSubtitleLoaded(subtitles, defaultSubtitle);
        }

        @Override
        public void onSubtitleSelected(IdLanguage subtitle) {
            super.onSubtitleSelected(subtitle);
            VideoController.this.onSubtitleSwitched(subtitle);
        }

        @Override
        public void onThumbnailsChanged(List<IdThumbnail> thumbnails) {
            super.onThumbnailsChanged(thumbnails);
            VideoController.this.onThumbnailLoaded(thumbnails);
        }

        // Detecting a caption channel and selecting one map to separate hooks,
        // onClosedCaptionDetected here and onClosedCaptionSwitched below.
        @Override
        public void onCaptionChannelChanged(int captionChannel) {
            super.onCaptionChannelChanged(captionChannel);
            VideoController.this.onClosedCaptionDetected(captionChannel);
        }

        @Override
        public void onCaptionChannelSelected(int captionChannel) {
            super.onCaptionChannelSelected(captionChannel);
            VideoController.this.onClosedCaptionSwitched(captionChannel);
        }

        @Override
        public void onDebugModeChanged(boolean debugMode) {
            super.onDebugModeChanged(debugMode);
            VideoController.this.onDebugModeChanged(debugMode);
        }

        @Override
        public void onBufferingChanged(boolean buffering) {
            super.onBufferingChanged(buffering);
            VideoController.this.onBufferStateChanged(buffering);
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            super.onVideoSizeChanged(width, height);
        }

        @Override
        public void onConnectionEnabledChanged(Connection connection, boolean enabled) {
            super.onConnectionEnabledChanged(connection, enabled);
            VideoController.this.onConnectionChanged(connection, enabled);
        }

        // Readiness is surfaced only as onConnectionStatusUpdated; it does not touch the
        // controller state, which enters PLAYBACK from the forwarder's onPrepared instead.
        @Override
        public void onReady() {
            super.onReady();
            VideoController.this.onConnectionStatusUpdated();
        }

        // Attaching, updating and detaching a playlist drive the ad state sequence:
        // onAdvertisementStart saves the state and shows LOADING, and the other two restore the
        // saved state.
        @Override
        public void onPlaylistAttached(MediaPlaylist advertisement) {
            super.onPlaylistAttached(advertisement);
            VideoController.this.onAdvertisementStart();
        }

        @Override
        public void onPlaylistUpdated(MediaPlaylist advertisement) {
            super.onPlaylistUpdated(advertisement);
            VideoController.this.onAdvertisementPrepared();
        }

        @Override
        public void onPlaylistDetached(MediaPlaylist advertisement) {
            super.onPlaylistDetached(advertisement);
            VideoController.this.onAdvertisementStop();
        }

        // When the same media reopens (isNewMedia false) the stopwatch is paused before the
        // superclass and onReset run, so reopen time is not counted; for new media the stopwatch
        // is left alone here.
        @Override
        public void onMediaOpening(boolean isNewMedia) {
            if (!isNewMedia) {
                mWatchedTimeHelper.pause();
            }
            super.onMediaOpening(isNewMedia);
            VideoController.this.onReset(isNewMedia);
        }

        @Override
        public void onMediaReleased(boolean isNewMedia) {
            super.onMediaReleased(isNewMedia);
            VideoController.this.onRelease(isNewMedia);
        }
    };

    /**
     * Maps the view's four full-screen and system-UI events one-to-one onto protected hooks of
     * this controller.
     */
    private final VideoView.FullScreenCallback mFullScreenSystemUiCallbacks = new VideoView.FullScreenCallback() {
        @Override
        public void onEnterFullScreen() {
            onFullScreenSystemUiEnabled();
        }

        @Override
        public void onExitFullScreen() {
            onFullScreenSystemUiDisabled();
        }

        @Override
        public void onSystemUiShown() {
            onFullScreenSystemUiShown();
        }

        @Override
        public void onSystemUiHidden() {
            onFullScreenSystemUiHidden();
        }
    };

    /**
     * Interval passed when the position listener is registered at bind time;
     * setUpdatePositionInterval changes it and re-registers the listener.
     */
    private long mUpdatePositionInterval = 500L;
    /**
     * Bridges the view's position ticks to the overridable onPositionUpdate hook; the same
     * instance is added on bind and removed on unbind, so identity must not change.
     */
    private final PositionUpdateListener mOnPositionUpdateListener = new PositionUpdateListener() {
        @Override
        public void onPositionUpdate(long position) {
            VideoController.this.onPositionUpdate(position);
        }
    };

    /**
     * Every constructor ends in init, so the state fields and orientation are set whichever
     * inflation path creates the view.
     */
    protected VideoController(Context context) {
        super(context);
        init(context);
    }

    protected VideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    protected VideoController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Starts both states at IDLE and records the current orientation with init true, so no
     * orientation hook fires during construction.
     */
    private void init(Context context) {
        mTargetControllerState = CONTROLLER_STATE_IDLE;
        mCurrentControllerState = CONTROLLER_STATE_IDLE;

        final int orientation = getResources().getConfiguration().orientation;
        setScreenOrientation(orientation, true);
    }

    /**
     * Passes configuration changes on with init false, so onScreenOrientationChanged fires only
     * when the orientation value differs from the stored one.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setScreenOrientation(newConfig.orientation, false);
    }

    /**
     * Last orientation constant seen; holds the Java default 0 until init stores the
     * configuration's value.
     */
    private int mScreenOrientation;

    /**
     * Stores a changed orientation and, outside init, calls onScreenOrientationChanged with true
     * only for ORIENTATION_LANDSCAPE; portrait or any other value reports false, and a repeated
     * value is ignored. Example: stored portrait, new landscape, init false, so the hook receives
     * true.
     */
    protected void setScreenOrientation(int orientation, boolean init) {
        if (mScreenOrientation != orientation) {
            mScreenOrientation = orientation;
            if (!init) {
                onScreenOrientationChanged(mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE);
            }
        }
    }

    /**
     * Commands like this forward to the bound view and do nothing while unbound; the getters
     * return a fixed default instead.
     */
    public void setConfigurator(MediaConfigurator configurator) {
        if (mVideoView != null) {
            mVideoView.setConfigurator(configurator);
        }
    }

    @Override
    public MediaConfigurator getConfigurator() {
        return mVideoView != null ? mVideoView.getConfigurator() : null;
    }

    public void setMediaStrategy(DecoderSettings decoderSettings) {
        if (mVideoView != null) {
            mVideoView.setMediaStrategy(decoderSettings);
        }
    }

    public DecoderSettings getMediaStrategy() {
        return mVideoView != null ? mVideoView.getMediaStrategy() : null;
    }

    public int getCurrentDecoder() {
        return mVideoView != null ? mVideoView.getCurrentDecoder() : 0;
    }

    public NeuPlayer getRawPlayer() {
        return mVideoView != null ? mVideoView.getRawPlayer() : null;
    }

    /**
     * Reports the view's media-ready flag; false while unbound.
     */
    public boolean isMediaEnabled() {
        return mVideoView != null ? mVideoView.isMediaReady() : false;
    }

    public void setMediaEnabled(boolean enabled) {
        if (mVideoView != null) {
            mVideoView.setMediaEnabled(enabled);
        }
    }

    public void setRequestHeaders(Map<String, String> headers) {
        if (mVideoView != null) {
            mVideoView.setRequestHeaders(headers);
        }
    }

    public void setRequestTimeout(int connectTimeout, int readTimeout, int timeout) {
        if (mVideoView != null) {
            mVideoView.setRequestTimeout(connectTimeout, readTimeout, timeout);
        }
    }

    public void setKeyRedirect(String redirectUrl, String assertUrl) {
        if (mVideoView != null) {
            mVideoView.setKeyRedirect(redirectUrl, assertUrl);
        }
    }

    public void setKeyRedirect(String redirectUrl, byte[] specKeyREdirectData) {
        if (mVideoView != null) {
            mVideoView.setKeyRedirect(redirectUrl, specKeyREdirectData);
        }
    }

    /**
     * The listed exceptions can arise only from the view's setMediaRequest; with no view bound the
     * request is dropped without error.
     */
    public void openMedia(DataSource mediaRequest) throws NullPointerException, IllegalStateException, IllegalArgumentException {
        if (mVideoView != null) {
            mVideoView.setMediaRequest(mediaRequest);
        }
    }

    /**
     * restartMedia calls the view's start, while resumeMedia below calls play; both do nothing
     * while unbound.
     */
    public void restartMedia() {
        if (mVideoView != null) {
            mVideoView.start();
        }
    }

    public void resumeMedia() {
        if (mVideoView != null) {
            mVideoView.play();
        }
    }

    public void pauseMedia() {
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    @Override
    public void releaseMedia() {
        if (mVideoView != null) {
            mVideoView.releaseMedia();
        }
    }

    public void seekTo(long positionMs) {
        if (mVideoView != null) {
            mVideoView.seekTo(positionMs);
        }
    }

    public void toLive() {
        if (mVideoView != null) {
            mVideoView.resetPlayback();
        }
    }

    public void mute(boolean mute) {
        if (mVideoView != null) {
            mVideoView.setMuted(mute);
        }
    }

    public boolean isMute() {
        return mVideoView != null ? mVideoView.isMuted() : false;
    }


    public boolean isPlaying() {
        return mVideoView != null ? mVideoView.isPlaying() : false;
    }


    public boolean isBuffering() {
        return mVideoView != null ? mVideoView.isBuffering() : false;
    }

    public boolean isCompleted() {
        return mVideoView != null ? mVideoView.isCompleted() : false;
    }

    @Override
    public boolean isLive() {
        return mVideoView != null ? mVideoView.isLive() : false;
    }

    @Override
    public DataSource getMediaRequest() {
        return mVideoView != null ? mVideoView.getMediaRequest() : null;
    }

    public int getDataSourceType() {
        return mVideoView != null ? mVideoView.getDataSourceType() : 0;
    }

    public int getSuggestedDataSourceType() {
        return mVideoView != null ? mVideoView.getSuggestedDataSourceType() : 0;
    }

    @Override
    public long getCurrentPosition() {
        return mVideoView != null ? mVideoView.getCurrentPosition() : 0L;
    }

    @Override
    public int getDuration() {
        return mVideoView != null ? mVideoView.getDuration() : 0;
    }

    public SeekRange getSeekRange() {
        return mVideoView != null ? mVideoView.getSeekRange() : null;
    }

    @Override
    public int getDropFrameCount() {
        return mVideoView != null ? mVideoView.getDropFrameCount() : 0;
    }


    public long getBytesLoaded() {
        return mVideoView != null ? mVideoView.getBytesLoaded() : 0;
    }


    public CdnLoadInfo[] getMultiCDNBytes() {
        return mVideoView != null ? mVideoView.getMultiCDNBytes() : null;
    }

    @Override
    public String getMultiCDNBytesString() {
        return mVideoView != null ? mVideoView.getMultiCDNBytesString() : null;
    }

    @Override
    public MediaError getLastError() {
        return mVideoView != null ? mVideoView.getLastError() : null;
    }

    @Override
    public Map<String, String> getCodecInformation() {
        return mVideoView != null ? mVideoView.getCodecInformation() : null;
    }

    @Deprecated
    public void setRestartConditions(int conditions) {
        if (mVideoView != null) {
            mVideoView.setRestartConditions(conditions);
        }
    }

    public boolean isMbr() {
        return mVideoView != null ? mVideoView.hasMultipleBitrates() : false;
    }

    @Override
    public List<IdBitrate> getBitrates() {
        return mVideoView != null ? mVideoView.getBitrates() : null;
    }

    @Override
    public IdBitrate getCurrentBitrate() {
        return mVideoView != null ? mVideoView.getCurrentBitrate() : null;
    }

    /**
     * Alias of setDefaultBitrate; the value goes to the view unchanged.
     */
    public void setDefaultBandwidth(int bandwidth) {
        setDefaultBitrate(bandwidth);
    }

    public void setDefaultBitrate(int bandwidth) {
        if (mVideoView != null) {
            mVideoView.setDefaultBitrate(bandwidth);
        }
    }

    @Override
    public int getBandwidth() {
        return mVideoView != null ? mVideoView.getBandwidth() : 0;
    }

    public void setBandwidthRange(int minBandwidth, int maxBandwidth) {
        if (mVideoView != null) {
            mVideoView.setBandwidthRange(minBandwidth, maxBandwidth);
        }
    }

    public void switchBitrate(IdBitrate bitrate) {
        if (mVideoView != null) {
            mVideoView.setBitrate(bitrate);
        }
    }


    public boolean isMultiAudioStreams() {
        return mVideoView != null ? mVideoView.hasMultipleAudioTracks() : false;
    }


    public List<IdLanguage> getAudioStreams() {
        return mVideoView != null ? mVideoView.getAudioStreams() : null;
    }


    public IdLanguage getCurrentAudioStream() {
        return mVideoView != null ? mVideoView.getCurrentAudioStream() : null;
    }

    /**
     * The one-argument form passes a null name to the two-argument overload.
     */
    public void setDefaultLanguage(String language) {
        setDefaultLanguage(language, null);
    }

    public void setDefaultLanguage(String language, String name) {
        if (mVideoView != null) {
            mVideoView.setDefaultLanguage(language, name);
        }
    }

    public void switchAudioStream(IdLanguage language) {
        if (mVideoView != null) {
            mVideoView.setAudioStream(language);
        }
    }


    public List<IdLanguage> getSubtitles() {
        return mVideoView != null ? mVideoView.getSubtitles() : null;
    }


    public IdLanguage getCurrentSubtitle() {
        return mVideoView != null ? mVideoView.getCurrentSubtitle() : null;
    }

    public void switchSubtitle(IdLanguage subtitle) {
        if (mVideoView != null) {
            mVideoView.setSubtitleStream(subtitle);
        }
    }

    /**
     * Debug mode reads the view's closed-caption enabled flag, and switchDebugMode below writes
     * that same flag.
     */
    public boolean isInDebugMode() {
        return mVideoView != null ? mVideoView.isClosedCaptionOn() : false;
    }


    public String getDebugInformation() {
        return mVideoView != null ? mVideoView.getDebugInformation() : null;
    }

    public void switchDebugMode(boolean debugMode) {
        if (mVideoView != null) {
            mVideoView.setClosedCaptionEnabled(debugMode);
        }
    }

    /**
     * Reports the view's hasSubtitles result; false while unbound.
     */
    public boolean hasClosedCaption() {
        return mVideoView != null ? mVideoView.hasSubtitles() : false;
    }

    public int getCurrentClosedCaption() {
        return mVideoView != null ? mVideoView.getCurrentClosedCaption() : 0;
    }

    public void setDefaultClosedCaption(int captionChannel) {
        if (mVideoView != null) {
            mVideoView.setDefaultClosedCaption(captionChannel);
        }
    }

    public void switchClosedCaption(int captionChannel) {
        if (mVideoView != null) {
            mVideoView.setClosedCaptionChannel(captionChannel);
        }
    }

    @Override
    public boolean isFullScreen() {
        return mVideoView != null ? mVideoView.isFullScreen() : false;
    }

    public void setFullScreen(boolean fullScreen) {
        if (mVideoView != null) {
            mVideoView.setFullScreen(fullScreen);
        }
    }

    public void setScreenOnWhilePlaying(boolean onWhilePlaying) {
        if (mVideoView != null) {
            mVideoView.setScreenOnWhilePlaying(onWhilePlaying);
        }
    }

    /**
     * Requires a bound view: mVideoView is dereferenced directly, so calling this while unbound
     * throws NullPointerException; getVideoHeight below has the same precondition.
     */
    public int getVideoWidth() {
        return mVideoView.getVideoWidth();
    }

    public int getVideoHeight() {
        return mVideoView.getVideoHeight();
    }

    public void setPlaybackSpeed(double playbackSpeed) {
        if (mVideoView != null) {
            mVideoView.setPlaybackSpeed(playbackSpeed);
        }
    }

    /**
     * Defaults to normal speed 1 while unbound, not 0.
     */
    public double getPlaybackSpeed() {
        return mVideoView != null ? mVideoView.getPlaybackSpeed() : 1;
    }

    public void setMediaDrmCallback(MediaDrmCallback callback) {
        if (mVideoView != null) {
            mVideoView.setMediaDrmCallback(callback);
        }
    }

    /**
     * True only when a configurator exists, it has ad stitching enabled, and a stitcher update has
     * recorded ad info that no end event has cleared yet.
     */
    public boolean isAdStitchingPlaying() {
        MediaConfigurator configurator = getConfigurator();
        return configurator != null && configurator.isAdStitchingEnabled() && mAdStitching != null;
    }

    public void setAspectRatioMode(int aspectRatioMode) {
        if (mVideoView != null) {
            mVideoView.setAspectRatioMode(aspectRatioMode);
        }
    }

    public int getAspectRatioMode() {
        return mVideoView != null ? mVideoView.getAspectRatioMode() : 0;
    }

    /**
     * Registers the callback, the forwarder in all nine listener slots, the full-screen callback
     * and the position listener before storing the view; the position listener is added on
     * videoView directly because this class's addOnPositionUpdateListener checks mVideoView, which
     * still holds null or the previous view at this point.
     */
    protected void onBindVideoView(final VideoView videoView) {
        videoView.setCallback(mCallback);
        bindListener(videoView, mMediaEventsListener);
        videoView.addFullScreenCallback(mFullScreenSystemUiCallbacks);
        videoView.addOnPositionUpdateListener(mOnPositionUpdateListener, getUpdatePositionInterval());
        mVideoView = videoView;
    }

    /**
     * Undoes each registration made in onBindVideoView with a null or remove call, then clears the
     * field and the ad record; with nothing bound only the field and ad record are cleared.
     */
    protected void onUnbindVideoView() {
        final VideoView videoView = mVideoView;
        if (videoView != null) {
            videoView.setCallback(null);
            bindListener(videoView, null);
            videoView.removeFullScreenCallback(mFullScreenSystemUiCallbacks);
            videoView.removeOnPositionUpdateListener(mOnPositionUpdateListener);
        }
        mVideoView = null;
        onAdStitchingEnd();
    }

    /**
     * Default hooks: opening a request sets IDLE, preparing sets LOADING and onPrepared sets
     * PLAYBACK; an override that skips super leaves the controller state unchanged.
     */
    protected void onOpen(DataSource mediaRequest) {
        setControllerState(CONTROLLER_STATE_IDLE);
    }

    protected void onPreparing(DataSource mediaRequest) {
        setControllerState(CONTROLLER_STATE_LOADING);
    }

    protected void onPrepared() {
        setControllerState(CONTROLLER_STATE_PLAYBACK);
    }

    protected void onResume() {

    }

    protected void onPause() {

    }

    protected void onSeek(long position) {

    }

    protected void onSeekLive() {

    }

    /**
     * Also reached from the callback's onStopped; clears the stitched-ad record.
     */
    protected void onSeekCompleted() {
        onAdStitchingEnd();
    }

    protected void onCompletion() {

    }

    /**
     * Clears the ad record before entering ERROR, so isAdStitchingPlaying is already false when
     * onControllerStateChanged runs.
     */
    protected void onError(MediaError error) {
        onAdStitchingEnd();
        setControllerState(CONTROLLER_STATE_ERROR);
    }

    protected void onReset(boolean isNewMedia) {
        onAdStitchingEnd();
    }

    /**
     * Release drops the ad record and returns the controller to IDLE whether or not new media
     * follows.
     */
    protected void onRelease(boolean isNewMedia) {
        onAdStitchingEnd();
        setControllerState(CONTROLLER_STATE_IDLE);
    }


    protected void onID3DataStreamUpdate(long timestamp, long length, byte[] buffer, int offset) {

    }

    protected void onCodecInformationReady(Map<String, String> codecInformation) {

    }

    protected void onBitrateLoaded(List<IdBitrate> bitrates, int defaultBitrate) {

    }

    protected void onBitrateSwitched(IdBitrate bitrate) {

    }

    protected void onAudioStreamLoaded(List<IdLanguage> streams, int defaultStream) {

    }

    protected void onAudioStreamSwitched(IdLanguage stream) {

    }

    protected void onSubtitleLoaded(List<IdLanguage> subtitles, int defaultSubtitle) {

    }

    protected void onSubtitleSwitched(IdLanguage subtitle) {

    }

    protected void onThumbnailLoaded(List<IdThumbnail> thumbnails) {

    }

    protected void onClosedCaptionDetected(int captionChannel) {

    }

    protected void onClosedCaptionSwitched(int captionChannel) {

    }

    protected void onDebugModeChanged(boolean debugMode) {

    }

    protected void onBufferStateChanged(boolean buffering) {

    }

    protected void onConnectionStatusUpdated() {

    }

    protected void onPositionUpdate(long position) {

    }

    /**
     * Shows LOADING while an ad starts but keeps the prior state as the target. setControllerState
     * overwrites mTargetControllerState, so the saved value is written back in a finally block,
     * which also runs if onControllerStateChanged throws. Example: in PLAYBACK (8), current
     * becomes LOADING (2) while target stays 8; onAdvertisementPrepared or onAdvertisementStop
     * then restores 8 and fires the change hook.
     */
    protected void onAdvertisementStart() {
        final int targetControllerState = mCurrentControllerState;
        try {
            setControllerState(CONTROLLER_STATE_LOADING);
        } finally {
            mTargetControllerState = targetControllerState;
        }
    }

    /**
     * Restores the state saved by onAdvertisementStart; without a preceding ad start, target
     * equals current and setControllerState changes nothing.
     */
    protected void onAdvertisementPrepared() {
        setControllerState(mTargetControllerState);
    }

    protected void onAdvertisementStop() {
        setControllerState(mTargetControllerState);
    }

    protected void onConnectionChanged(Connection connection, boolean enabled) {
        onAdStitchingEnd();
    }

    protected void onFullScreenChanged(boolean fullScreen) {

    }

    protected void onFullScreenSystemUiEnabled() {

    }

    protected void onFullScreenSystemUiDisabled() {

    }

    protected void onFullScreenSystemUiShown() {

    }

    protected void onFullScreenSystemUiHidden() {

    }

    protected void onControllerStateChanged(int stateControllerState) {

    }

    protected void onScreenOrientationChanged(boolean landscape) {
    }

    protected void onAdStitchingStart(AdInfo ad) {
        mAdStitching = ad;
    }

    protected void onAdStitchingEnd() {
        mAdStitching = null;
    }

    /**
     * The string overloads wrap the URL in a DataSource and reuse openMedia, so they share its
     * unbound no-op; the next overload also passes the data source type.
     */
    public void openMedia(String url) throws NullPointerException, IllegalStateException, IllegalArgumentException {
        openMedia(new DataSource(url));
    }

    public void openMedia(String url, int dataSourceType) throws NullPointerException, IllegalStateException, IllegalArgumentException {
        openMedia(new DataSource(url, dataSourceType));
    }

    public VideoClosedCaptionDrawer.CaptionStyle getClosedCaptionConfigurator() {
        return mVideoView != null ? mVideoView.getClosedCaptionConfigurator() : null;
    }

    public CaptionSettings getSubtitleCCConfigurator() {
        return mVideoView != null ? mVideoView.getSubtitleCCConfigurator() : null;
    }

    public void setSupportScrolling(boolean supportScrolling) {
        if (mVideoView != null) {
            mVideoView.setSupportScrolling(supportScrolling);
        }
    }

    public void setFullScreenOrientation(int fullScreenOrientation) {
        if (mVideoView != null) {
            mVideoView.setFullScreenOrientation(fullScreenOrientation);
        }
    }

    public void setFullScreenOnLandscape(boolean fullScreenOnLandscape) {
        if (mVideoView != null) {
            mVideoView.setFullScreenOnLandscape(fullScreenOnLandscape);
        }
    }

    public void setFullScreenSystemUiSupported(boolean full) {
        if (mVideoView != null) {
            mVideoView.setFullScreenSystemUiSupported(full);
        }
    }

    /**
     * True only when a view is bound and it reports full-screen mode active.
     */
    public boolean isFullScreenSystemUiEnabled() {
        final VideoView controller = mVideoView;
        return controller != null && controller.isFullScreenActive();
    }

    public final void setFullScreenSystemUiShown(boolean show) {
        final VideoView controller = mVideoView;
        if (controller != null) {
            controller.setFullScreenSystemUiShown(show);
        }
    }

    public final boolean isVideoViewAvailable() {
        return mVideoView != null;
    }

    public final VideoView getVideoView() {
        return mVideoView;
    }


    public final int getControllerState() {
        return mCurrentControllerState;
    }


    public final boolean isInPlaybackState() {
        return mCurrentControllerState == CONTROLLER_STATE_PLAYBACK;
    }

    public final boolean isInLoadingState() {
        return mCurrentControllerState == CONTROLLER_STATE_LOADING;
    }


    public final boolean isInErrorState() {
        return mCurrentControllerState == CONTROLLER_STATE_ERROR;
    }

    public final boolean isInIdleState() {
        return mCurrentControllerState == CONTROLLER_STATE_IDLE;
    }


    public final boolean isLandscape() {
        return mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Records the value as target on every call, but updates the current state and fires
     * onControllerStateChanged only when it differs, so repeating the same state produces no
     * callback.
     */
    protected final void setControllerState(int stateControllerState) {
        mTargetControllerState = stateControllerState;
        if (mCurrentControllerState != stateControllerState) {
            mCurrentControllerState = stateControllerState;
            onControllerStateChanged(stateControllerState);
        }
    }

    /**
     * Asks the bound view to show its controller; hideFromVideoView below mirrors it, and both do
     * nothing while unbound.
     */
    protected final void showFromVideoView() {
        final VideoView view = mVideoView;
        if (view != null) {
            view.showController();
        }
    }

    protected final void hideFromVideoView() {
        final VideoView view = mVideoView;
        if (view != null) {
            view.hideController();
        }
    }

    /**
     * Each external listener field holds a single slot: setting a new listener replaces the old
     * one and null removes it; the forwarder reads these fields as events arrive.
     */
    private PreparedListener mOnPreparedListener;

    @Override
    public void setOnPreparedListener(PreparedListener l) {
        mOnPreparedListener = l;
    }

    private ID3DataListener mOnID3DataStreamUpdateListener;

    @Override
    public void setOnID3DataStreamUpdateListener(ID3DataListener l) {
        mOnID3DataStreamUpdateListener = l;
    }

    private CuePointListener mOnCuePointEventListener;

    @Override
    public void setOnCuePointEventListener(CuePointListener l) {
        mOnCuePointEventListener = l;
    }

    private CodecInformationListener mOnCodecInformationReadyListener;

    @Override
    public void setOnCodecInformationReadyListener(CodecInformationListener l) {
        mOnCodecInformationReadyListener = l;
    }

    private CompletionListener mOnCompletionListener;

    @Override
    public void setOnCompletionListener(CompletionListener l) {
        mOnCompletionListener = l;
    }

    private ErrorListener mOnErrorListener;

    @Override
    public void setOnErrorListener(ErrorListener l) {
        mOnErrorListener = l;
    }

    private RequestRestartListener mOnRequestRestartListener;

    @Override
    public void setOnRequestRestartListener(RequestRestartListener l) {
        mOnRequestRestartListener = l;
    }

    private FullScreenChangedListener mOnFullScreenChangedListener;

    @Override
    public void setOnFullScreenChangedListener(FullScreenChangedListener l) {
        mOnFullScreenChangedListener = l;
    }

    private AdStitcherUpdateListener mOnAdStitcherUpdateListener;

    @Override
    public void setOnAdStitcherUpdateListener(AdStitcherUpdateListener l) {
        mOnAdStitcherUpdateListener = l;
    }

    /**
     * Stores an outside listener in mCallback through setListener; the overrides above reach their
     * superclass before each controller hook.
     */
    public void setCallback(MediaPlayerListener callback) {
        mCallback.setListener(callback);
    }

    /**
     * Elapsed time from the stopwatch, which the forwarder's onPrepared resets, so it measures
     * watched time since the latest prepare.
     */
    public long getWatchedTime() {
        return mWatchedTimeHelper.getElapsed();
    }

    /**
     * Puts the same forwarder, or null on unbind, into all nine event listener slots; a listener
     * slot omitted here gets no events from the forwarder.
     */
    private static void bindListener(MediaPlayer control, MediaEventForwarder l) {
        control.setOnPreparedListener(l);
        control.setOnID3DataStreamUpdateListener(l);
        control.setOnCodecInformationReadyListener(l);
        control.setOnCompletionListener(l);
        control.setOnErrorListener(l);
        control.setOnRequestRestartListener(l);
        control.setOnFullScreenChangedListener(l);
        control.setOnCuePointEventListener(l);
        control.setOnAdStitcherUpdateListener(l);
    }


    public long getUpdatePositionInterval() {
        return mUpdatePositionInterval;
    }

    /**
     * The int argument widens into the long field; the listener is re-added with the new interval
     * only if a view is bound, otherwise the value waits for the next onBindVideoView.
     */
    public void setUpdatePositionInterval(int updatePositionInterval) {
        mUpdatePositionInterval = updatePositionInterval;
        addOnPositionUpdateListener(mOnPositionUpdateListener, updatePositionInterval);
    }

    /**
     * Sets the view's position listener without an interval, unlike the overload below, which adds
     * one with an interval.
     */
    public void addOnPositionUpdateListener(PositionUpdateListener listener) throws NullPointerException, IllegalArgumentException {
        if (mVideoView != null) {
            mVideoView.setPositionListener(listener);
        }
    }

    @Override
    public void addOnPositionUpdateListener(PositionUpdateListener listener, long interval) throws NullPointerException, IllegalArgumentException {
        if (mVideoView != null) {
            mVideoView.addOnPositionUpdateListener(listener, interval);
        }
    }

    @Override
    public void removeOnPositionUpdateListener(PositionUpdateListener listener) {
        if (mVideoView != null) {
            mVideoView.removeOnPositionUpdateListener(listener);
        }
    }

    public void setMediaConnection(Connection connection) {
        if (mVideoView != null) {
            mVideoView.setMediaConnection(connection);
        }
    }

    /**
     * Reports the view's isForeground flag; false while unbound.
     */
    public boolean isMediaConnectionEnabled() {
        return mVideoView != null ? mVideoView.isForeground() : false;
    }

    public Connection getMediaConnection() {
        return mVideoView != null ? mVideoView.getMediaConnection() : null;
    }

    public boolean checkExtraFeatures(int features) {
        return mVideoView != null ? mVideoView.supportsExtraFeature(features) : false;
    }

    public void setAdvertisementMode(int mode) {
        if (mVideoView != null) {
            mVideoView.setAdvertisementMode(mode);
        }
    }

    public boolean isAdvertisementCompleted() {
        return mVideoView != null ? mVideoView.isAdCompleted() : false;
    }

    public MediaPlaylist getAdvertisement() {
        return mVideoView != null ? mVideoView.getAdvertisement() : null;
    }

    public void setAdvertisement(MediaPlaylist advertisement) {
        if (mVideoView != null) {
            mVideoView.setAdvertisement(advertisement);
        }
    }

    /**
     * Queues readyTask on the view's media thread when a view is bound, and returns false in every
     * case.
     */
    public boolean openAdvertisement(Runnable readyTask) {
        if (mVideoView != null) {
            mVideoView.postToMediaThread(readyTask);
        }
        return false;
    }

    public void resumeAdvertisement() {
        if (mVideoView != null) {
            mVideoView.startAdvertising();
        }
    }

    public void pauseAdvertisement() {
        if (mVideoView != null) {
            mVideoView.stopAdvertising();
        }
    }

    public void setMediaAnalytics(TrackerFactory factory) {
        if (mVideoView != null) {
            mVideoView.setMediaAnalytics(factory);
        }
    }

    public List<IdThumbnail> getThumbnails() {
        return mVideoView != null ? mVideoView.getThumbnails() : null;
    }

    /**
     * Receives the view's discrete events; in each forwarded case the controller hook runs before
     * the external listener, so listeners observe state the hook already set. Restart requests and
     * cue points skip the hook and go to the listener only.
     */
    private class MediaEventForwarder implements PreparedListener, ID3DataListener,
            CodecInformationListener, CompletionListener, ErrorListener, RequestRestartListener,
            FullScreenChangedListener, CuePointListener, AdStitcherUpdateListener {

        /**
         * PLAYBACK is entered and the stopwatch reset before the outside listener runs, so a
         * listener reading getControllerState or getWatchedTime sees the new state and the reset
         * stopwatch.
         */
        @Override
        public void onPrepared() {
            VideoController.this.onPrepared();
            mWatchedTimeHelper.reset();
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared();
            }
        }

        @Override
        public void onID3Data(long timestamp, long length, byte[] buffer, int offset) {
            VideoController.this.onID3DataStreamUpdate(timestamp, length, buffer, offset);
            if (mOnID3DataStreamUpdateListener != null) {
                mOnID3DataStreamUpdateListener.onID3Data(timestamp, length, buffer, offset);
            }
        }

        @Override
        public void onCodecInformationReady(Map<String, String> codecInformation) {
            VideoController.this.onCodecInformationReady(codecInformation);
            if (mOnCodecInformationReadyListener != null) {
                mOnCodecInformationReadyListener.onCodecInformationReady(codecInformation);
            }
        }

        /**
         * The stopwatch stops after the hook and before the outside listener, so the listener
         * reads the final watched time.
         */
        @Override
        public void onCompletion() {
            VideoController.this.onCompletion();
            mWatchedTimeHelper.stop();
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion();
            }
        }

        @Override
        public void onError(MediaError error) {
            VideoController.this.onError(error);
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(error);
            }
        }

        /**
         * Only the outside listener can approve a restart; with none set the answer is false.
         */
        @Override
        public boolean onRequestRestart(Long pts) {
            return mOnRequestRestartListener != null ? mOnRequestRestartListener.onRequestRestart(pts) : false;
        }

        @Override
        public void onFullScreenChanged(boolean fullScreen) {
            VideoController.this.onFullScreenChanged(fullScreen);
            if (mOnFullScreenChangedListener != null) {
                mOnFullScreenChangedListener.onFullScreenChanged(fullScreen);
            }
        }

        /**
         * Cue points have no controller hook and go only to the outside listener.
         */
        @Override
        public void onCuePointStart() {
            if (mOnCuePointEventListener != null) {
                mOnCuePointEventListener.onCuePointStart();
            }
        }

        @Override
        public void onCuePointEnd() {
            if (mOnCuePointEventListener != null) {
                mOnCuePointEventListener.onCuePointEnd();
            }
        }

        /**
         * Records the ad for isAdStitchingPlaying before notifying the listener; each update
         * replaces the previous record.
         */
        @Override
        public void onAdStitcherUpdate(AdInfo ad) {
            VideoController.this.onAdStitchingStart(ad);
            if (mOnAdStitcherUpdateListener != null) {
                mOnAdStitcherUpdateListener.onAdStitcherUpdate(ad);
            }
        }

        /**
         * Clears the ad record, then calls the reset method on the same listener slot that
         * receives updates.
         */
        @Override
        public void onAdStitcherReset() {
            VideoController.this.onAdStitchingEnd();
            if (mOnAdStitcherUpdateListener != null) {
                mOnAdStitcherUpdateListener.onAdStitcherReset();
            }
        }
    }

    /**
     * Visibility helper constructed with a controller; its show and hide callbacks do nothing, so
     * visible effects come from a subclass.
     */
    public static class ControllerVisibilityHelper extends VisibilityHelper {
        private final VideoController controller;

        public ControllerVisibilityHelper(VideoController controller) {
            this.controller = controller;
        }

        @Override
        public void onShow(boolean animated) {
        }

        @Override
        public void onHide(boolean animated) {
        }
    }

    /**
     * Tracks whether a view is supported, requested visible and visible, and calls onShow or
     * onHide when that combination changes. Only show or hide ends the pending first update, and
     * until then support or request changes send no callback.
     */
    public static abstract class VisibilityHelper implements Showable {
        private boolean supported;
        private boolean requestedVisible;
        private boolean visible;
        private boolean animated;
        /**
         * True until the first show or hide, which always runs its callback path even when the
         * visible flag already matches.
         */
        private boolean pendingFirstUpdate = true;

        /**
         * Starts supported and requested visible; pendingFirstUpdate suppresses the change
         * callback here.
         */
        public VisibilityHelper() {
            updateState(true, true);
        }

        @Override
        public boolean isShowable() {
            // Showable means both supported and requested visible.
            return supported && requestedVisible;
        }

        @Override
        public void setSupported(boolean supported) {
            if (this.supported != supported) {
                updateState(supported, requestedVisible);
            }
        }

        @Override
        public void setRequestedVisible(boolean requestedVisible) {
            if (this.requestedVisible != requestedVisible) {
                updateState(supported, requestedVisible);
            }
        }

        /**
         * Remembers the animated flag for later onShowableChanged calls, marks the helper visible
         * and calls onShow only when showable; a repeated show while already visible does nothing
         * after the first update.
         */
        @Override
        public void show(boolean animated) {
            this.animated = animated;
            if (pendingFirstUpdate || !visible) {
                pendingFirstUpdate = false;
                visible = true;
                if (isShowable()) {
                    onShow(animated);
                }
            }
        }

        /**
         * Unlike show, calls onHide whether or not the helper is showable, and never animates the
         * first update. Example: a fresh helper's hide(true) sets visible false and calls
         * onHide(false).
         */
        @Override
        public void hide(boolean animated) {
            boolean firstUpdate = pendingFirstUpdate;
            if (firstUpdate || visible) {
                pendingFirstUpdate = false;
                visible = false;
                onHide(animated && !firstUpdate);
            }
        }

        protected void onShow(boolean animated) {

        }

        protected void onHide(boolean animated) {

        }

        /**
         * Becoming showable re-runs onShow with the last animated flag if visible; becoming
         * unshowable calls onHide(false) but leaves visible set, so a later return to showable
         * shows the view again.
         */
        protected void onShowableChanged(boolean showable) {
            if (showable) {
                if (visible) {
                    onShow(animated);
                }
            } else {
                onHide(false);
            }
        }

        /**
         * Compares showability before and after storing both flags and reports a change only after
         * the first update. Example: after show(true) with both flags true,
         * setRequestedVisible(false) turns showable from true to false and calls onHide(false);
         * setRequestedVisible(true) then calls onShow(true).
         */
        private void updateState(boolean supported, boolean requestedVisible) {
            final boolean oldShowable = isShowable();
            this.supported = supported;
            this.requestedVisible = requestedVisible;
            final boolean newShowable = isShowable();
            if (newShowable != oldShowable && !pendingFirstUpdate) {
                onShowableChanged(newShowable);
            }
        }
    }

    /**
     * Lets a view take requested visibility from setVisible instead of having its View visibility
     * changed.
     */
    public interface Visibility {
        void setRequestedVisible(boolean visible);
    }

    /**
     * Checked-state hook that setChecked prefers over Checkable and drawable levels.
     */
    public interface CheckableView {
        void setCheckedState(boolean checked);
    }

    /**
     * Enabled-state hook that setEnabled prefers over View.setEnabled.
     */
    public interface Enableable {
        void setEnabledState(boolean enabled);
    }

    /**
     * Selector loaded with the audio stream list and the index of the current stream; the change
     * listener receives the chosen stream.
     */
    public interface AudioStreamController extends Selector {
        void loadAudioStreams(List<IdLanguage> audioStreams, int current);

        void setOnAudioStreamChangeListener(AudioStreamChangeListener l);

        interface AudioStreamChangeListener {
            void onAudioStreamChanged(IdLanguage audioStream);
        }
    }

    public interface SubtitleController extends Selector {
        void loadSubtitles(List<IdLanguage> subtitles, int current);

        void setOnSubtitleChangeListener(SubtitleChangeListener l);

        interface SubtitleChangeListener {
            void onSubtitleChanged(IdLanguage subtitle);
        }
    }

    public interface SubtitleCCConfigurator {
        void loadThumbnails(List<IdThumbnail> thumbnails, String linkAsset, MetaDataProvider metaDataProvider);

        void onClear();

        interface MetaDataProvider {
            MetaDataInfo getMetaData(int cond, long poi);
        }
    }

    public interface ClosedCaptionControl extends Selector {
        void enableClosedCaption(int channel);

        void disableClosedCaption(int channel);

        void setOnClosedCaptionChangeListener(ClosedCaptionChangeListener l);

        interface ClosedCaptionChangeListener {
            void onClosedCaptionChanged(int index);
        }
    }

    public interface BitrateController extends Selector {
        IdBitrate DEFAULT_BITRATE = NO_BITRATE;

        void loadBitrates(List<IdBitrate> bitrates, int current);

        void setBitrate(int bitrate);

        void setBitrateFilter(BitrateFilter filter);

        void setOnBitrateChangeListener(BitrateChangeListener l);

        interface BitrateChangeListener {
            void onBitrateChanged(IdBitrate bitrate);

            void onBandwidthChanged(int bandwidth, int autoBandwidth);
        }

        interface BitrateFilter {
            boolean accept(IdBitrate bitrate);
        }
    }

    /**
     * Common base of the selector interfaces; its listener is told when a selector is shown or
     * hidden.
     */
    public interface Selector {
        void setOnSelectorChangeListener(SelectorChangeListener l);

        void refresh();

        interface SelectorChangeListener {
            void onSelectorShown(Selector controller);

            void onSelectorHidden(Selector controller);
        }
    }

    public interface SeekController {
        void setOnSeekStateChangeListener(SeekStateChangeListener l);

        float getPercent();

        long getSeekPosition();

        interface SeekStateChangeListener {
            void onSeekStateChanged(SeekController controller, int state);
        }
    }

    /**
     * Plain mutable snapshot passed to PlaybackStateListener; every field is public and starts at
     * Java's default value.
     */
    public static class PlaybackState {
        public boolean isOpen;
        public boolean isPrepared;
        public boolean isPlaying;
        public boolean isBuffering;
        public boolean isCompleted;

        public CharSequence title;
        public CharSequence subtitle;
        public CharSequence timeText;

        public SeekController seeker;

        public long seekPosition;
        public long currentPosition;
        public long startTime;
        public long duration;
        public long endTime;
        public long bufferedPosition;
        public long bytesLoaded;

        public float playbackSpeed;
        public float volume;
    }

    public interface Showable extends Visibility {
        boolean isShowable();

        void setSupported(boolean supported);

        void show(boolean animated);

        void hide(boolean animated);


    }

    public interface TimeFormatter {
        CharSequence getDefaultText();

        CharSequence formatPosition(long position, boolean fromSeekPosition);

        CharSequence formatDuration(long duration, boolean fromSeekPosition);
    }

    public interface TextSetter {
        public void setDisplayText(CharSequence text);
    }

    public interface PlaybackStateListener {
        public void onStateChanged(PlaybackState state);
    }

    public interface DebugInformationListener {
        public void setDebugInformation(String info);
    }

    // ViewFinders
    public static final List<View> findViews(View view, int id) {
        // Returns each view in the tree with the given id, the root included, in depth-first
        // pre-order; the result is null rather than empty when the root is null or nothing
        // matches.
        return view != null ? findViews(view, id, null) : null;
    }

    /**
     * Allocates the result list only on the first match and threads it through the recursion.
     * Example: a root with id 5 and children with ids 5 and 7 yields the root, then the first
     * child.
     */
    private static List<View> findViews(View view, int id, List<View> views) {
        if (view.getId() == id) {
            if (views == null) views = new ArrayList<>();
            views.add(view);
        }
        if (view instanceof ViewGroup) {
            final ViewGroup vg = (ViewGroup) view;
            final int c = vg.getChildCount();
            for (int i = 0; i < c; i++) {
                views = findViews(vg.getChildAt(i), id, views);
            }
        }
        return views;
    }

    // ViewSetters
    public static final void setVisible(View view, boolean visible) {
        // Visibility views receive a request; other views become VISIBLE or GONE, never INVISIBLE,
        // and a null view passes through to setVisibility, which ignores it.
        if (view instanceof Visibility) {
            ((Visibility) view).setRequestedVisible(visible);
        } else {
            setVisibility(view, visible ? View.VISIBLE : View.GONE);
        }
    }

    public static final void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Uses the first match among CheckableView, Checkable and a drawable level of 1 for checked or
     * 0 for unchecked; null is ignored.
     */
    public static final void setChecked(View view, boolean checked) {
        if (view != null) {
            if (view instanceof CheckableView) {
                ((CheckableView) view).setCheckedState(checked);
            } else if (view instanceof Checkable) {
                ((Checkable) view).setChecked(checked);
            } else {
                setDrawableLevel(view, checked);
            }
        }
    }

    /**
     * Prefers Enableable's own method over View.setEnabled; null is ignored.
     */
    public static void setEnabled(View view, boolean enabled) {
        if (view != null) {
            if (view instanceof Enableable) {
                ((Enableable) view).setEnabledState(enabled);
            } else {
                view.setEnabled(enabled);
            }
        }
    }

    public static void setDrawableLevel(View view, boolean checked) {
        setDrawableLevel(view, checked ? 1 : 0);
    }

    /**
     * An ImageView's level goes on its image drawable and any other view's on its background; a
     * null view or missing drawable is skipped.
     */
    public static void setDrawableLevel(View view, int level) {
        if (view != null) {
            Drawable d = view instanceof ImageView ? ((ImageView) view).getDrawable() : view.getBackground();
            if (d != null) d.setLevel(level);
        }
    }

    /**
     * TextSetter views take precedence over TextView; views of neither kind and null are left
     * unchanged.
     */
    public static final void setText(View view, CharSequence text) {
        if (view != null) {
            if (view instanceof TextSetter) {
                ((TextSetter) view).setDisplayText(text);
            } else if (view instanceof TextView) {
                ((TextView) view).setText(text);
            }
        }
    }
}
