/*
 * A FrameLayout base that tracks playback progress across an advertisement playlist for subclasses
 * to display. attachAdvertisement builds an AdvertisementState from the playlist and starts a
 * periodic ticker; while a state is attached, each tick refreshes it from the playlist and passes
 * it to onStateChanged, which subclasses override. detachAdvertisement clears the state, so the
 * next tick updates nothing and returns -1 as its interval. The player reference is only stored,
 * exposed and released here.
 */
package com.garlavo.media.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.garlavo.media.control.assist.PeriodicTask;

public class AdvertisementController extends FrameLayout{

    protected MediaPlayer player;
    protected AdvertisementState state;

    /* A task repeatedly runs to update its state.*/
    private final PeriodicTask ticker = new PeriodicTask() {
        @Override
        protected long nextInterval() {
            long interval = -1;
            if(hasAdvertisement()){
                interval = 500;
                // Read into a local so update and onStateChanged act on the same object even if
                // the field is cleared in between.
                final AdvertisementState state = AdvertisementController.this.state;
                state.update();
                onStateChanged(state);
            }
            return interval;
        }
    };

    public AdvertisementController(Context context) {
        super(context);
    }

    public AdvertisementController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdvertisementController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void setPlayer(MediaPlayer player){
        this.player = player;
    }

    protected void clearPlayer(){
        this.player = null;
    }

    protected void attachAdvertisement(MediaPlaylist advertisement){
        this.state = new AdvertisementState(advertisement);
        refreshTicker();
    }

    protected void detachAdvertisement(){
        this.state = null;
    }

    protected void onStateChanged(AdvertisementState state){
        /* Nothing */
    }

    public final MediaPlayer getPlayer(){
        return player;
    }

    public final AdvertisementState getAdvertisementState(){
        return state;
    }

    /**
     * Frees only the player's media; the player and state fields stay set, so a later tick still
     * runs while a state is attached.
     */
    public void release(){
        if(player != null){
            player.releaseMedia();
        }
    }

    protected boolean hasAdvertisement(){
        return state != null;
    }

    /**
     * Starts the ticker only when a state exists, so calling this before attachAdvertisement does
     * nothing.
     */
    protected void refreshTicker(){
        if(hasAdvertisement()){
            ticker.start();
        }
    }

    public static class AdvertisementState{

        /**
         * durations holds cumulative end times rather than per-item lengths, and positions holds
         * cumulative start times.
         */
        private final long totalDuration;
        private final long[] durations;
        private final long[] positions;
        private final int count;
        private final MediaPlaylist advertisement;

        private int currentIndex;
        private long currentPosition;
        private long currentDuration;

        AdvertisementState(MediaPlaylist advertisement){
            final int count = advertisement.getCount();
            final long[] positions = new long[count];
            final long[] durations = new long[count];
            long totalDuration = 0;
            // Example: item lengths 10, 20, 30 give positions 0, 10, 30, durations 10, 30, 60 and
            // totalDuration 60.
            for(int index = 0; index < count; index++){
                positions[index] = totalDuration;
                final long duration = advertisement.getItemDuration(index);
                totalDuration += duration;
                durations[index] = totalDuration;
            }
            this.count = count;
            this.totalDuration = totalDuration;
            this.durations = durations;
            this.positions = positions;
            this.advertisement = advertisement;
            update();
        }

        void update(){
            final MediaPlaylist advertisement = this.advertisement;
            final int currentIndex = advertisement.getCurrentIndex();
            // In range, the position is clamped between 0 and the item's cumulative end time (30
            // for index 1 in the example above), and currentDuration takes that same cumulative
            // value.
            if(currentIndex >= 0 && currentIndex < count){
                final long currentPosition = advertisement.getCurrentPosition();
                final long currentDuration = durations[currentIndex];
                this.currentIndex = currentIndex;
                this.currentPosition = Math.max(Math.min(currentPosition, currentDuration), 0L);
                this.currentDuration = currentDuration;
            }else{
                // Out of range, such as index -1, the index is clamped into 0..count-1 and both
                // times become 0; with count 0 the index becomes 0.
                this.currentIndex = Math.max(Math.min(currentIndex, count - 1), 0);
                this.currentPosition = 0L;
                this.currentDuration = 0L;
            }
        }

        public int getCount(){
            return count;
        }

        public int getCurrentIndex() {
            return currentIndex;
        }

        public long getRemaining(){
            // Total minus the current item's start minus the position; with count 0 the array
            // lookup is skipped. Example: total 60, index 1 starting at 10, position 5 gives 45.
            return totalDuration - (count > 0 ? positions[currentIndex] : 0L) - currentPosition;
        }

        public long getRemainingInCurrent(){
            // Zero whenever update found the playlist index out of range, since both values are
            // then 0.
            return currentDuration - currentPosition;
        }

    }

    public interface TimeFormatter{

        CharSequence formatRange(int start, int end);

        CharSequence formatTime(long time);

    }

}
