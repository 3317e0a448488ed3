/*
 * Connects a media player's tracker callbacks to the tracking collector. The player framework
 * calls createTracker, and the returned NeuPlayerMediaTracker forwards playback events (open,
 * prepare, pause, seek, buffering, bitrate, errors, release) to an NLCollectorCenter obtained from
 * NLTracking. trackOpen starts a session, and all other playback callbacks are dropped until it
 * has run; trackRelease ends the session. A NeuPlayerInfoProvider is handed to the collector at
 * session start so it can poll position, window mode and bitrate. The outer ad and parameter
 * methods act only while a tracker exists, and destroyTracker ends the session and clears all held
 * state.
 */
package com.garlavo.android.tracking.core.tracker;

import android.os.Bundle;
import android.text.TextUtils;

import com.garlavo.android.tracking.core.NLPlayerInfoProvider;
import com.garlavo.android.tracking.core.NLTracking;
import com.garlavo.android.tracking.core.param.NLTrackingBasicParams;
import com.garlavo.android.tracking.core.param.event.NLTrackingEventParams;
import com.garlavo.android.tracking.core.param.media.NLTrackingMediaAdParams;
import com.garlavo.android.tracking.core.param.media.NLTrackingMediaParams;
import com.garlavo.media.control.MediaConfigurator;
import com.garlavo.media.control.MediaError;
import com.garlavo.media.control.MediaPlayer;
import com.garlavo.media.control.TrackerFactory;
import com.garlavo.media.core.DataType;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

public class NLMediaAnalytics implements TrackerFactory {

    /**
     * Divisor applied to player bitrates before reporting, using integer division, so 2,500,000
     * becomes 2500 and 2,999 becomes 2.
     */
    private static final int BITRATE_KBPS = 1000;

    /**
     * Set only by the constructor and nulled by destroyTracker. After that, a new tracker gets no
     * data source and trackOpen passes null params.
     */
    private NLTrackingMediaParams mParams;
    /**
     * Parameters of the ad currently in progress, kept so trackAdComplete can resend them. Null
     * means no ad is in progress.
     */
    private NLTrackingMediaAdParams mMediaAdParams;
    /**
     * Only the latest tracker is held: a second createTracker replaces this reference without
     * destroying the earlier tracker.
     */
    private NeuPlayerMediaTracker mMediaTracker;

    public NLMediaAnalytics(NLTrackingMediaParams params) {
        mParams = params;
    }

    public void updateParams(NLTrackingBasicParams basicParams) {
        if (mMediaTracker != null) {
            mMediaTracker.updateParams(basicParams);
        }
    }

    /**
     * The params are stored only when a tracker exists, so a later trackAdComplete sends nothing
     * if the start was not forwarded.
     */
    public void trackAdStart(NLTrackingMediaAdParams params) {
        if (mMediaTracker != null) {
            mMediaTracker.trackMedia(params);
            mMediaAdParams = params;
        }
    }

    public void trackAdComplete() {
        if (mMediaTracker != null && mMediaAdParams != null) {
            // Sends a copy so the stored start params keep their own action, then clears them so a
            // repeated complete is ignored.
            NLTrackingMediaAdParams params = new NLTrackingMediaAdParams(mMediaAdParams);
            params.setMediaAction("COMPLETE");
            mMediaTracker.trackMedia(params);
            mMediaAdParams = null;
        }
    }

    @Override
    public Tracker2 createTracker(MediaPlayer player) {
        // Stores the new tracker and returns it in a single expression.
        return mMediaTracker = new NeuPlayerMediaTracker(player);
    }

    @Override
    public void destroyTracker(Tracker2 tracker) {
        // Uses the stored tracker rather than the argument. destroy() ends any open session before
        // releasing the collector.
        if (mMediaTracker != null) {
            mMediaTracker.destroy();
        }
        mParams = null;
        mMediaTracker = null;
        mMediaAdParams = null;
    }

    /**
     * mSessionStarted gates every callback except trackOpen. mBuffering pairs buffer starts with
     * buffer completions.
     */
    private class NeuPlayerMediaTracker extends EmptyTracker {

        private boolean mBuffering = false;
        private boolean mSessionStarted = false;

        private NLCollectorCenter mCenter;
        private NeuPlayerInfoProvider mPlayerInfoProvider;

        NeuPlayerMediaTracker(MediaPlayer player) {
            super(player);
            // Assumes the factory returns an NLCollectorCenter; any other type throws
            // ClassCastException here.
            mCenter = (NLCollectorCenter) NLTracking.getInstance().createMediaTracker();
            mPlayerInfoProvider = new NeuPlayerInfoProvider(mPlayer);
            if (mParams != null) {
                // Writes the URI of the player's media request into the shared params before the
                // session starts.
                mParams.setDataSource(mPlayer.getMediaRequest().getUri());
            }
        }

