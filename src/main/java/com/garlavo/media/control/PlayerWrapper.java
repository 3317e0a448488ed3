/*
 * Forwards MediaPlayer queries and calls to one attached player, and returns zero, false or null
 * while nothing is attached. When the attached player is a MediaPlayerManager, a private
 * ListenerDispatcher is installed in its callback slots. The dispatcher fans each event out to
 * listener sets that clients fill through the add/remove methods. Wrapping another PlayerWrapper
 * reuses that wrapper's dispatcher, so listeners added through either object land in the same
 * sets. attach always runs detach first, which releases the previous manager's media and unbinds
 * its dispatcher before the new player is taken. The single-listener setters throw, and the
 * add/remove pairs are the registration path instead.
 */
package com.garlavo.media.control;

import com.garlavo.media.core.DataType;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PlayerWrapper implements MediaPlayer {
    /**
     * Current delegate. It is null before attach and after detach, and then each forwarding method
     * below falls back to its default or does nothing.
     */
    private MediaPlayer player;
    /**
     * Set only when the delegate is a MediaPlayerManager. detach uses it to release media and
     * unbind the dispatcher, so a wrapped PlayerWrapper is never released through this wrapper.
     */
    private MediaPlayerManager mediaPlayer;
    /**
     * Event fan-out target. It stays null for a delegate that is neither a MediaPlayerManager nor
     * a PlayerWrapper, or when the wrapped PlayerWrapper has none; the add/remove listener methods
     * then silently do nothing.
     */
    private ListenerDispatcher dispatcher;

    public PlayerWrapper() {
    }

    /**
     * Returns this for chaining. Calling detach first matters: without it, a previously attached
     * manager would keep its media and keep calling the old dispatcher. For a wrapped
     * PlayerWrapper, the dispatcher shared is the one it holds right now. If that wrapper later
     * attaches again, it gets a new dispatcher and the two stop sharing listeners.
     */
    public PlayerWrapper attach(MediaPlayer player) {
        detach();

        this.player = player;
        if (player instanceof MediaPlayerManager) {
            this.mediaPlayer = (MediaPlayerManager) player;
            dispatcher = new ListenerDispatcher();
            bindListeners(mediaPlayer, dispatcher);
        } else if (player instanceof PlayerWrapper) {
            dispatcher = ((PlayerWrapper) player).dispatcher;
        }

        return this;
    }

    /**
     * Once the fields are null, a second call changes nothing. The dropped dispatcher takes its
     * listener sets with it, so after a new manager is attached, listeners must be added again.
     */
    public void detach() {
        this.player = null;
        this.dispatcher = null;

        if (mediaPlayer != null) {
            // Media is released while the dispatcher is still bound, so any callback the release
            // emits synchronously still reaches the current listeners. Passing null to
            // bindListeners afterwards clears the manager's slots.
            mediaPlayer.releaseMedia();
            bindListeners(mediaPlayer, null);
            mediaPlayer = null;
        }
    }

    @Override
    public MediaConfigurator getConfigurator() {
        return player != null ? player.getConfigurator() : null;
    }

    @Override
    public void releaseMedia() {
        if (player != null) player.releaseMedia();
    }

    /**
     * When detached, isLive reports false and the numeric getters report 0, so callers cannot tell
     * a detached wrapper from a real zero.
     */
    @Override
    public boolean isLive() {
        return player != null ? player.isLive() : false;
    }

    @Override
    public DataSource getMediaRequest() {
        return player != null ? player.getMediaRequest() : null;
    }

    @Override
    public long getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0l;
    }

    @Override
    public int getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    @Override
    public int getDropFrameCount() {
        return player != null ? player.getDropFrameCount() : 0;
    }

    @Override
    public String getMultiCDNBytesString() {
        return player != null ? player.getMultiCDNBytesString() : null;
    }

    @Override
    public MediaError getLastError() {
        return player != null ? player.getLastError() : null;
    }

    @Override
    public Map<String, String> getCodecInformation() {
        return player != null ? player.getCodecInformation() : null;
    }

    @Override
    public List<DataType.IdBitrate> getBitrates() {
        return player != null ? player.getBitrates() : null;
    }

    @Override
    public DataType.IdBitrate getCurrentBitrate() {
        return player != null ? player.getCurrentBitrate() : null;
    }

    @Override
    public int getBandwidth() {
        return player != null ? player.getBandwidth() : 0;
    }

    /**
     * The deprecated single-listener and full-screen members throw UnsupportedOperationException
     * instead of forwarding.
     */
    @Deprecated
    @Override
    public boolean isFullScreen() {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    @Override
    public void setOnPreparedListener(PreparedListener l) {
        throw new UnsupportedOperationException();
    }

    /**
     * Adds to the dispatcher's set. A null listener is ignored, and a listener already present is
     * not added twice because the set is a LinkedHashSet. Nothing happens while no dispatcher
     * exists, so call this after attach.
     */
    public void addOnPreparedListener(PreparedListener l) {
        if (l != null && dispatcher != null) {
            dispatcher.preparedListeners.add(l);
        }
    }

    /**
     * Removing a listener that was never added leaves the set unchanged.
     */
    public void removeOnPreparedListener(PreparedListener l) {
        if (l != null && dispatcher != null) {
            dispatcher.preparedListeners.remove(l);
        }
    }

    @Deprecated
    @Override
    public void setOnID3DataStreamUpdateListener(ID3DataListener l) {
        throw new UnsupportedOperationException();
    }

    /**
     * The cue point, restart request and ad stitcher setters also throw, and this class offers no
     * add method for those events.
     */
    @Override
    public void setOnCuePointEventListener(CuePointListener l) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    @Override
    public void setOnCodecInformationReadyListener(CodecInformationListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setOnCompletionListener(CompletionListener l) {
        throw new UnsupportedOperationException();
    }

    /**
     * Follows the same rules as addOnPreparedListener: ignored for null or while no dispatcher is
     * present.
     */
    public void addOnCompletionListener(CompletionListener l) {
        if (l != null && dispatcher != null) {
            dispatcher.completionListeners.add(l);
        }
    }

    public void removeOnCompletionListener(CompletionListener l) {
        if (l != null && dispatcher != null) {
            dispatcher.completionListeners.remove(l);
        }
    }

    @Override
    public void setOnErrorListener(ErrorListener l) {
        throw new UnsupportedOperationException();
    }

    /**
     * Error listeners run in the order they were added, each receiving the same MediaError
     * instance.
     */
    public void addOnErrorListener(ErrorListener l) {
        if (l != null && dispatcher != null) {
            dispatcher.errorListeners.add(l);
        }
    }

    public void removeOnErrorListener(ErrorListener l) {
        if (l != null && dispatcher != null) {
            dispatcher.errorListeners.remove(l);
        }
    }

    @Override
    public void setOnRequestRestartListener(RequestRestartListener l) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    @Override
    public void setOnFullScreenChangedListener(FullScreenChangedListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setOnAdStitcherUpdateListener(AdStitcherUpdateListener l) {
        throw new UnsupportedOperationException();
    }

    /**
     * Position listeners bypass the dispatcher and go straight to the delegate. They are not moved
     * to a newly attached player, and they are dropped silently while detached. The declared
     * exceptions come from the delegate.
     */
    @Override
    public void addOnPositionUpdateListener(PositionUpdateListener l, long interval) throws NullPointerException, IllegalArgumentException {
        if (player != null) player.addOnPositionUpdateListener(l, interval);
    }

    @Override
    public void removeOnPositionUpdateListener(PositionUpdateListener l) {
        if (player != null) player.removeOnPositionUpdateListener(l);
    }

    /**
     * Points the manager's general listener and its six single-event callback slots at the
     * dispatcher. With a null dispatcher, as detach passes, it clears all seven.
     */
    private static void bindListeners(MediaPlayerManager mediaPlayerManager, ListenerDispatcher dispatcher) {
        mediaPlayerManager.setListener(dispatcher);
        mediaPlayerManager.setOnPreparedListener(dispatcher);
        mediaPlayerManager.setOnID3DataStreamUpdateListener(dispatcher);
        mediaPlayerManager.setOnCodecInformationReadyListener(dispatcher);
        mediaPlayerManager.setOnCompletionListener(dispatcher);
        mediaPlayerManager.setOnErrorListener(dispatcher);
        mediaPlayerManager.setOnRequestRestartListener(dispatcher);
    }

    /**
     * Implements each interface bound in bindListeners and relays every event to the matching
     * LinkedHashSet in registration order. The sets are package-visible fields that the outer
     * class mutates directly. A listener that adds to or removes from the same set while being
     * called makes the for-each iterator throw ConcurrentModificationException.
     */
    private static class ListenerDispatcher implements
            MediaPlayerListener, CodecInformationListener,
            CompletionListener, ErrorListener, ID3DataListener, PreparedListener, RequestRestartListener {
        Set<PreparedListener> preparedListeners = new LinkedHashSet<PreparedListener>();
        Set<ID3DataListener> id3Listeners = new LinkedHashSet<ID3DataListener>();
        Set<CodecInformationListener> codecListeners = new LinkedHashSet<CodecInformationListener>();
        Set<CompletionListener> completionListeners = new LinkedHashSet<CompletionListener>();
        Set<ErrorListener> errorListeners = new LinkedHashSet<ErrorListener>();
        Set<RequestRestartListener> seekListeners = new LinkedHashSet<RequestRestartListener>();
        Set<MediaPlayerListener> playerCallbacks = new LinkedHashSet<MediaPlayerListener>();

        @Override
        public void onPrepared() {
            for (PreparedListener l : preparedListeners) {
                l.onPrepared();
            }
        }

        @Override
        public void onID3Data(long dts, long pts, byte[] data, int offset) {
            for (ID3DataListener l : id3Listeners) {
                l.onID3Data(dts, pts, data, offset);
            }
        }

        @Override
        public void onCodecInformationReady(Map<String, String> codecInformations) {
            for (CodecInformationListener l : codecListeners) {
                l.onCodecInformationReady(codecInformations);
            }
        }

        @Override
        public void onCompletion() {
            for (CompletionListener l : completionListeners) {
                l.onCompletion();
            }
        }

        @Override
        public void onError(MediaError error) {
            for (ErrorListener l : errorListeners) {
                l.onError(error);
            }
        }

        /**
         * Asks every listener without stopping at the first true, and returns true if any of them
         * accepted; with no listeners it returns false. Example: answers false, true, false give
         * true, and all three listeners are still called.
         */
        @Override
        public boolean onRequestRestart(Long seekPosition) {
            boolean result = false;
            for (RequestRestartListener l : seekListeners) {
                if (l.onRequestRestart(seekPosition)) result = true;
            }
            return result;
        }

        /**
         * This callback and each one below it forward the arguments unchanged to every registered
         * MediaPlayerListener.
         */
        @Override
        public void onDecoderSelected(int decoderType) {
            for (MediaPlayerListener l : playerCallbacks) l.onDecoderSelected(decoderType);
        }

        @Override
        public void onMediaRequestStarted(DataSource media) {
            for (MediaPlayerListener l : playerCallbacks) l.onMediaRequestStarted(media);
        }

        @Override
        public void onMediaRequestChanged(DataSource media) {
            for (MediaPlayerListener l : playerCallbacks) l.onMediaRequestChanged(media);
        }

        @Override
        public void onPauseStateChanged(boolean fromUser) {
            for (MediaPlayerListener l : playerCallbacks) l.onPauseStateChanged(fromUser);
        }

        @Override
        public void onResumeStateChanged(boolean fromUser) {
            for (MediaPlayerListener l : playerCallbacks) l.onResumeStateChanged(fromUser);
        }

        @Override
        public void onSeekStarted(long seekPosition) {
            for (MediaPlayerListener l : playerCallbacks) l.onSeekStarted(seekPosition);
        }

        @Override
        public void onStarted() {
            for (MediaPlayerListener l : playerCallbacks) l.onStarted();
        }

        @Override
        public void onStopped() {
            for (MediaPlayerListener l : playerCallbacks) l.onStopped();
        }

        @Deprecated
        @Override
        public void onSeekRangeChanged(DataType.SeekRange seek) {
            for (MediaPlayerListener l : playerCallbacks) l.onSeekRangeChanged(seek);
        }

        @Override
        public void onBitratesChanged(List<DataType.IdBitrate> bitrates, int selected) {
            for (MediaPlayerListener l : playerCallbacks) l.onBitratesChanged(bitrates, selected);
        }

        @Deprecated
        @Override
        public void onBitrateIdChanged(int bitrateId) {
            for (MediaPlayerListener l : playerCallbacks) l.onBitrateIdChanged(bitrateId);
        }

        @Override
        public void onBitrateSelected(DataType.IdBitrate bitrate) {
            for (MediaPlayerListener l : playerCallbacks) l.onBitrateSelected(bitrate);
        }

        @Override
        public void onAudioTracksChanged(List<DataType.IdLanguage> tracks, int selected) {
            for (MediaPlayerListener l : playerCallbacks) l.onAudioTracksChanged(tracks, selected);
        }

        @Override
        public void onLanguageSelected(DataType.IdLanguage track) {
            for (MediaPlayerListener l : playerCallbacks) l.onLanguageSelected(track);
        }

        @Override
        public void onSubtitleTracksChanged(List<DataType.IdLanguage> tracks, int selected) {
            for (MediaPlayerListener l : playerCallbacks) l.onSubtitleTracksChanged(tracks, selected);
        }

        @Override
        public void onSubtitleSelected(DataType.IdLanguage track) {
            for (MediaPlayerListener l : playerCallbacks) l.onSubtitleSelected(track);
        }

        @Override
        public void onThumbnailsChanged(List<DataType.IdThumbnail> thumbnails) {
            for (MediaPlayerListener l : playerCallbacks) l.onThumbnailsChanged(thumbnails);
        }

        @Override
        public void onDebugModeChanged(boolean inDebugMode) {
            for (MediaPlayerListener l : playerCallbacks) l.onDebugModeChanged(inDebugMode);
        }

        @Override
        public void onBufferingChanged(boolean entered) {
            for (MediaPlayerListener l : playerCallbacks) l.onBufferingChanged(entered);
        }

        @Override
        public void onBufferingComplete(long dt) {
            for (MediaPlayerListener l : playerCallbacks) l.onBufferingComplete(dt);
        }

        @Override
        public void onCaptionChannelChanged(int channels) {
            for (MediaPlayerListener l : playerCallbacks) l.onCaptionChannelChanged(channels);
        }

        @Override
        public void onCaptionChannelSelected(int selected) {
            for (MediaPlayerListener l : playerCallbacks) l.onCaptionChannelSelected(selected);
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            for (MediaPlayerListener l : playerCallbacks) l.onVideoSizeChanged(width, height);
        }

        @Override
        public void onConnectionEnabledChanged(Connection c, boolean enabled) {
            for (MediaPlayerListener l : playerCallbacks) l.onConnectionEnabledChanged(c, enabled);
        }

        @Override
        public void onReady() {
            for (MediaPlayerListener l : playerCallbacks) l.onReady();
        }

        @Override
        public void onPlaylistAttached(MediaPlaylist ad) {
            for (MediaPlayerListener l : playerCallbacks) l.onPlaylistAttached(ad);
        }

        @Override
        public void onPlaylistUpdated(MediaPlaylist ad) {
            for (MediaPlayerListener l : playerCallbacks) l.onPlaylistUpdated(ad);
        }

        @Override
        public void onPlaylistDetached(MediaPlaylist ad) {
            for (MediaPlayerListener l : playerCallbacks) l.onPlaylistDetached(ad);
        }

        @Override
        public void onMediaOpening(boolean openingMeida) {
            for (MediaPlayerListener l : playerCallbacks) l.onMediaOpening(openingMeida);
        }

        @Override
        public void onMediaReleased(boolean openingMeida) {
            for (MediaPlayerListener l : playerCallbacks) l.onMediaReleased(openingMeida);
        }
    }
}
