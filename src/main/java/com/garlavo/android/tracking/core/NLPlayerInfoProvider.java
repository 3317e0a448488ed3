package com.garlavo.android.tracking.core;

import java.util.Map;

/**
 * What the media collectors read from the player at collect time.
 */
public interface NLPlayerInfoProvider {

    long getCurrentPosition();

    String getWindowMode();

    String getBitrateMode();

    int getCurrentBitrate();

    int getDropFrameCount();

    int getBandwidth();

    String getMultiCDNBytesString();

    Map<String, String> getCodecInfo();

    String getPlayerVersion();
}
