/*
 * Reads text lines from a byte array up to a limit, tracking a read position that callers can save
 * and restore to peek at a line. readLine stops at a line break, consumes one CR, LF or CRLF
 * terminator, and returns null only once the limit is reached.
 */
package com.garlavo.media.control.impl.thumbnail;

import com.garlavo.media.core.mediacodec.Assertions;
import com.garlavo.media.core.Util;

public final class WebvttBuffer {
    private int position;
    public byte[] data;
    private int limit;

    public void reset(byte[] data, int limit) {
        this.data = data;
        this.limit = limit;
        this.position = 0;
    }

    public int bytesLeft() {
        return this.limit - this.position;
    }

    public int getPosition() {
        return this.position;
    }

    public void setPosition(int position) {
        // The limit itself is allowed and leaves zero bytes left.
        Assertions.checkArgument(position >= 0 && position <= this.limit);
        this.position = position;
    }

    public String readLine() {
        if (this.bytesLeft() == 0) {
            return null;
        } else {
            int lineLimit;
            // Scans to the first byte Util.isLinebreak accepts, or to the limit.
            for(lineLimit = this.position; lineLimit < this.limit && !Util.isLinebreak(this.data[lineLimit]); ++lineLimit) {
            }

            // skip a UTF-8 byte order mark
            if (lineLimit - this.position >= 3 && this.data[this.position] == -17 && this.data[this.position + 1] == -69 && this.data[this.position + 2] == -65) {
                this.position += 3;
            }

            // Decodes with the platform default charset, which is UTF-8 on Android.
            String line = new String(this.data, this.position, lineLimit - this.position);
            this.position = lineLimit;
            if (this.position == this.limit) {
                return line;
            } else {
                // 13 is CR and 10 is LF; CR followed by LF counts as one terminator, so
                // "a\r\n\r\nb" yields "a", "", then "b".
                if (this.data[this.position] == 13) {
                    ++this.position;
                    if (this.position == this.limit) {
                        return line;
                    }
                }

                if (this.data[this.position] == 10) {
                    ++this.position;
                }

                return line;
            }
        }
    }
}
