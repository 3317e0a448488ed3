/*
 * Shows the receiver's queue as a single-choice list, with the current item's row checked.
 * Subclasses supply the NLCastManager. A consumer registered from onResume to onPause rebuilds the
 * list on each queue update and finishes the activity on disconnect. refresh reads the items and
 * the current id from the manager, not from the callback arguments.
 */
package com.garlavo.android.chromecast.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.garlavo.android.chromecast.NLCastManager;
import com.garlavo.android.chromecast.R;
import com.garlavo.android.chromecast.provider.CastLoggingConsumer;

import java.util.List;

/**
 * Lists the receiver's queue, the current item checked, and follows its updates.
 */
public abstract class QueueListViewActivity extends Activity {
    private ListView mListView;
    private ArrayAdapter<String> mAdapter;

    private final CastLoggingConsumer mCastConsumer = new CastLoggingConsumer() {
        @Override
        public void onMediaQueueUpdated(List<MediaQueueItem> queueItems, MediaQueueItem item, int repeatMode, boolean shuffle) {
            super.onMediaQueueUpdated(queueItems, item, repeatMode, shuffle);
            refresh();
        }

        @Override
        public void onDisconnected() {
            super.onDisconnected();
            finish();
        }
    };

    protected abstract NLCastManager getCastManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ccl_nl_queue_list_activity);
        mListView = (ListView) findViewById(R.id.ccl_nl_queue_list);
        // Shown in place of the list while the adapter has no rows.
        mListView.setEmptyView(findViewById(R.id.ccl_nl_queue_empty));
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getCastManager().addVideoCastConsumer(mCastConsumer);
        refresh();
    }

    @Override
    protected void onPause() {
        getCastManager().removeVideoCastConsumer(mCastConsumer);
        super.onPause();
    }

    /**
     * Rebuilds every row, and clearChoices drops the old check because the current item may have
     * changed. Each row is labelled with the title, else the content id, else "" when the item has
     * no media; for example, an item with media but no title shows its content id.
     */
    protected void refresh() {
        final NLCastManager castManager = getCastManager();
        final List<MediaQueueItem> items = castManager.getQueueItems();
        final int currentItemId = castManager.getCurrentQueueItemId();
        mAdapter.clear();
        mListView.clearChoices();
        for (int i = 0; i < items.size(); i++) {
            final MediaInfo media = items.get(i).getMedia();
            final MediaMetadata metadata = media == null ? null : media.getMetadata();
            final String title = metadata == null ? null : metadata.getString(MediaMetadata.KEY_TITLE);
            mAdapter.add(title != null ? title : media == null ? "" : media.getContentId());
            if (items.get(i).getItemId() == currentItemId) {
                mListView.setItemChecked(i, true);
            }
        }
    }
}
