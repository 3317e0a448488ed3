package com.garlavo.media.core;

/**
 * Draws subtitle samples (text or bitmap) handed over by the player.
 */
public interface SubtitleRender {
    void postSample(int codec, int x, int y, int width, int height, byte[] data, int size);

    void videoSizeChanged(int width, int height);

    void reset();
}
