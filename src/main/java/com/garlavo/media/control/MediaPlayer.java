/*
 * Declares the media player contract: queries for the current request, bitrates, position,
 * duration, errors and codec data, setters for event callbacks, and an add/remove pair for
 * position updates. MediaPlayerListener gathers the broader player events into one callback
 * interface. ForwardingMediaPlayerListener relays each of those events to one replaceable delegate
 * and drops them while none is set. AbstractMediaPlayerListener gives each event an empty body, so
 * callers override only what they need.
 */
package com.garlavo.media.control;

import com.garlavo.media.control.assist.AdInfo;
import com.garlavo.media.core.DataType;

import java.util.List;
import java.util.Map;

/**
 * Interface definition of a media player.
 *
 */
public interface MediaPlayer {

    /**
     * Returns a DataSource, the same type that Connection.createPlayerEngine and
     * MediaPlaylist.load take as their media request.
     */
    DataSource getMediaRequest();

    void releaseMedia();

    /**
     * A single shared instance built from the arguments -1, 0 and null. As an interface field it
     * is implicitly public, static and final.
     */
    DataType.IdBitrate NO_BITRATE = new DataType.IdBitrate(-1, 0, null);

    DataType.IdBitrate getCurrentBitrate();

    int getBandwidth();

    List<DataType.IdBitrate> getBitrates();

    long getCurrentPosition();

    /**
     * Duration is an int while getCurrentPosition returns a long, so an implementation must fit
     * the duration into int range.
     */
    int getDuration();

    boolean isLive();

    /**
     * Returns a MediaError. One built with the three-argument constructor carries -1 as its
     * httpCode.
     */
    MediaError getLastError();

    void setOnPreparedListener(PreparedListener listener);

    interface PreparedListener
    {
        void onPrepared();
    }

    void setOnErrorListener(ErrorListener listener);

    interface ErrorListener
    {
        void onError(MediaError error);
    }

    /**
     * The qualified MediaPlayer.CompletionListener names the same nested type as the bare names
     * used by the other setters.
     */
    void setOnCompletionListener(MediaPlayer.CompletionListener listener);

    interface CompletionListener
    {
        void onCompletion();
    }

    void setOnRequestRestartListener(RequestRestartListener listener);

    interface RequestRestartListener
    {
        /**
         * The position is a boxed Long, so it can arrive as null, and unboxing it without a check
         * would throw NullPointerException.
         */
        boolean onRequestRestart(Long position);
    }

    /**
     * Both declared exceptions are unchecked, so callers are not forced to catch them.
     * EmptyTracker in TrackerFactory calls this with an interval of 500 unless it is given another
     * value.
     */
    void addOnPositionUpdateListener(PositionUpdateListener listener, long interval)  throws NullPointerException, IllegalArgumentException;

    /**
     * EmptyTracker keeps the instance it added in a field and passes that same object here when it
     * stops polling.
     */
    void removeOnPositionUpdateListener(PositionUpdateListener listener);

    interface PositionUpdateListener
    {
        void onPositionUpdate(long currentPosition);
    }

    void setOnID3DataStreamUpdateListener(ID3DataListener listener);

    interface ID3DataListener
    {
        void onID3Data(long sampleTime, long timestamp, byte[] data, int offset);
    }

    String getMultiCDNBytesString();

    /**
     * Unlike the other nested listeners, this one has two callbacks: an update that carries AdInfo
     * and a reset that carries nothing.
     */
    interface AdStitcherUpdateListener
    {
        void onAdStitcherUpdate(AdInfo adInfo);

        void onAdStitcherReset();
    }

    void setOnAdStitcherUpdateListener(AdStitcherUpdateListener listener);

    /**
     * Codec details are available both as a push through this listener and as a pull through
     * getCodecInformation, each as a string-to-string map.
     */
    void setOnCodecInformationReadyListener(CodecInformationListener listener);

    interface CodecInformationListener
    {
        void onCodecInformationReady(Map<String, String> info);
    }

