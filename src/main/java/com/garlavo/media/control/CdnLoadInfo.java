/*
 * Immutable pair of a CDN name and a byte count, both set once in the constructor.
 */
package com.garlavo.media.control;

public class CdnLoadInfo {
    public final String cdnName;
    public final long bytesLoaded;

    public CdnLoadInfo(String cdnName, long bytesLoaded) {
        this.cdnName = cdnName;
        this.bytesLoaded = bytesLoaded;
    }
}
