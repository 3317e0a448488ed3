package com.garlavo.media.core.mediacodec;

/**
 * A decoder found on the device and whether it adapts to resolution changes on its own.
 */
public final class MediaCodecInfo {
    public final String name;
    public final boolean adaptive;

    public MediaCodecInfo(String name, boolean adaptive) {
        this.name = name;
        this.adaptive = adaptive;
    }
}