    int getDropFrameCount();

    boolean isFullScreen();

    void setOnFullScreenChangedListener(FullScreenChangedListener listener);

    interface FullScreenChangedListener
    {
        void onFullScreenChanged(boolean fullscreen);
    }

    void setOnCuePointEventListener(CuePointListener listener);

    /**
     * Neither callback carries data, so start and end are a bare paired signal with nothing
     * identifying the cue point.
     */
    interface CuePointListener
    {
        public void onCuePointStart();

        public void onCuePointEnd();
    }

    /**
     * Returns a MediaConfigurator. Its SharedPreferences implementation has separate factory
     * methods for audio and video stores.
     */
    MediaConfigurator getConfigurator();

    Map<String, String> getCodecInformation();

    /**
     * Callback interface for player events,
     * including state changed, seek range changed, bitrate list changed, etc.
     */
    public static interface MediaPlayerListener
    {

        void onDecoderSelected(int decoderType);

        void onPauseStateChanged(boolean inPausedState);

        void onResumeStateChanged(boolean inResumedState);

        void onSeekStarted(long seekPosition);

        /**
         * Although deprecated, it is still part of the interface, so every implementation must
         * provide it; both adapter classes in this file do.
         */
        @Deprecated
        void onSeekRangeChanged(DataType.SeekRange seekRange);

        /**
         * changeType is a plain int whose values are not defined in this interface. The forwarding
         * adapter passes it through unchanged.
         */
        void onBitratesChanged(List<DataType.IdBitrate> idBitrates, int changeType);

        /**
         * This deprecated event passes only an int id, while onBitrateSelected passes the full
         * IdBitrate.
         */
        @Deprecated
        void onBitrateIdChanged(int bitrateId);

        void onBitrateSelected(DataType.IdBitrate idBitrate);

        void onAudioTracksChanged(List<DataType.IdLanguage> idLanguageList, int changeType);

        void onLanguageSelected(DataType.IdLanguage selectedLanguage);

        void onSubtitleTracksChanged(List<DataType.IdLanguage> idLanguageList, int changeType);

        void onSubtitleSelected(DataType.IdLanguage selectedSubtitle);

        void onThumbnailsChanged(List<DataType.IdThumbnail> thumbnails);

        void onDebugModeChanged(boolean debugging);

        void onMediaRequestStarted(DataSource request);

        void onMediaRequestChanged(DataSource request);

        void onStopped();

        void onStarted();

        void onBufferingChanged(boolean inBufferingState);

        void onBufferingComplete(long bufferTime);

        void onCaptionChannelChanged(int channelId);

        void onCaptionChannelSelected(int channelId);

        void onVideoSizeChanged(int width, int height);

        void onConnectionEnabledChanged(Connection conn, boolean enabled);

        void onReady();

        /**
         * The same boolean appears on onMediaOpening and onMediaReleased, matching the booleans
         * that Tracker2 takes on trackReset and trackRelease.
         */
        void onMediaOpening(boolean preparationCanceled);

        void onMediaReleased(boolean preparationCanceled);

        void onPlaylistAttached(MediaPlaylist playlist);

        void onPlaylistUpdated(MediaPlaylist playlist);

        void onPlaylistDetached(MediaPlaylist playlist);

    }

    /**
     * As an interface member it is implicitly public. A caller can register this object once and
     * swap the real listener later through setListener.
     */
    static class ForwardingMediaPlayerListener implements MediaPlayerListener
    {

        private MediaPlayerListener listener;

        /**
         * Passing null detaches the delegate, and later events are then discarded.
         */
        public void setListener(MediaPlayerListener listener)
        {
            this.listener = listener;
        }

        @Override
        public void onDecoderSelected(int decoderType) {
            // Every forwarding method uses this same pattern. The field is read on each event, so
            // a delegate swapped through setListener receives the very next event, and nothing is
            // queued while the field is null.
            if (listener != null) {
                listener.onDecoderSelected(decoderType);
            }
        }

