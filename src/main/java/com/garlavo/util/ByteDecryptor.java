package com.garlavo.util;

import java.io.UnsupportedEncodingException;

/**
 * Cipher of an encrypted configuration feed. Not written here: see StringDecoder.
 */
public class ByteDecryptor {

    public static byte[] decryptBytes(byte[] cipherText, String key) throws UnsupportedEncodingException {
        throw new UnsupportedOperationException("Encrypted feeds are not supported.");
    }
}
