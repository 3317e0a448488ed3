/*
 * Throws an IllegalArgumentException without a message when the given condition is false.
 */
package com.garlavo.media.core.mediacodec;

/**
 * Argument checks.
 */
public final class Assertions {

    private Assertions() {
    }

    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }
}