        @Override
        public void onMediaRequestStarted(DataSource request) {
            if (listener != null) {
                listener.onMediaRequestStarted(request);
            }
        }

        @Override
        public void onMediaRequestChanged(DataSource request) {
            if (listener != null) {
                listener.onMediaRequestChanged(request);
            }
        }

        @Override
        public void onPauseStateChanged(boolean inPausedState) {
            if (listener != null) {
                listener.onPauseStateChanged(inPausedState);
            }
        }

        @Override
        public void onResumeStateChanged(boolean inResumedState) {
            if (listener != null) {
                listener.onResumeStateChanged(inResumedState);
            }
        }

        @Override
        public void onSeekStarted(long seekPosition) {
            if (listener != null) {
                listener.onSeekStarted(seekPosition);
            }
        }

        @Override
        public void onStarted() {
            if (listener != null) {
                listener.onStarted();
            }
        }

        @Override
        public void onStopped() {
            if (listener != null) {
                listener.onStopped();
            }
        }

        /**
         * Deprecated events are still forwarded, so a delegate that implements them keeps
         * receiving them.
         */
        @Override
        public void onSeekRangeChanged(DataType.SeekRange seekRange) {
            if (listener != null) {
                listener.onSeekRangeChanged(seekRange);
            }
        }

        @Override
        public void onBitratesChanged(List<DataType.IdBitrate> idBitrates, int changeType) {
            if (listener != null) {
                listener.onBitratesChanged(idBitrates, changeType);
            }
        }

        @Override
        public void onBitrateIdChanged(int bitrateId) {
            if (listener != null) {
                listener.onBitrateIdChanged(bitrateId);
            }
        }

        @Override
        public void onBitrateSelected(DataType.IdBitrate idBitrate)
        {
            if (listener != null)
            {
                listener.onBitrateSelected(idBitrate);
            }
        }

        @Override
        public void onAudioTracksChanged(List<DataType.IdLanguage> idLanguageList, int changeType) {
            if (listener != null) {
                listener.onAudioTracksChanged(idLanguageList, changeType);
            }
        }

        @Override
        public void onLanguageSelected(DataType.IdLanguage selectedLanguage)
        {
            if (listener != null)
            {
                listener.onLanguageSelected(selectedLanguage);
            }
        }

        @Override
        public void onSubtitleTracksChanged(List<DataType.IdLanguage> idLanguageList, int changeType) {
            if (listener != null) {
                listener.onSubtitleTracksChanged(idLanguageList, changeType);
            }
        }

        @Override
        public void onSubtitleSelected(DataType.IdLanguage selectedSubtitle)
        {
            if (listener != null)
            {
                listener.onSubtitleSelected(selectedSubtitle);
            }
        }

        @Override
        public void onThumbnailsChanged(List<DataType.IdThumbnail> thumbnails) {
            if (listener != null) {
                listener.onThumbnailsChanged(thumbnails);
            }
        }

        @Override
        public void onDebugModeChanged(boolean debugging) {
            if (listener != null) {
                listener.onDebugModeChanged(debugging);
            }
        }

        @Override
        public void onBufferingChanged(boolean inBufferingState) {
            if (listener != null) {
                listener.onBufferingChanged(inBufferingState);
            }
        }

        @Override
        public void onBufferingComplete(long bufferTime) {
            if (listener != null) {
                listener.onBufferingComplete(bufferTime);
            }
        }

        @Override
        public void onCaptionChannelChanged(int channelId) {
            if (listener != null) {
                listener.onCaptionChannelChanged(channelId);
            }
        }

        @Override
        public void onCaptionChannelSelected(int channelId) {
            if (listener != null) {
                listener.onCaptionChannelSelected(channelId);
            }
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            if (listener != null) {
                listener.onVideoSizeChanged(width, height);
            }
        }

        @Override
        public void onConnectionEnabledChanged(Connection conn, boolean enabled) {
            if (listener != null) {
                listener.onConnectionEnabledChanged(conn, enabled);
            }
        }

