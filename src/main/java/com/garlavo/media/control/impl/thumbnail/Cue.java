/*
 * Models one thumbnail cue: a time range and a text whose part before '#' is an image path and
 * whose "#xywh=x,y,w,h" fragment gives the crop rectangle inside that image. The constructor
 * derives cleanText and the four bounds from the text; a missing or unparsable bound becomes
 * Integer.MIN_VALUE, which later fails the bounds check so no thumbnail is cut. Builder collects
 * start, end and text for the parser and is reset between cues.
 */
package com.garlavo.media.control.impl.thumbnail;

import android.graphics.Bitmap;
import android.text.TextUtils;

public class Cue {
    /**
     * Shared array returned on every bounds parse failure; the constructor only reads from it.
     */
    public static final int[] DEFAULT_BOUNDS = new int[] { Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE };


    public final long endTime;
    public final long startTime;
    public final int x;
    public final int y;
    public final int width;
    public final int height;
    public final String rawText;
    public final String cleanText;
    /**
     * Filled in later by ThumbnailSet.loadPreviews; stays null until then or when the image fails
     * to load or crop.
     */
    public Bitmap thumbnail;

    public Cue(long startTime, long endTime, String text) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.rawText = text;
        this.cleanText = stripFragment(text);
        int[] xywh = parseBounds(text);
        this.x = xywh[0];
        this.y = xywh[1];
        this.width = xywh[2];
        this.height = xywh[3];
    }

    private static String stripFragment(String text) {
        int index = text.indexOf("#");
        // A '#' at index 0 is not stripped, so a text such as "#xywh=..." is kept whole.
        return index > 0 ? text.substring(0, index) : text;
    }

    // Reads the "#xywh=x,y,w,h" fragment of the cue text.
    private static int[] parseBounds(String text) {
        int index = text.indexOf("#");

        // Needs '#' after the first character and at least one character after it; e.g.
        // "a.jpg#xywh=0,0,160,90" splits into "xywh" and "0,0,160,90" and yields {0, 0, 160, 90}.
        if (index > 0 && index < text.length() - 1) {
            // The key before '=' is not checked, so any "name=a,b,c,d" fragment is read as bounds.
            String[] parts = text.substring(index + 1).split("=", 2);
            String xywh;
            if (parts.length < 2 || TextUtils.isEmpty(xywh = parts[1])) {
                return DEFAULT_BOUNDS;
            }

            // Limit 4 keeps any extra commas in the last part, which then fails to parse and
            // becomes MIN_VALUE.
            String[] xywhParts = xywh.split(",", 4);
            if (xywhParts.length < 4) {
                return DEFAULT_BOUNDS;
            }
            return new int[]{
                    parseIntOrDefault(xywhParts[0]),
                    parseIntOrDefault(xywhParts[1]),
                    parseIntOrDefault(xywhParts[2]),
                    parseIntOrDefault(xywhParts[3])
            };
        }

        return DEFAULT_BOUNDS;
    }


    private static int parseIntOrDefault(String number) {
        // Non-numeric input, including " 12" with a leading space, leaves Integer.MIN_VALUE.
        int i = Integer.MIN_VALUE;
        try {
            i = Integer.parseInt(number);
        } catch (NumberFormatException e) {
            // ignore
        }

        return i;
    }

    /**
     * Reused by the decoder for every cue; reset clears the text back to null.
     */
    public static final class Builder {
        private long startTime;
        private long endTime;
        private String text;

        public Builder() {
            this.reset();
        }

        public void reset() {
            this.startTime = 0L;
            this.endTime = 0L;
            this.text = null;
        }

        public Cue build() {
            return new Cue(this.startTime, this.endTime, this.text);
        }

        public Builder setStartTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        public Builder setEndTime(long endTime) {
            this.endTime = endTime;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }
    }
}
