/*
 * Formats advertisement labels through one Formatter that writes into a reused StringBuilder.
 * formatRange renders the ad counter with counterFormat, and formatTime renders the remaining
 * seconds with remainingFormat. Both go through format, which clears the builder, formats into it
 * and returns a String copy, so text returned earlier is not changed by later calls.
 */
package com.garlavo.media.control.impl;

import com.garlavo.media.control.AdvertisementController;

import java.util.Formatter;
import java.util.Locale;

public class AdFormatter implements AdvertisementController.TimeFormatter {

    private static final CharSequence EMPTY = "";

    private final StringBuilder builder;
    private final Formatter formatter;
    private String counterFormat;
    private String remainingFormat;

    public AdFormatter() {
        this("AD %d : %d", ":%02d");
    }

    public AdFormatter(final String counterFormat, final String remainingFormat) {
        builder = new StringBuilder();
        formatter = new Formatter(builder, Locale.US);
        setCounterFormat(counterFormat);
        setRemainingFormat(remainingFormat);
    }

    public void setCounterFormat(final String format) throws NullPointerException {
        if (format == null) {
            throw new NullPointerException("Format must not be null.");
        }
        counterFormat = format;
    }

    public void setRemainingFormat(final String format) throws NullPointerException {
        if (format == null) {
            throw new NullPointerException("Format must not be null.");
        }
        remainingFormat = format;
    }

    @Override
    public CharSequence formatRange(final int index, final int count) {
        // A single ad, or none, yields the empty text; with the default format, index 2 and count
        // 3 give "AD 2 : 3".
        return count > 1 ? format(counterFormat, index, count) : EMPTY;
    }

    @Override
    public CharSequence formatTime(final long milliseconds) {
        // Adding 500 before the integer divide rounds to the nearest second, e.g. 14600 ms gives
        // 15100 / 1000 = 15 and, with the default format, ":15".
        final int seconds = (int) (Math.abs(500 + milliseconds) / 1000L);
        return format(remainingFormat, seconds);
    }

    private CharSequence format(final String format, final Object... args) {
        final StringBuilder builder = this.builder;
        builder.setLength(0);
        formatter.format(format, args);
        return builder.toString();
    }
}
