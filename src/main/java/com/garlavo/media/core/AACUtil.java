package com.garlavo.media.core;

import java.nio.ByteBuffer;

/**
 * Builds the AAC AudioSpecificConfig (codec specific data) from an ADTS header.
 */
public class AACUtil {

    /**
     * Returns the two-byte AudioSpecificConfig for the ADTS frame at the start of data, or null
     * when data does not start with an ADTS sync word.
     */
    public static ByteBuffer extractCSD0(byte[] data, int size) {
        if (data == null || size < 7 || (data[0] & 0xff) != 0xff || (data[1] & 0xf0) != 0xf0) {
            return null;
        }
        int objectType = ((data[2] >> 6) & 0x03) + 1;
        int frequencyIndex = (data[2] >> 2) & 0x0f;
        int channelConfig = ((data[2] & 0x01) << 2) | ((data[3] >> 6) & 0x03);
        byte[] csd = new byte[2];
        csd[0] = (byte) ((objectType << 3) | (frequencyIndex >> 1));
        csd[1] = (byte) (((frequencyIndex & 0x01) << 7) | (channelConfig << 3));
        return ByteBuffer.wrap(csd);
    }
}
