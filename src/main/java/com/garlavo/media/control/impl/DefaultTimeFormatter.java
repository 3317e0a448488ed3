/*
 * Turns millisecond times into labels through a Formatter writing into one reused StringBuilder.
 * formatPosition yields a localized live label, a placeholder or a cached rendering of its
 * argument, and formatDuration renders times with a leading minus for live content. Both end in
 * formatTime, which returns a String copy, so cached text survives later reuse of the builder.
 */
package com.garlavo.media.control.impl;

import android.content.Context;

import com.garlavo.media.control.LocalizedStrings;
import com.garlavo.media.control.VideoController;

import java.util.Formatter;
import java.util.Locale;

public class DefaultTimeFormatter implements VideoController.TimeFormatter {

    private final Context context;
    private final StringBuilder builder;
    private final Formatter formatter;
    private CharSequence cachedText;
    private long cachedDuration;

    public DefaultTimeFormatter(final Context context) {
        this.context = context;
        this.builder = new StringBuilder();
        this.formatter = new Formatter(builder, Locale.US);
    }

    @Override
    public CharSequence getDefaultText() {
        return "--:--:--";
    }

    @Override
    public CharSequence formatPosition(final long duration, final boolean live) {
        final CharSequence cache;
        if (live) {
            cache = LocalizedStrings.getString(context, "nl.player.live");
        } else {
            if (duration <= 0) {
                cache = getDefaultText();
            } else {
                // Formats again only when the value differs from the cached one.
                if (cachedText == null || cachedDuration != duration) {
                    final CharSequence text = formatTime(duration, false);
                    cachedDuration = duration;
                    cachedText = text;
                }
                cache = cachedText;
            }
        }
        return cache;
    }

    @Override
    public CharSequence formatDuration(final long time, final boolean live) {
        // Live with a positive time renders 0, giving "0:00"; live -65000 gives "-1:05".
        return formatTime(live && time > 0 ? 0 : time, live);
    }

    private String formatTime(long time, boolean live) {
        // Adding 500 rounds to the nearest second; 3725400 ms gives 3725 s, that is 1 h 2 min 5 s,
        // rendered "1:02:05".
        time = Math.abs(time) + 500;

        int seconds = (int) (time / 1000L);
        int hours = seconds / (60 * 60);
        int minutes = (seconds / 60) % 60;
        seconds = seconds % 60;

        final StringBuilder builder = this.builder;
        builder.setLength(0);

        if (live && hours + minutes + seconds  > 0) {
            builder.append("-");
        }

        if(hours > 0) {
            formatter.format("%d:%02d:%02d", hours, minutes, seconds);
        } else {
            formatter.format("%d:%02d", minutes, seconds);
        }
        return builder.toString();
    }
}
