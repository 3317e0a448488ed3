package com.garlavo.util;

/**
 * Text form of an encrypted configuration feed. The feed cipher is not written here: an encrypted
 * feed is not read, and TextDecryptor.decrypt returns "" for it. Plain JSON feeds never get here.
 */
public class StringDecoder {

    public static byte[] decode(String data) {
        throw new UnsupportedOperationException("Encrypted feeds are not supported.");
    }
}
