package com.garlavo.android.chromecast.provider;

/**
 * The queue actions offered for a media item.
 */
public enum QueueButton {
    PLAY_NOW,
    PLAY_NEXT,
    ADD_TO_QUEUE
}