        void updateParams(NLTrackingBasicParams basicParams) {
            if (mCenter != null) {
                mCenter.updateParams(basicParams);
            }
        }

        void trackMedia(NLTrackingBasicParams params) {
            if (mCenter != null) {
                mCenter.trackMediaEvent(params);
            }
        }

        void destroy() {
            // Ends an open session first so the collector records a session end before it is
            // released.
            trackRelease(false);
            if (mCenter != null) {
                mCenter.release();
                mCenter = null;
            }
            mPlayerInfoProvider = null;
        }

        @Override
        public void trackOpen() {
            // Unlike the other callbacks, this does not check mCenter, so calling it after
            // destroy() throws NullPointerException. It clears any buffering state left from a
            // previous session.
            mCenter.trackSessionStart(mParams, mPlayerInfoProvider);
            mSessionStarted = true;
            mBuffering = false;
        }

        @Override
        public void trackPrepared(long preparedTime) {
            if (mSessionStarted) {
                // The stream type is "0" for live and "1" otherwise, the same convention
                // NLTrackerParamUtil.isLive reads. The prepared time is narrowed to int.
                mCenter.trackPrepared((int) preparedTime, mPlayer.isLive() ? "0" : "1", mPlayer.getDuration());
            }
        }

        @Override
        public void trackPause(boolean openingMedia) {
            if (mSessionStarted) {
                mCenter.trackPause();
            }
        }

        @Override
        public void trackResume(boolean startOfMedia) {
            if (mSessionStarted) {
                mCenter.trackResume();
            }
        }

        @Override
        public void trackCompletion() {
            if (mSessionStarted) {
                mCenter.trackComplete();
            }
        }

        @Override
        public void trackError(boolean openingMedia) {
            // Only errors raised while opening media are reported. The code and message are sent
            // as null when the player has no last error.
            if (mSessionStarted && openingMedia) {
                MediaError error = mPlayer.getLastError();
                mCenter.trackError(error != null ? String.valueOf(error.legacyErrorCode) : null,
                        error != null ? error.message : null);
            }
        }

        @Override
        public void trackWarning(String errorInfo) {
            if (mSessionStarted) {
                mCenter.trackWarning(errorInfo);
            }
        }

        @Override
        public void trackReset(boolean openingMeida) {
            if (mSessionStarted) {
                mCenter.trackReset();
                mBuffering = false;
            }
        }

        @Override
        public void trackRelease(boolean openingMeida) {
            if (mSessionStarted) {
                mCenter.trackSessionEnd();
                mSessionStarted = false;
                mBuffering = false;
            }
        }

        @Override
        public void trackSeek(long seekPosition) {
            if (mSessionStarted) {
                mCenter.trackSeekStart(seekPosition);
            }
        }

        @Override
        public void trackSeekCompleted() {
            if (mSessionStarted) {
                mCenter.trackSeekCompleted();
            }
        }

        @Override
        public void trackBitrateChanged(int bitrate) {
            if (mSessionStarted) {
                // The argument is a bitrate id, looked up in the player's list. Only the first
                // match is reported, and nothing is sent if the list is null or has no match.
                List<DataType.IdBitrate> bitrateList = mPlayer.getBitrates();
                if (bitrateList != null) {
                    for (DataType.IdBitrate item : bitrateList) {
                        if (item.id == bitrate) {
                            mCenter.trackBitrateChanged(item.bitrate / BITRATE_KBPS);
                            return;
                        }
                    }
                }
            }
        }

        @Override
        public void trackBufferStart() {
            if (mSessionStarted) {
                mBuffering = true;
                mCenter.trackBufferStart();
            }
        }

        @Override
        public void trackBufferComplete(long bufferLength) {
            // A completion is reported only after a start in this session. Open, reset and release
            // all clear the flag, so unmatched completions are dropped.
            if (mSessionStarted && mBuffering) {
                mBuffering = false;
                mCenter.trackBufferComplete(bufferLength);
            }
        }

        @Override
        public void trackBitrateSwitched(DataType.IdBitrate lastBitrate) {
            if (mSessionStarted) {
                if (mPlayerInfoProvider != null) {
                    // Updates the provider's manual/auto bitrate mode before the event is sent.
                    mPlayerInfoProvider.switchBitrate(lastBitrate);
                }
                NLTrackingEventParams params = new NLTrackingEventParams("BITRATE_CHANGE");
                // A negative id or bitrate means automatic selection and is sent as "auto"; for
                // example, a bitrate of 800000 with id 2 is sent as "800".
                String bitrate = (lastBitrate.id >= 0 && lastBitrate.bitrate >= 0) ? String.valueOf(lastBitrate.bitrate / BITRATE_KBPS) : "auto";
                params.put("eventCatName", bitrate);
                trackMedia(params);
            }
        }

