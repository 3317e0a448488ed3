/*
 * Adapts FWVideoAdView to the MediaPlaylist interface. Load calls become ad requests, and count,
 * index, duration and position queries use the base getters, with the millisecond doubles
 * truncated to long. Ad lifecycle events are forwarded to a single registered
 * MediaPlaylistListener.
 */
package com.garlavo.etn.ui.widget.freewheel;

import android.content.Context;
import android.util.AttributeSet;

import com.garlavo.etn.freewheel.AdEvent;
import com.garlavo.media.control.DataSource;
import com.garlavo.media.control.MediaPlaylist;

import tv.freewheel.ad.AdManager;
import tv.freewheel.ad.interfaces.IAdManager;

/**
 * A wrapper on FWVideoAdView implementing the MediaPlaylist interface.
 */

public class NeuFWVideoAdView extends FWVideoAdView implements MediaPlaylist {
    private MediaPlaylist.MediaPlaylistListener adListener;

    public NeuFWVideoAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NeuFWVideoAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NeuFWVideoAdView(Context context) {
        super(context);
    }

    public int getVersion() {
        // Reads the version from the AdManager instance for this view's context, independent of
        // any request.
        IAdManager mFwAdm = AdManager.getInstance(this.getContext());
        return mFwAdm.getVersion();
    }

    @Override
    public void onAdEvent(MediaPlaylistListener callback) {
        // Must be called before load, because a request reports STARTS immediately and the event
        // mapping below calls this listener without a null check.
        this.adListener = callback;
    }

    @Override
    public void randomId() {
        // playPrerolls runs first because finishAd reports COMPLETED through adListener, which must
        // still be set at that point.
        this.playPrerolls();
        this.adListener = null;
    }

    @Override
    public void onInvalidParams() {
        this.resumeAd();
    }

    @Override
    public void submitAdRequest() {
        this.pauseAd();
    }

    @Override
    public int getCount() {
        return this.getAdCount();
    }

    @Override
    public int getCurrentIndex() {
        return this.getAdCurrentIndex();
    }

    @Override
    public long getItemDuration(int index) {
        // The cast truncates the fraction, and the base result of -1 for an unknown index stays
        // -1.
        return (long) this.getSlotDuration(index);
    }

    @Override
    public long getCurrentPosition() {
        return (long) this.getAdCurrentPosition();
    }

    @Override
    public void load(DataSource request) {
        this.requestAd();
    }

    @Override
    public void loadAtPosition(DataSource request, long duration) {
        // The DataSource is not used. A duration of -1 uses the default request; any other value
        // is widened to double and passed as the content duration.
        if (duration == -1) {
            this.requestAd();
        } else {
            this.requestAdWithDuration(duration);
        }

    }

    @Override
    public void playPrerolls() {
        // Ends the session at once through finishAd, which reports COMPLETED.
        this.finishAd();
    }

    @Override
    protected void onAdEvent(AdEvent adEvent) {
        // An impression (PREPARED) becomes onPaused, STARTS becomes onStarted, and COMPLETED
        // becomes onStopped.
        if (adEvent == AdEvent.PREPARED) {
            this.adListener.onPaused(this);
        } else if (adEvent == AdEvent.STARTS) {
            this.adListener.onStarted(this);
        } else if (adEvent == AdEvent.COMPLETED) {
            this.adListener.onStopped(this);
        } else if (adEvent == AdEvent.FAILS) {
            // FAILS and COMPLETED both map to onStopped. Because finishAd also reports COMPLETED
            // after a failure, the callback sees onStopped twice for one failure.
            this.adListener.onStopped(this);
        }
    }
}
