/*
 * Keeps a local copy of the receiver's media queue and its current item id, filled by a
 * VideoCastManager consumer. getInstance keeps one provider per VideoCastManager instance; when
 * the global manager changes, it unregisters the old provider's consumer and builds a new
 * provider. The constructor seeds the copy from the player's current MediaStatus, so readers see
 * the queue before the first callback arrives. The list and the current id are changed while
 * holding the lock on mItems, and readers get copies or single values. The detached flag is
 * recomputed on every player status update and reset by clear on disconnect.
 */
package com.garlavo.android.chromecast.provider;

import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Mirrors the receiver's media queue. The queue is detached when the receiver plays media that was
 * loaded outside a queue.
 */
public class QueueDataProvider {
    /**
     * Replaced whenever VideoCastManager.getInstance returns a different manager; only read and
     * written inside the synchronized getInstance.
     */
    private static QueueDataProvider sInstance;

    private final VideoCastManager mCastManager;
    private final List<MediaQueueItem> mItems = new ArrayList<>();
    /**
     * INVALID_ITEM_ID after clear, or when a queue update names no current item.
     */
    private int mCurrentItemId = MediaQueueItem.INVALID_ITEM_ID;
    /**
     * True when the player has media loaded but its queue is empty.
     */
    private boolean mDetached;

    private final VideoCastConsumerImpl mConsumer = new VideoCastConsumerImpl() {
        @Override
        public void onMediaQueueUpdated(List<MediaQueueItem> queueItems, MediaQueueItem item, int repeatMode, boolean shuffle) {
            // The list is replaced in one locked step, so a reader never sees a half-updated
            // queue; a null list leaves it empty.
            synchronized (mItems) {
                mItems.clear();
                if (queueItems != null) {
                    mItems.addAll(queueItems);
                }
                mCurrentItemId = item == null ? MediaQueueItem.INVALID_ITEM_ID : item.getItemId();
            }
        }

        @Override
        public void onRemoteMediaPlayerStatusUpdated() {
            updateDetached();
        }

        @Override
        public void onDisconnected() {
            clear();
        }
    };

    private QueueDataProvider(VideoCastManager castManager) {
        mCastManager = castManager;
        // The consumer is registered first and the current status copied second, so changes made
        // after construction also reach the copy.
        mCastManager.addVideoCastConsumer(mConsumer);
        final RemoteMediaPlayer player = mCastManager.getRemoteMediaPlayer();
        final MediaStatus status = player == null ? null : player.getMediaStatus();
        if (status != null) {
            // The consumer keeps only the list and the current item, so the repeat mode and
            // shuffle arguments have no effect here.
            mConsumer.onMediaQueueUpdated(status.getQueueItems(), status.getQueueItemById(status.getCurrentItemId()),
                    status.getQueueRepeatMode(), false);
            updateDetached();
        }
    }

    /**
     * The provider of the current VideoCastManager, or null before cast is initialized.
     */
    public static synchronized QueueDataProvider getInstance() {
        final VideoCastManager castManager = VideoCastManager.getInstance();
        if (castManager == null) {
            return null;
        }
        // Removing the old consumer stops a replaced provider from still receiving updates from
        // its manager.
        if (sInstance == null || sInstance.mCastManager != castManager) {
            if (sInstance != null) {
                sInstance.mCastManager.removeVideoCastConsumer(sInstance.mConsumer);
            }
            sInstance = new QueueDataProvider(castManager);
        }
        return sInstance;
    }

    private void updateDetached() {
        final RemoteMediaPlayer player = mCastManager.getRemoteMediaPlayer();
        final MediaStatus status = player == null ? null : player.getMediaStatus();
        // Example: media loaded outside a queue has non-null MediaInfo and no queue items, which
        // gives true; no status or no media gives false.
        mDetached = status != null && status.getMediaInfo() != null && status.getQueueItems().isEmpty();
    }

    public void clear() {
        synchronized (mItems) {
            mItems.clear();
            mCurrentItemId = MediaQueueItem.INVALID_ITEM_ID;
            mDetached = false;
        }
    }

    public boolean isDetached() {
        return mDetached;
    }

    public int getCount() {
        synchronized (mItems) {
            return mItems.size();
        }
    }

    public int getCurrentItemId() {
        return mCurrentItemId;
    }

    public List<MediaQueueItem> getItems() {
        synchronized (mItems) {
            // Returns a snapshot, so later queue updates never change a list that was already
            // handed out.
            return Collections.unmodifiableList(new ArrayList<>(mItems));
        }
    }

    /**
     * -1 when no item has this id.
     */
    public int getPositionOfItem(int itemId) {
        synchronized (mItems) {
            for (int i = 0; i < mItems.size(); i++) {
                if (mItems.get(i).getItemId() == itemId) {
                    return i;
                }
            }
        }
        return -1;
    }

    public MediaQueueItem getItemAt(int position) {
        synchronized (mItems) {
            // Throws IndexOutOfBoundsException outside 0..getCount()-1; the count can change
            // between a getCount call and this one.
            return mItems.get(position);
        }
    }
}
