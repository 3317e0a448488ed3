/*
 * Declares a playlist that reports its item count, current index, per-item duration and position,
 * and loads a DataSource from the start or from a given position. It also declares ad-related
 * steps, with MediaPlaylistListener reporting start, pause and stop.
 */
package com.garlavo.media.control;

/**
 * Interface definition of a media playlist.
 */
public interface MediaPlaylist {

    int getCount();

    int getCurrentIndex();

    long getItemDuration(int index);

    long getCurrentPosition();

    void load(DataSource mediaRequest);

    void loadAtPosition(DataSource mediaRequest, long position);

    void randomId();

    void submitAdRequest();

    void onInvalidParams();

    void playPrerolls();

    interface MediaPlaylistListener
    {

        void onStarted(MediaPlaylist p);

        void onPaused(MediaPlaylist p);

        void onStopped(MediaPlaylist p);

    }

    void onAdEvent(MediaPlaylistListener listener);

}
