/*
 * Hands out integers from min to max inclusive and wraps back to min after max; the default range
 * is 0 through 65535.
 */
package com.garlavo.media.control.assist;

public class CyclicCounter {

    private final int min;
    private final int max;
    private int current;

    public CyclicCounter() {
        this(0x0000, 0xffff);
    }

    public CyclicCounter(int min, int max) throws IllegalArgumentException {
        if (min >= max) {
            throw new IllegalArgumentException("Illegal min/max value.");
        }

        this.min = min;
        this.max = max;
        this.current = min;
    }

    /**
     * Returns the current value, then advances it. With min 0 and max 2, successive calls return
     * 0, 1, 2, 0.
     */
    public int next() {
        int next = this.current;

        if (next >= this.max) {
            this.current = this.min;
        } else {
            this.current = next + 1;
        }

        return next;
    }

}
