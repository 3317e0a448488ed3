/*
 * Creates and destroys Tracker2 instances tied to a MediaPlayer. Tracker2 receives playback
 * lifecycle events such as open, prepare, pause, seek, bitrate, buffering, error and release.
 * EmptyTracker makes every event a no-op and adds optional position polling. startUpdatePosition
 * registers one lazily created listener with the player, which forwards each position to the
 * protected trackPositionUpdate hook, and stopUpdatePosition unregisters it. Subclasses override
 * the track methods and the hook they need.
 */
package com.garlavo.media.control;

import android.os.Bundle;

import com.garlavo.media.core.DataType;

import java.util.Map;

/**NL Tracker Factory.
 * used to associate with a {@link com.garlavo.media.control.MediaPlayer}.
 *
 */
public interface TrackerFactory 
{
    public Tracker2 createTracker(MediaPlayer player);

    public void destroyTracker(Tracker2 tracker);

    public static class EmptyTracker implements Tracker2
    {
        /**
         * This must be non-null before startUpdatePosition runs, because that method dereferences
         * it without a check.
         */
        protected final MediaPlayer mPlayer;
        /**
         * The field is non-null only between startUpdatePosition and stopUpdatePosition. It is the
         * one object registered with the player, so the same instance can later be removed.
         */
        private MediaPlayer.PositionUpdateListener mOnPositionUpdateListener;

        public EmptyTracker(MediaPlayer player)
        {
            mPlayer = player;
        }

        @Override
        public void trackOpen() {

        }

        @Override
        public void trackPreparing() {

        }

        @Override
        public void trackPrepared(long preparationTime) {

        }

        @Override
        public void trackResume(boolean prepared) {

        }

        @Override
        public void trackPause(boolean prepared) {

        }

        @Override
        public void trackSeek(long seekPosition) {

        }

        @Override
        public void trackSeekCompleted() {

        }

        @Override
        public void trackCodecInformationReady(Map<String, String> codecInformation) {

        }

        @Override
        public void trackBitrateChanged(int bitrateId) {

        }

        @Override
        public void trackBitrateSwitched(DataType.IdBitrate idBitrate) {

        }

        @Override
        public void trackBufferStart() {

        }

        @Override
        public void trackBufferComplete(long bufferTime) {

        }

        @Override
        public void trackCompletion() {

        }

        @Override
        public void trackError(boolean reportToAggregator) {

        }

        @Override
        public void trackWarning(String warning)
        {

        }

        @Override
        public void trackReset(boolean preparationCanceled) {

        }

        @Override
        public void trackRelease(boolean preparationCanceled) {

        }

        @Override
        public void trackMedia(Bundle bundle)
        {

        }

        /**
         * Empty hook called with each position once polling has started. Subclasses override it to
         * record positions.
         */
        protected void trackPositionUpdate(long position)
        {

        }

        public void startUpdatePosition()
        {
            // The default interval of 500 is passed straight to addOnPositionUpdateListener, in
            // whatever unit the player uses.
            startUpdatePosition(500);
        }

        public void startUpdatePosition(long interval)
        {
            // The listener is created once and then reused. Calling start again, for example to
            // change the interval from 500 to 1000, registers the same object again rather than a
            // second one, and the player decides what happens to the old interval.
            if (mOnPositionUpdateListener == null)
            {
                mOnPositionUpdateListener = new MediaPlayer.PositionUpdateListener()
                {
                    @Override
                    public void onPositionUpdate(long currentPosition)
                    {
                        trackPositionUpdate(currentPosition);
                    }
                };
            }
            mPlayer.addOnPositionUpdateListener(mOnPositionUpdateListener, interval);
        }

        public void stopUpdatePosition()
        {
            if (mOnPositionUpdateListener != null)
            {
                mPlayer.removeOnPositionUpdateListener(mOnPositionUpdateListener);
                // Clearing the field makes a second stop a no-op and lets the next start build a
                // fresh listener.
                mOnPositionUpdateListener = null;
            }
        }
    }

    public static interface Tracker2
    {
        public void trackOpen();

        public void trackPreparing();

        public void trackPrepared(long preparationTime);

        public void trackResume(boolean prepared);

        public void trackPause(boolean prepared);

        public void trackSeek(long seekPosition);

        public void trackSeekCompleted();

        public void trackCodecInformationReady(Map<String, String> info);

        public void trackBitrateChanged(int bitrateId);

        public void trackBitrateSwitched(DataType.IdBitrate idBitrate);

        public void trackBufferStart();

        public void trackBufferComplete(long bufferTime);

        public void trackCompletion();

        public void trackError(boolean toNLVA);

        public void trackWarning(String info);

        /**
         * Here the flag is named prepared, while EmptyTracker's override names it
         * preparationCanceled. Java matches overrides by position only, so implementers should
         * follow how callers actually pass the flag.
         */
        public void trackReset(boolean prepared);

        public void trackRelease(boolean prepared);

        public void trackMedia(Bundle data);

    }

}
