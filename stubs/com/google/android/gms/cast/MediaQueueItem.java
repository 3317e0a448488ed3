// Stand-in for com.google.android.gms.cast.MediaQueueItem of Google Play services. The receiver
// gives each item its id when the item enters its queue.
package com.google.android.gms.cast;

public final class MediaQueueItem {
    public static final int INVALID_ITEM_ID = 0;

    private final MediaInfo media;
    private int itemId = INVALID_ITEM_ID;
    private boolean autoplay = true;

    MediaQueueItem(MediaInfo media) {
        this.media = media;
    }

    public MediaInfo getMedia() {
        return media;
    }

    public int getItemId() {
        return itemId;
    }

    public boolean getAutoplay() {
        return autoplay;
    }

    MediaQueueItem withId(int id, MediaInfo receiverMedia) {
        MediaQueueItem item = new MediaQueueItem(receiverMedia);
        item.itemId = id;
        item.autoplay = autoplay;
        return item;
    }

    @Override
    public String toString() {
        return "MediaQueueItem{" + itemId + ", " + (media == null ? null : media.getContentId()) + "}";
    }

    public static class Builder {
        private final MediaQueueItem item;

        public Builder(MediaInfo media) {
            if (media == null) {
                throw new IllegalArgumentException("media cannot be null");
            }
            item = new MediaQueueItem(media);
        }

        public Builder(MediaQueueItem other) {
            item = other.withId(other.itemId, other.media);
        }

        public Builder setAutoplay(boolean autoplay) {
            item.autoplay = autoplay;
            return this;
        }

        /**
         * This stub drops the preload time. In Play services the item keeps it and returns it from
         * getPreloadTime.
         */
        public Builder setPreloadTime(double preloadTime) {
            return this;
        }

        public Builder clearItemId() {
            item.itemId = INVALID_ITEM_ID;
            return this;
        }

        public MediaQueueItem build() {
            return item.withId(item.itemId, item.media);
        }
    }
}
