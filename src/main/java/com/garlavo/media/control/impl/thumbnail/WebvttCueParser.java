/*
 * Checks the WEBVTT signature line and turns cue blocks into Cue.Builder settings. parseCue reads
 * a timing line, either first or after one identifier line, converts both timestamps to
 * microseconds plus actualStartTime, and joins the following non-empty lines, each trimmed, with
 * newlines as the cue text. The StringBuilder is reused across calls, so one parser must not serve
 * two threads at once.
 */
package com.garlavo.media.control.impl.thumbnail;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class WebvttCueParser {
    /**
     * Group 1 is the start, group 2 the end and group 3 any trailing cue settings, which are not
     * used.
     */
    public static final Pattern CUE_HEADER_PATTERN = Pattern.compile("^(\\S+)\\s+-->\\s+(\\S+)(.*)?$");
    /**
     * Allows an optional BOM character and any text after a space or tab, e.g. "WEBVTT -
     * thumbnails".
     */
    private static final Pattern WEBVTT_HEADER_PATTERN = Pattern.compile("^\ufeff?WEBVTT(( |\t).*)?$");
    private final StringBuilder textBuilder = new StringBuilder();

    public WebvttCueParser() {
    }

    public boolean parseCue(WebvttBuffer webvttData, Cue.Builder builder, long actualStartTime) {
        // The decoder only calls parseCue after nextEventType has seen a non-empty line here, so
        // firstLine is not null.
        String firstLine = webvttData.readLine();
        Matcher cueHeaderMatcher = CUE_HEADER_PATTERN.matcher(firstLine);
        boolean parsed;
        if (cueHeaderMatcher.matches()) {
            parsed = parseCueBlock(null, cueHeaderMatcher, webvttData, builder, this.textBuilder, actualStartTime);
        } else {
            String secondLine = webvttData.readLine();
            cueHeaderMatcher = CUE_HEADER_PATTERN.matcher(secondLine);
            if (cueHeaderMatcher.matches()) {
                // The identifier is trimmed and passed on, but setCueText does not use it.
                parsed = parseCueBlock(firstLine.trim(), cueHeaderMatcher, webvttData, builder, this.textBuilder, actualStartTime);
            } else {
                parsed = false;
            }
        }

        return parsed;
    }

    static void setCueText(String id, String markup, Cue.Builder builder) {
        builder.setText(markup);
    }

    private static boolean parseCueBlock(String id, Matcher cueHeaderMatcher, WebvttBuffer webvttData, Cue.Builder builder, StringBuilder textBuilder, long actualStartTime) {
        boolean success = true;

        try {
            // Timestamps that Long.parseLong rejects skip just this cue; a timestamp with no '.'
            // part throws an index exception instead, which reaches decode's catch and drops the
            // whole set.
            builder.setStartTime(parseTimestamp(cueHeaderMatcher.group(1)) + actualStartTime)
                    .setEndTime(parseTimestamp(cueHeaderMatcher.group(2)) + actualStartTime);
        } catch (NumberFormatException e) {
            Log.w("WebvttCueParser", "Skipping cue with bad header: " + cueHeaderMatcher.group());
            return false;
        }

        textBuilder.setLength(0);

        String line;
        // The text ends at the first empty line or end of input, which leaves the buffer at the
        // start of the next block.
        while((line = webvttData.readLine()) != null && !line.isEmpty()) {
            if (textBuilder.length() > 0) {
                textBuilder.append("\n");
            }

            textBuilder.append(line.trim());
        }

        String text = textBuilder.toString();
        setCueText(id, text, builder);
        return success;
    }

    static void parseHeader(WebvttBuffer input) throws RuntimeException{
        String line = input.readLine();
        if (line == null || !WEBVTT_HEADER_PATTERN.matcher(line).matches()) {
            // WebvttDecoder.decode catches this and returns null.
            throw new RuntimeException("Expected WEBVTT. Got " + line);
        }
    }

    // Parses "[hh:]mm:ss.ttt" into microseconds.
    private static long parseTimestamp(String timestamp) throws NumberFormatException {
        long value = 0L;
        String[] parts = timestamp.split("\\.", 2);
        String[] subparts = parts[0].split(":");
        String[] units = subparts;
        int count = subparts.length;

        for(int index = 0; index < count; ++index) {
            String subpart = units[index];
            // Each colon part multiplies the running value by 60; e.g. "01:02:03.500" gives 3723
            // s, then (3723 * 1000 + 500) * 1000 = 3723500000.
            value = 60L * value + Long.parseLong(subpart);
        }

        value = (value * 1000L + Long.parseLong(parts[1])) * 1000L;
        return value;
    }
}
