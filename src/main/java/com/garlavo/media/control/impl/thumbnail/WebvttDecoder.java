/*
 * Downloads a WebVTT thumbnail index and parses it into a ThumbnailSet. After the signature check
 * and header lines, parseBlocks loops on nextEventType, which peeks at the next line without
 * consuming it: blank lines, NOTE and STYLE blocks are skipped, and any other line starts a cue
 * handed to WebvttCueParser. A failure while fetching or parsing makes decode return null. Buffer
 * and builder are instance state, so one decoder serves one decode at a time.
 */
package com.garlavo.media.control.impl.thumbnail;

import android.text.TextUtils;

import java.util.ArrayList;

public class WebvttDecoder {
    private final WebvttCueParser cueHeaderParser = new WebvttCueParser();
    private final WebvttBuffer buffer = new WebvttBuffer();
    private final Cue.Builder cueBuilder = new Cue.Builder();

    public WebvttDecoder() {
    }

    public ThumbnailSet decode(String imageServer, String vttUrl, long actualStartTime) {
        if (TextUtils.isEmpty(vttUrl)) {
            return null;
        }
        try {
            byte[] bytes = HttpLoader.fetchBytes(vttUrl);
            // The whole body is held in memory before parsing starts.
            return parseBlocks(bytes, bytes.length, vttUrl, actualStartTime, imageServer);
        } catch (Exception e) {
            // Catching Exception also covers the RuntimeException thrown for a missing WEBVTT
            // signature.
            e.printStackTrace();
        }
        return null;
    }

    private  ThumbnailSet parseBlocks(byte[] bytes, int length, String vttUrl, long actualStartTime, String imageServer) {
        this.buffer.reset(bytes, length);
        this.cueBuilder.reset();
        WebvttCueParser.parseHeader(this.buffer);

        // Skip the remaining header lines
        while (!TextUtils.isEmpty(this.buffer.readLine())) {

        }

        ArrayList<Cue> subtitles = new ArrayList<>();
        // Ends only when nextEventType reports end of input; every other branch consumes at least
        // one line, so the loop always advances.
        while (true) {
            int event = nextEventType(this.buffer);
            if (event == 0) {
                return new ThumbnailSet(vttUrl, subtitles, imageServer);
            } else if (event == 1 || event == 2) {
                skipBlock(this.buffer);
            } else {
                if (event == 3) {
                    // A cue whose timing fails to parse is dropped, and the next cue's setters
                    // overwrite the builder.
                    if (this.cueHeaderParser.parseCue(this.buffer, this.cueBuilder, actualStartTime)) {
                        subtitles.add(this.cueBuilder.build());
                        this.cueBuilder.reset();
                    }
                }
            }
        }

    }

    // 0: end of input, 1: note, 2: style, 3: cue; the read position is left unchanged.
    private static int nextEventType(WebvttBuffer parsableWebvttData) {
        int foundEvent = -1;
        int currentInputPosition = 0;

        while(foundEvent == -1) {
            currentInputPosition = parsableWebvttData.getPosition();
            String line = parsableWebvttData.readLine();
            if (line == null) {
                foundEvent = 0;
            } else if ("STYLE".equals(line)) {
                foundEvent = 2;
            } else if (line.isEmpty() || line.startsWith("NOTE")) {
                foundEvent = 1;
            } else {
                foundEvent = 3;
            }
        }

        // Rewinds to the start of the line just read so the block handler reads it again.
        parsableWebvttData.setPosition(currentInputPosition);
        return foundEvent;
    }

    /**
     * Consumes lines up to and including the next empty line, or to end of input.
     */
    private static void skipBlock(WebvttBuffer parsableWebvttData) {
        String line = parsableWebvttData.readLine();
        while (!TextUtils.isEmpty(line)) {
            line = parsableWebvttData.readLine();
        }
    }
}
