/*
 * Maps each DRM scheme UUID to its init data, a mime type paired with raw bytes; Mapped keeps
 * these in a hash map that callers fill with put before lookups through get.
 */
package com.garlavo.media.core.drm;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Initialization data of the DRM schemes of a stream.
 */
public interface DrmInitData {

    SchemeInitData get(UUID schemeUuid);

    /**
     * Holds init data for each scheme uuid.
     */
    final class Mapped implements DrmInitData {
        private final Map<UUID, SchemeInitData> schemeData = new HashMap<UUID, SchemeInitData>();

        @Override
        public SchemeInitData get(UUID schemeUuid) {
            // Returns null when no data was put for that UUID.
            return schemeData.get(schemeUuid);
        }

        public void put(UUID schemeUuid, SchemeInitData data) {
            // A second put with the same UUID replaces the earlier data.
            schemeData.put(schemeUuid, data);
        }
    }

    final class SchemeInitData {
        public final String mimeType;
        public final byte[] data;

        public SchemeInitData(String mimeType, byte[] data) {
            this.mimeType = mimeType;
            this.data = data;
        }
    }
}
