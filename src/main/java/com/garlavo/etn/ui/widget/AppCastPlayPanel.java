/*
 * Decides, when content is asked to play, whether to play it at once or first show a prompt to
 * play it on the connected cast device. playWithType stores the provider and listener, then
 * chooses between playFromPanel and showPanel from the connection state, queue support and what
 * the receiver is already playing. Tapping the prompt either plays at once or, with queue support,
 * opens a popup whose callbacks play now, add to the queue or play next. setCastManager must be
 * called before play or any click, since those paths use the manager without a null check.
 */
package com.garlavo.etn.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.garlavo.android.chromecast.a.QueueActions;
import com.garlavo.android.chromecast.b.CastUtil;
import com.garlavo.android.chromecast.NLCastManager;
import com.garlavo.android.chromecast.provider.NLCastProvider;
import com.garlavo.etn.R;
import com.garlavo.etn.application.manager.AppCastManager;

public class AppCastPlayPanel extends RelativeLayout implements View.OnClickListener {

    /**
     * How playWithType chooses while connected: DISPLAY always shows the prompt, NOT_DISPLAY
     * always plays, and AUTO decides from the current remote media.
     */
    public enum PlayType {
        DISPLAY,
        NOT_DISPLAY,
        AUTO;
    }

    public interface PlayListener {
        void onPlay();
    }

    private NLCastProvider castProvider;

    /**
     * playNow plays through the listener, then hides the panel even when no listener is set, and
     * always returns true. The queue actions hand the current provider to the cast manager.
     */
    protected final QueueActions castCallback = new QueueActions() {
        @Override
        public boolean playNow() {
            playFromPanel();
            hidePanel();
            return true;
        }

        @Override
        public boolean addToQueue() {
            return castManager.addToQueue(castProvider);
        }

        @Override
        public boolean playNext() {
            return castManager.playNext(castProvider);
        }
    };

    public AppCastPlayPanel(Context context) {
        super(context);
        // The panel starts hidden; in this class only showPanel makes it visible.
        this.setVisibility(View.GONE);
    }

    public AppCastPlayPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setVisibility(View.GONE);
    }

    public AppCastPlayPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // With queue support, the tap opens the queue popup anchored on the play button; otherwise
        // the content plays immediately.
        if (castManager.isSupportQueue()) {
            showCastDialog(findViewById(R.id.cast_play_btn), castCallback);
        } else {
            playFromPanel();
        }
    }

    private PlayListener playListener;
    private NLCastManager castManager;

    public void setCastManager(final NLCastManager castManager) {
        this.castManager = castManager;
    }

    public boolean play(NLCastProvider provider, PlayListener listener) {
        return playWithType(provider, PlayType.AUTO, listener);
    }

    /**
     * Returns true when playFromPanel ran with a listener. The not-connected path returns true
     * even without one. Showing the prompt returns false.
     */
    public boolean playWithType(NLCastProvider provider, PlayType playType, PlayListener listener) {
        boolean success = false;

        this.castProvider = provider;
        this.playListener = listener;
        if (!castManager.isConnected()) {
            // not casting
            playFromPanel();
            success = true;
        } else {
            if (PlayType.DISPLAY == playType) {
                showPanel();
            } else if (PlayType.NOT_DISPLAY == playType) {
                success = playFromPanel();
            } else {
                final RemoteMediaPlayer remoteMediaPlayer = castManager.getRemoteMediaPlayer();
                // mediaInfo is null when there is no remote player, and on the queue branch
                // provider.accept then receives null.
                final MediaInfo mediaInfo = remoteMediaPlayer == null ? null : remoteMediaPlayer.getMediaInfo();

                if (castManager.isSupportQueue()) {
                    if (provider.accept(mediaInfo)) {
                        success = playFromPanel();
                    } else {
                        showPanel();
                    }
                } else {
                    // The non-queue AUTO checks run in this order. If the content id equals the
                    // one recorded as casting, play directly. Otherwise, if a loaded remote item
                    // with metadata is rejected by the provider, show the prompt. Otherwise, if a
                    // different non-empty casting id is recorded, show the prompt. Otherwise play.
                    // Example: recorded id "a", provider id "b", no remote media gives the third
                    // case, which shows the prompt.
                    if (!TextUtils.isEmpty(AppCastManager.getDefault().getCastingContentId()) &&
                            provider.getContentId().equals(AppCastManager.getDefault().getCastingContentId())) {
                        success = playFromPanel();
                    } else if (mediaInfo != null && mediaInfo.getMetadata() != null && !provider.accept(mediaInfo)) {
                        showPanel();
                    } else if(!TextUtils.isEmpty(AppCastManager.getDefault().getCastingContentId()) &&
                            !provider.getContentId().equals(AppCastManager.getDefault().getCastingContentId())) {
                        showPanel();
                    } else {
                        success = playFromPanel();
                    }
                }
            }
        }

        return success;
    }

    /**
     * Shows the panel that offers to play the content on the connected cast device.
     */
    public void showPanel() {
        {
            final TextView castText = (TextView) findViewById(R.id.cast_play_text);
            if (castText != null) {
                // The format argument is " to " plus the device name, or " your videos" when there
                // is no manager or no device name; the resource string supplies the rest of the
                // sentence.
                final String name = castManager == null ? null: castManager.getDeviceName();
                final String msg = getResources().getString(R.string.ccl_msg_cast_play_text);
                final String ellipsis = name == null ? " your videos" : " to " + name;
                castText.setText(String.format(msg, ellipsis));
            }
        }

        {
            final View item = findViewById(R.id.cast_play_btn);
            if (item != null) {
                // The click listener is attached each time the panel is shown, not in the
                // constructors.
                item.setOnClickListener(this);
            }
        }

        setVisibility(View.VISIBLE);
    }

    public void hidePanel() {
        this.setVisibility(View.GONE);
    }

    protected void showCastDialog(final View anchorContainer, QueueActions callback) {
        final Context context = this.getContext();
        // The popup is anchored to the given view and is told whether the queue is detached.
        CastUtil.showQueuePopup2(context, anchorContainer, castManager.isQueueDetached(), callback);
    }

    /**
     * Does nothing without a listener. With one, it plays, hides the panel and records the
     * provider's content id as the casting id, which the non-queue AUTO checks compare against
     * later. castProvider must be non-null here.
     */
    protected boolean playFromPanel() {
        if (playListener == null) {
            return false;
        } else {
            playListener.onPlay();
            hidePanel();
            AppCastManager.getDefault().setCastingContentId(castProvider.getContentId());
            return true;
        }
    }
}
