package com.garlavo.media.core;

/**
 * Draws closed caption text handed over by the player, in step with the playback position.
 */
public interface ClosedCaptionRender {
    void postSample(long dts, String text);

    void updatePosition(long position);

    void reset();
}