        @Override
        public void trackMedia(Bundle info) {
            // The non-short-circuit | evaluates both operands; with a null Bundle the method still
            // returns before reading it.
            if (info == null | !mSessionStarted) {
                return;
            }
            String what = info.getString("what");
            if (!TextUtils.isEmpty(what)) {
                NLTrackingEventParams params = null;
                // Only "audio_track" and "text_track" map to events; other "what" values are
                // ignored. The "value" entry is optional.
                if (TextUtils.equals(what, "audio_track")) {
                    params = new NLTrackingEventParams("AUDIO_CHANGE");
                } else if (TextUtils.equals(what, "text_track")) {
                    params = new NLTrackingEventParams("SUBTITLE_CHANGE");
                }
                if (params != null) {
                    String value = info.getString("value");
                    if (!TextUtils.isEmpty(value)) {
                        params.put("eventCatName", value);
                    }
                    trackMedia(params);
                }
            }
        }
    }

    private static class NeuPlayerInfoProvider implements NLPlayerInfoProvider {

        private MediaPlayer mPlayer;
        private String mPlayerVersion;
        private int mDefaultBitrate;
        private boolean mBitrateManual;

        NeuPlayerInfoProvider(MediaPlayer player) {
            mPlayer = player;
            mDefaultBitrate = getDefaultBitrate(mPlayer);
            // Starts in manual bitrate mode when the configurator reports a positive bandwidth;
            // switchBitrate overrides this later.
            mBitrateManual = mDefaultBitrate > 0;
        }

        @Override
        public long getCurrentPosition() {
            return mPlayer.getCurrentPosition();
        }

        @Override
        public String getWindowMode() {
            return mPlayer.isFullScreen() ? "fullscreen" : "normal";
        }

        @Override
        public String getBitrateMode() {
            // "1" means the bitrate was chosen manually, "0" means automatic.
            return mBitrateManual ? "1" : "0";
        }

        @Override
        public int getCurrentBitrate() {
            // Uses the player's current bitrate divided by BITRATE_KBPS. If there is none, returns
            // the configured default unchanged.
            return getBitrate(mPlayer, mDefaultBitrate);
        }

        @Override
        public int getDropFrameCount() {
            return mPlayer.getDropFrameCount();
        }

        @Override
        public int getBandwidth() {
            return mPlayer.getBandwidth();
        }

        @Override
        public String getMultiCDNBytesString() {
            return mPlayer.getMultiCDNBytesString();
        }

        @Override
        public Map<String, String> getCodecInfo() {
            return mPlayer.getCodecInformation();
        }

        @Override
        public String getPlayerVersion() {
            // Caches only a non-empty result, so a failed lookup is retried on every call.
            if (TextUtils.isEmpty(mPlayerVersion)) {
                mPlayerVersion = reflectPlayerVersion();
            }
            return mPlayerVersion;
        }

        private String reflectPlayerVersion() {
            String version = "";
            try {
                // Reads the static VERSION_NAME field by reflection. The argument to field.get is
                // ignored for a static field. Any failure is printed and leaves the empty string.
                Class<?> cls = Class.forName("com.garlavo.media.BuildConfig");
                Field field = cls.getDeclaredField("VERSION_NAME");
                if (field != null) {
                    version = (String) field.get(cls);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            return version;
        }

        void switchBitrate(DataType.IdBitrate bitrate) {
            // A null or non-positive bitrate switches the mode back to automatic.
            mBitrateManual = bitrate != null && bitrate.bitrate > 0;
        }

        private int getDefaultBitrate(MediaPlayer player) {
            int bitrate = 0;
            if (player != null) {
                MediaConfigurator configurator = player.getConfigurator();
                if (configurator != null) {
                    // Stays 0 when the player or its configurator is missing, which leaves the
                    // provider in automatic mode.
                    bitrate = configurator.getBandwidth();
                }
            }
            return bitrate;
        }

        private int getBitrate(MediaPlayer player, int defaultBitrate) {
            DataType.IdBitrate idBitrate = player.getCurrentBitrate();
            if (idBitrate != null) {
                return idBitrate.bitrate / BITRATE_KBPS;
            }
            return defaultBitrate;
        }
    }
}
