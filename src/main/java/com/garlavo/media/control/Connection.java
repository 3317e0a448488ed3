/*
 * Defines a connection that creates player engines for a media player and a data source, together
 * with the engine contract and its listener callbacks. AbstractPlayerEngine supplies default
 * answers for the live, audio, seekable and subtitle queries and holds one listener. Subclasses
 * report events through its protected notify methods, which do nothing while no listener is set.
 * AbstractConnection keeps an enabled flag and a lazily created listener set, and setEnabled
 * notifies the listeners only when the flag actually changes.
 */
package com.garlavo.media.control;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Interface definition of a connection.
 *
 */
public interface Connection {

    PlayerEngine createPlayerEngine(MediaPlayer mediaPlayer, DataSource mediaRequest);

    boolean isEnabled();

    void addListener(ConnectionListener listener);

    void removeListener(ConnectionListener listener);

    public static interface ConnectionListener
    {
        void onConnectionChanged(Connection conn);
    }

    /**
     * Interface definition of a player engine.
     */
    public static interface PlayerEngine {

        boolean isPrepared();

        boolean isPlaying();

        boolean isPaused();

        boolean isBuffering();

        int getVideoWidth();

        int getVideoHeight();

        boolean isSeekable();

        boolean isLive();

        boolean isAudioEnabled();

        void prepare();

        int getSubtitleTrack();

        void setVolume(float left, float right);

        long getPosition();

        long getDuration();

        void seek2(long seekPosition);

        void start();

        void pause2();

        void stop2();

        void release();

        void setListener(PlayerEngineListener listener);

        public interface PlayerEngineListener {

            void onPrepared(PlayerEngine playerEngine);

            void onVideoSizeChanged(PlayerEngine playerEngine, int width, int height);

            void onError(PlayerEngine playerEngine, int what, int extra, String ext);

            void onCompletion(PlayerEngine playerEngine);

            void onBufferingChanged(PlayerEngine playerEngine, boolean isBuffering);

            void onClosedCaptionChanged(PlayerEngine playerEngine, boolean hasClosedCaption);

            void onSeekCompleted(PlayerEngine playerEngine);

            void onStarted(PlayerEngine playerEngine);

        }
    }

    public static abstract class AbstractPlayerEngine implements PlayerEngine
    {
        /**
         * This is a single slot, so setListener replaces any earlier listener. Setting null
         * detaches it, and every notify call then becomes a no-op.
         */
        private PlayerEngineListener listener = null;

        /**
         * The defaults are not live, audio on, not seekable and subtitle track 0. An engine whose
         * media differs must override the matching method.
         */
        @Override
        public boolean isLive()
        {
            return false;
        }

        @Override
        public boolean isAudioEnabled()
        {
            return true;
        }

        @Override
        public boolean isSeekable()
        {
            return false;
        }

        @Override
        public int getSubtitleTrack()
        {
            return 0;
        }

        @Override
        public void setListener(PlayerEngineListener listener)
        {
            this.listener = listener;
        }

        /**
         * Each notify method passes this engine as the source, so one listener shared by several
         * engines can tell which one fired.
         */
        protected void notifyPrepared()
        {
            if (listener != null)
            {
                listener.onPrepared(this);
            }
        }

        protected void notifyVideoSizeChanged(int width, int height)
        {
            if (listener != null)
            {
                listener.onVideoSizeChanged(this, width, height);
            }
        }

        protected void notifyCompletion()
        {
            if (listener != null)
            {
                listener.onCompletion(this);
            }
        }

        protected void notifyBufferingChanged(boolean isBuffering)
        {
            if (listener != null)
            {
                listener.onBufferingChanged(this, isBuffering);
            }
        }

        protected void notifySeekCompleted()
        {
            if (listener != null)
            {
                listener.onSeekCompleted(this);
            }
        }

        protected void notifyError(int what, int extra, String ext)
        {
            if (listener != null)
            {
                listener.onError(this, what, extra, ext);
            }
        }

        protected void notifyStarted()
        {
            if (listener != null)
            {
                listener.onStarted(this);
            }
        }

        protected void notifyClosedCaptionChanged(boolean hasClosedCaption)
        {
            if (listener != null)
            {
                listener.onClosedCaptionChanged(this, hasClosedCaption);
            }
        }

    }

    public static abstract class AbstractConnection implements Connection
    {
        private boolean enabled;
        /**
         * The set is created on the first addListener and stays null until then; notifyListeners
         * and removeListener both handle that null. As a LinkedHashSet it keeps callbacks in
         * registration order and stores a duplicate listener only once.
         */
        private Set<ConnectionListener> listeners;

        public void setEnabled(boolean enabled)
        {
            // The notification is skipped when the value does not change. For example, calling
            // setEnabled(true) twice notifies the listeners once.
            if (this.enabled != enabled)
            {
                this.enabled = enabled;
                notifyListeners();
            }
        }

        protected void notifyListeners()
        {
            if (this.listeners != null && !this.listeners.isEmpty())
            {
                // The loop walks an array snapshot, so a listener may add or remove listeners
                // inside its callback without breaking this iteration.
                for (Object listener : this.listeners.toArray())
                {
                    ((ConnectionListener)listener).onConnectionChanged(this);
                }
            }
        }

        @Override
        public boolean isEnabled()
        {
            return enabled;
        }

        @Override
        public void addListener(ConnectionListener listener)
        {
            // A null listener is ignored rather than stored.
            if (listener != null)
            {
                if (this.listeners == null)
                {
                    this.listeners = new LinkedHashSet<>();
                }
                this.listeners.add(listener);
            }
        }

        @Override
        public void removeListener(ConnectionListener listener)
        {
            // Removing null, or removing before any listener was ever added, does nothing.
            if (listener != null && this.listeners != null)
            {
                this.listeners.remove(listener);
            }
        }

    }

}
