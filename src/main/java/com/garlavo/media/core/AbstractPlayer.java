package com.garlavo.media.core;

import android.view.SurfaceHolder;

/**
 * A player outside the library (for example a remote device) that NeuPlayer drives as its
 * Extended backend.
 */
public interface AbstractPlayer {
    void prepareAsync();

    void start();

    void pause();

    void stop();

    void release();

    void seekTo(long msec);

    void setDisplay(SurfaceHolder holder);

    void setVolume(float leftVolume, float rightVolume);

    int getVideoWidth();

    int getVideoHeight();

    long getDuration();

    long getCurrentPosition();

    boolean isLive();

    boolean isPlaying();

    boolean isPaused();

    boolean isStopped();

    boolean isBuffering();

    boolean canSeek();

    boolean canPreSeek();

    int getExtendFlags();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnBufferingStatusListener(OnBufferingStatusListener listener);

    void setOnClosedCaptionDetectedListener(OnClosedCaptionDetectedListener listener);

    void setOnSeekCompletedListener(OnSeekCompletedListener listener);

    void setOnErrorListener(OnErrorListener listener);

    interface OnPreparedListener {
        void onPrepared(AbstractPlayer player);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(AbstractPlayer player, int width, int height);
    }

    interface OnCompletionListener {
        void onCompletion(AbstractPlayer player);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(AbstractPlayer player, int percent);
    }

    interface OnBufferingStatusListener {
        void onBufferingStatus(AbstractPlayer player, boolean isBuffering);
    }

    interface OnClosedCaptionDetectedListener {
        void onClosedCaptionDetected(AbstractPlayer player, boolean hasClosedCaption);
    }

    interface OnSeekCompletedListener {
        void onSeekCompleted(AbstractPlayer player);
    }

    interface OnErrorListener {
        void onError(AbstractPlayer player, int what, int extra, String message);
    }
}
