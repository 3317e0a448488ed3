/*
 * Scans every codec on the device for a decoder of a MIME type whose secure playback support
 * matches the requested flag, returning its name and whether it supports adaptive playback.
 */
package com.garlavo.media.core.mediacodec;

import android.annotation.TargetApi;
import android.media.MediaCodecList;
import android.media.MediaCodecInfo.CodecCapabilities;

/**
 * Looks up decoders in the device's codec list.
 */
@TargetApi(21)
public final class MediaCodecUtil {

    private MediaCodecUtil() {
    }

    /**
     * Returns the first decoder for mimeType (a secure one when secure is set), or null.
     */
    public static MediaCodecInfo getDecoderInfo(String mimeType, boolean secure) {
        // ALL_CODECS lists every codec, and the first match in list order is returned.
        android.media.MediaCodecInfo[] infos = new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos();
        for (android.media.MediaCodecInfo info : infos) {
            if (info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                // MIME types are compared ignoring case.
                if (!type.equalsIgnoreCase(mimeType)) {
                    continue;
                }
                CodecCapabilities capabilities = info.getCapabilitiesForType(type);
                boolean isSecure = capabilities.isFeatureSupported(CodecCapabilities.FEATURE_SecurePlayback);
                // An exact match is needed: secure=false also skips decoders that support secure
                // playback.
                if (secure != isSecure) {
                    continue;
                }
                boolean adaptive = capabilities.isFeatureSupported(CodecCapabilities.FEATURE_AdaptivePlayback);
                return new MediaCodecInfo(info.getName(), adaptive);
            }
        }
        // No matching decoder gives null.
        return null;
    }
}
