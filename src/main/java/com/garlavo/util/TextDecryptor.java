/*
 * Turns server responses that are not JSON into plain text. decryptContent chooses which responses
 * to decrypt. decrypt decodes the string to bytes, decrypts them with a key looked up by name from
 * configuration, reads the result as UTF-8 and replaces a fixed set of HTML entities. Failures
 * print a stack trace instead of throwing.
 */
package com.garlavo.util;

import android.text.TextUtils;

import com.garlavo.engine.application.configuration.ConfigurationManager;

import java.io.UnsupportedEncodingException;

public class TextDecryptor {
    public static String decryptContent(String response){
        // Kept as the untrimmed original and replaced only when decryption completes, so JSON
        // input, empty input and any exception return the response as given.
        String content = response;
        if (!TextUtils.isEmpty(response)) {
            response = response.trim();
            // content that does not end with '}' (not JSON) is treated as encrypted
            if (!TextUtils.isEmpty(response) && !response.endsWith("}")) {
                try{
                    String decryptKey = ConfigurationManager.ConfigurationAccess.resolveKey("nmcDecryptKey");

                    response = TextDecryptor.decrypt(decryptKey, response);
                    content = response;
                }catch (Exception e){e.printStackTrace();}
            }
        }
        return content;
    }


    /**
     * Returns an empty string instead of null when decoding fails or decryption throws
     * UnsupportedEncodingException.
     */
    public static String decrypt(String key, String data) {
        byte[] cipherText = null;
        try {
            cipherText = StringDecoder.decode(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] decryptedData = null;
        try {
            if (cipherText == null) return "";
            decryptedData = ByteDecryptor.decryptBytes(cipherText, key);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String s = "";
        if (decryptedData != null) {
            try {
                s = new String(decryptedData, "UTF-8");
                s = unescapeHtml(s);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return s;
    }

    /**
     * Handles only the listed entities; for example, "&ldquo;Hi&rdquo; &amp; more" becomes the
     * text with curly quotes and a plain "&", and "&nbsp;" becomes an ordinary space.
     */
    private static String unescapeHtml(String input) {
        if (TextUtils.isEmpty(input)) return "";

        input = input.replace("&lsquo;", "\u2018");
        input = input.replace("&rsquo;", "\u2019");
        input = input.replace("&ldquo;", "\u201C");
        input = input.replace("&rdquo;", "\u201D");
        input = input.replace("&trade;", "\u2122");

        // Order matters here. "&amp;" is replaced before "&lt;" and "&gt;", so "&amp;lt;" ends as
        // "<", not "&lt;".
        input = input.replace("&amp;", "&");
        input = input.replace("&frasl;", "/");
        input = input.replace("&lt;", "<");
        input = input.replace("&gt;", ">");
        input = input.replace("&hellip;", "\u2026");
        input = input.replace("&ndash;", "\u2013");
        input = input.replace("&quot;", "\"");
        input = input.replace("&nbsp;", " ");
        return input;
    }
}
