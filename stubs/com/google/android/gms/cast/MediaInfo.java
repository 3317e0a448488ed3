// Stand-in for com.google.android.gms.cast.MediaInfo of Google Play services.
package com.google.android.gms.cast;

import org.json.JSONException;
import org.json.JSONObject;

public final class MediaInfo {
    public static final int STREAM_TYPE_NONE = 0;
    public static final int STREAM_TYPE_BUFFERED = 1;
    public static final int STREAM_TYPE_LIVE = 2;
    public static final long UNKNOWN_DURATION = -1L;

    private final String contentId;
    private int streamType = STREAM_TYPE_NONE;
    private String contentType;
    private MediaMetadata metadata;
    private JSONObject customData;
    private long streamDuration = UNKNOWN_DURATION;

    MediaInfo(String contentId) {
        this.contentId = contentId;
    }

    public String getContentId() {
        return contentId;
    }

    public int getStreamType() {
        return streamType;
    }

    public String getContentType() {
        return contentType;
    }

    public MediaMetadata getMetadata() {
        return metadata;
    }

    public JSONObject getCustomData() {
        return customData;
    }

    public long getStreamDuration() {
        return streamDuration;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("contentId", contentId);
            json.put("streamType", streamType == STREAM_TYPE_LIVE ? "LIVE" : streamType == STREAM_TYPE_BUFFERED ? "BUFFERED" : "NONE");
            json.putOpt("contentType", contentType);
            // Only the title and subtitle go into the metadata object here. Play services also
            // writes the metadata type, the other keys and the images.
            if (metadata != null) {
                JSONObject meta = new JSONObject();
                meta.putOpt("title", metadata.getString(MediaMetadata.KEY_TITLE));
                meta.putOpt("subtitle", metadata.getString(MediaMetadata.KEY_SUBTITLE));
                json.put("metadata", meta);
            }
            if (streamDuration >= 0) {
                json.put("duration", streamDuration / 1000d);
            }
            json.putOpt("customData", customData);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    /**
     * The receiver's own copy: custom data copied, the duration as the receiver knows it.
     */
    MediaInfo copy(long duration) {
        MediaInfo info = new MediaInfo(contentId);
        info.streamType = streamType;
        info.contentType = contentType;
        info.metadata = metadata;
        try {
            info.customData = customData == null ? null : new JSONObject(customData.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        info.streamDuration = duration;
        return info;
    }

    void putCustomData(String key, Object value) throws JSONException {
        if (customData == null) {
            customData = new JSONObject();
        }
        customData.put(key, value);
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    public static class Builder {
        private final MediaInfo info;

        public Builder(String contentId) {
            if (contentId == null || contentId.isEmpty()) {
                throw new IllegalArgumentException("content ID cannot be empty");
            }
            info = new MediaInfo(contentId);
        }

        /**
         * This stub keeps any int. Play services throws IllegalArgumentException for a value
         * outside its stream-type constants.
         */
        public Builder setStreamType(int streamType) {
            info.streamType = streamType;
            return this;
        }

        public Builder setContentType(String contentType) {
            info.contentType = contentType;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            info.metadata = metadata;
            return this;
        }

        public Builder setCustomData(JSONObject customData) {
            info.customData = customData;
            return this;
        }

        public MediaInfo build() {
            return info;
        }
    }
}