        @Override
        public void onReady() {
            if (listener != null) {
                listener.onReady();
            }
        }

        @Override
        public void onMediaOpening(boolean preparationCanceled) {
            if (listener != null) {
                listener.onMediaOpening(preparationCanceled);
            }
        }

        @Override
        public void onMediaReleased(boolean preparationCanceled)
        {
            if (listener != null)
            {
                listener.onMediaReleased(preparationCanceled);
            }
        }

        @Override
        public void onPlaylistAttached(MediaPlaylist playlist) {
            if (listener != null) {
                listener.onPlaylistAttached(playlist);
            }
        }

        @Override
        public void onPlaylistUpdated(MediaPlaylist playlist) {
            if (listener != null) {
                listener.onPlaylistUpdated(playlist);
            }
        }

        @Override
        public void onPlaylistDetached(MediaPlaylist playlist) {
            if (listener != null) {
                listener.onPlaylistDetached(playlist);
            }
        }
    }

    /**
     * Every method has an empty body, so a subclass overrides only the events it cares about.
     * Being abstract, the class cannot be instantiated directly, but an anonymous subclass with no
     * overrides is allowed.
     */
    public static abstract class AbstractMediaPlayerListener implements MediaPlayerListener
    {

        @Override
        public void onDecoderSelected(int decoderType)
        {

        }

        @Override
        public void onMediaRequestStarted(DataSource request) {

        }

        @Override
        public void onMediaRequestChanged(DataSource request) {

        }

        @Override
        public void onPauseStateChanged(boolean inPausedState) {

        }

        @Override
        public void onResumeStateChanged(boolean inResumedState) {

        }

        @Override
        public void onSeekStarted(long seekPosition) {

        }

        @Override
        public void onStarted() {

        }

        @Override
        public void onStopped() {

        }

        /**
         * Deprecated events also default to no-ops here, so subclasses need not implement them.
         */
        @Override
        public void onSeekRangeChanged(DataType.SeekRange seekRange) {

        }

        @Override
        public void onBitratesChanged(List<DataType.IdBitrate> idBitrates, int changeType) {

        }

        @Override
        public void onBitrateIdChanged(int bitrateId) {

        }

        @Override
        public void onBitrateSelected(DataType.IdBitrate idBitrate)
        {

        }

        @Override
        public void onAudioTracksChanged(List<DataType.IdLanguage> idLanguageList, int changeType) {

        }

        @Override
        public void onLanguageSelected(DataType.IdLanguage selectedLanguage) {

        }

        @Override
        public void onSubtitleTracksChanged(List<DataType.IdLanguage> idLanguageList, int changeType) {

        }

        @Override
        public void onSubtitleSelected(DataType.IdLanguage selectedSubtitle) {

        }

        @Override
        public void onThumbnailsChanged(List<DataType.IdThumbnail> thumbnails) {

        }

        @Override
        public void onDebugModeChanged(boolean debugging) {

        }

        @Override
        public void onBufferingChanged(boolean inBufferingState) {

        }

        @Override
        public void onBufferingComplete(long bufferTime)
        {

        }

        @Override
        public void onCaptionChannelChanged(int channelId) {

        }

        @Override
        public void onCaptionChannelSelected(int channelId) {

        }

        @Override
        public void onVideoSizeChanged(int width, int height) {

        }

        @Override
        public void onConnectionEnabledChanged(Connection conn, boolean enabled) {

        }

        @Override
        public void onReady() {

        }

        @Override
        public void onMediaOpening(boolean preparationCanceled) {

        }

        @Override
        public void onMediaReleased(boolean preparationCanceled) {

        }

        @Override
        public void onPlaylistAttached(MediaPlaylist playlist) {

        }

        @Override
        public void onPlaylistUpdated(MediaPlaylist playlist) {

        }

        /**
         * The playlist callbacks default to no-ops as well, so a subclass that ignores playlists
         * can leave all three alone.
         */
        @Override
        public void onPlaylistDetached(MediaPlaylist playlist) {

        }
    }

}
