/*
 * Read-only pair of a download type string and an available flag. It is filled only by reflection
 * or deserialization, and available is false when the value is absent.
 */
package com.garlavo.services.bean;

import java.io.Serializable;

@SuppressWarnings("unused")
public class NLSDownload implements Serializable {
    private static final long serialVersionUID = -2567219121536639227L;

    private String type;
    private boolean available;

    public String getType() {
        return this.type;
    }

    public boolean isAvailable() {
        return this.available;
    }
}
