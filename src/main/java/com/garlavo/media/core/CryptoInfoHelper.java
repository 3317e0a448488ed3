package com.garlavo.media.core;

import android.media.MediaCodec;

/**
 * Reads the encryption parameters the engine attaches to an encrypted sample. Layout: key id
 * length (1 byte) and key id, iv length (1 byte) and iv, subsample count (2 bytes), then per
 * subsample the clear byte count (2 bytes) and the encrypted byte count (4 bytes), big endian.
 */
public class CryptoInfoHelper {

    /**
     * clearOffset bytes at the start of the sample (parameter sets kept in the clear) are added to
     * the first subsample. Returns null when the metadata is missing or too short.
     */
    public static MediaCodec.CryptoInfo parseCryptoInfo(byte[] meta, int size, int clearOffset) {
        if (meta == null || size < 4 || size > meta.length) {
            return null;
        }
        int pos = 0;
        int keyIdLength = meta[pos++] & 0xff;
        if (pos + keyIdLength + 1 > size) {
            return null;
        }
        byte[] keyId = new byte[16];
        System.arraycopy(meta, pos, keyId, 0, Math.min(keyIdLength, 16));
        pos += keyIdLength;
        int ivLength = meta[pos++] & 0xff;
        if (pos + ivLength + 2 > size) {
            return null;
        }
        byte[] iv = new byte[16];
        System.arraycopy(meta, pos, iv, 0, Math.min(ivLength, 16));
        pos += ivLength;
        int count = ((meta[pos] & 0xff) << 8) | (meta[pos + 1] & 0xff);
        pos += 2;
        if (count <= 0 || pos + count * 6 > size) {
            return null;
        }
        int[] clear = new int[count];
        int[] encrypted = new int[count];
        for (int i = 0; i < count; i++) {
            clear[i] = ((meta[pos] & 0xff) << 8) | (meta[pos + 1] & 0xff);
            encrypted[i] = ((meta[pos + 2] & 0xff) << 24) | ((meta[pos + 3] & 0xff) << 16)
                    | ((meta[pos + 4] & 0xff) << 8) | (meta[pos + 5] & 0xff);
            pos += 6;
        }
        clear[0] += clearOffset;
        MediaCodec.CryptoInfo info = new MediaCodec.CryptoInfo();
        info.set(count, clear, encrypted, keyId, iv, MediaCodec.CRYPTO_MODE_AES_CTR);
        return info;
    }
}
