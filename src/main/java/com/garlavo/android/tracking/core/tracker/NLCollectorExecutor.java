/*
 * Per-tracker worker that turns player events into script tracking calls. For streams not reported
 * as live it polls the playback position every 500 ms through a Handler, and VideoPCTHelper
 * detects milestone events from that position. A TrackingTimer calls onInterval for heartbeats
 * while the collector reports playing. Both paths build a collected-data map tagged with
 * _mediaAction and send it through trackMediaByJS to the tracker's script dispatch.
 * setMediaCollector and trackSessionStart, which sets the provider, must come before trackPrepared
 * starts polling; complete, error, reset, session end and release remove the poll message.
 */
package com.garlavo.android.tracking.core.tracker;

import android.os.Handler;
import android.os.Message;

import com.garlavo.android.tracking.core.NLPlayerInfoProvider;
import com.garlavo.android.tracking.core.assist.BaseMediaCollector;
import com.garlavo.android.tracking.core.assist.TrackingTimer;
import com.garlavo.android.tracking.core.assist.VideoPCTHelper;
import com.garlavo.android.tracking.core.param.NLTrackingBasicParams;
import com.garlavo.android.tracking.core.param.media.NLTrackingMediaParams;

import java.util.HashMap;
import java.util.Map;

public class NLCollectorExecutor implements TrackingTimer.TimerEventCallBack {
    private static final long VIDEO_POSITION_UPDATE_INTERVAL = 500;
    private static final int VIDEO_POSITION_UPDATE_MESSAGE = 1;

    /**
     * The no-looper Handler constructor binds to the looper of the thread that creates this
     * executor, so polling runs on that thread.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean handled = false;

            switch (msg.what) {
                case VIDEO_POSITION_UPDATE_MESSAGE:
                    handled = true;

                    onUpdate();

                    // Re-posts itself, so polling goes on until complete, error, reset, session
                    // end or release removes the message.
                    mHandler.sendEmptyMessageDelayed(VIDEO_POSITION_UPDATE_MESSAGE, VIDEO_POSITION_UPDATE_INTERVAL);
                    break;
            }

            return handled;
        }
    });

    protected final String mTag;
    protected NLCommonTracker mTracker;
    protected Map<String, String> mJSSettings;
    protected BaseMediaCollector mCollector;
    private TrackingTimer mTimer;
    private VideoPCTHelper mVideoHelper;
    protected NLPlayerInfoProvider mProvider;
    private String mStreamType;
    private long mStreamLength;

    public NLCollectorExecutor(NLCommonTracker tracker) {
        mTracker = tracker;
        mTag = this.getClass().getSimpleName();
        // Keeps the map object itself; if the dispatcher reloads the module, the new settings map
        // replaces it in the cache but not here.
        mJSSettings = mTracker.getJSSettings();
        mTimer = new TrackingTimer(this, mTag );
        mVideoHelper = new VideoPCTHelper(mJSSettings.get("VOD_MILESTONES"), overSeekMilestoneSupported());
    }

    protected void trackMediaByJS(final Map<String, Object> collectData) {
        if (checkCollectData(collectData)) {
            mTracker.dispatchJSTrackMedia(collectData);
        }
    }

    private boolean overSeekMilestoneSupported(){
        final String setting = mJSSettings.get("OVER_SEEK_MILESTONE");

        // A null value or any text other than "true" (ignoring case) gives false.
        return Boolean.parseBoolean(setting);
    }

    public Map<String,Object> setMediaCollector(BaseMediaCollector collector) {
        mCollector = collector;

        // The base class hands back no data map, so NLCollectorCenter has nothing to clear on
        // removal.
        return null;
    }

    protected boolean checkCollectData(final Map<String, Object> collectData) {
        // Data is sent only when the tracker is enabled and the map is non-empty.
        return (mTracker != null
                && mTracker.isEnabled()
                && collectData != null && !collectData.isEmpty());
    }

    protected boolean checkMedia(final Map<String,String> params, final Map<String,Object> collectData) {
        return NLTrackerUtil.NLTrackerParamUtil.checkParamsMapValid(mTag, mTag, params, collectData);
    }

    public void trackSessionStart(final NLTrackingMediaParams params, final NLPlayerInfoProvider provider, final Map<String, Object> collectData){
        mProvider = provider;
        // The provider must be set here before polling starts, because onUpdate reads the position
        // from it.
        mVideoHelper.reset();
    }

    public void trackPrepared(final String streamType,final long streamLength,final Map<String,Object> collectData){
        mStreamType = streamType;
        mStreamLength = streamLength;

        if(!NLTrackerUtil.NLTrackerParamUtil.isLive(mStreamType)) {
            // Removing first keeps a repeated prepare from running two polling chains.
            mHandler.removeMessages(VIDEO_POSITION_UPDATE_MESSAGE);
            mHandler.sendEmptyMessage(VIDEO_POSITION_UPDATE_MESSAGE);
        }

        // The duration setting is chosen by stream type, and the value returned by start is
        // reported as the heartbeat value.
        final int intervalSeconds = mTimer.start(
                NLTrackerUtil.NLTrackerParamUtil.isLive(mStreamType) ?
                        mJSSettings.get("LIVE_DURATION") :
                        mJSSettings.get("VOD_DURATION"),
                mJSSettings.get("TIME_INTERVAL")
        );

        if(collectData != null){
            // Writes into this executor's own copy made by NLCollectorCenter.
            collectData.put("_heartbeatValue", String.valueOf(intervalSeconds));
        }
    }

    public void trackPause(final Map<String, Object> collectData){
        mTimer.pause();
    }

    public void trackResume(final Map<String, Object> collectData){
        mTimer.resume();
    }

    public void trackComplete(final Map<String, Object> collectData){
        mHandler.removeMessages(VIDEO_POSITION_UPDATE_MESSAGE);
        mTimer.stop();
    }

    public void trackError(final String errorCode,final String errorMsg,final Map<String, Object> collectData){
        mHandler.removeMessages(VIDEO_POSITION_UPDATE_MESSAGE);
        mTimer.stop();
    }

    public void trackWarning(final String warning,final Map<String, Object> collectData){

    }

    public void trackReset(final Map<String, Object> collectData){
        mHandler.removeMessages(VIDEO_POSITION_UPDATE_MESSAGE);
        // Reset pauses the timer instead of stopping it.
        mTimer.pause();
    }

    public void trackSessionEnd(final Map<String, Object> collectData){
        mHandler.removeMessages(VIDEO_POSITION_UPDATE_MESSAGE);
        mTimer.stop();
    }

    public void release(){
        mHandler.removeMessages(VIDEO_POSITION_UPDATE_MESSAGE);
        mTimer.stop();
    }

    public void trackSeekStart(final long seekToPosition,final Map<String, Object> collectData){
        mVideoHelper.seek(seekToPosition);
    }

    public void trackSeekCompleted(final Map<String, Object> collectData){
        mVideoHelper.seekCompleted(mStreamLength);
    }

    public void trackBitrateChanged(int kbps,final Map<String, Object> collectData){

    }

    public void trackBufferStart(final Map<String, Object> collectData){

    }

    public void trackBufferComplete(final long bufferTime,final Map<String, Object> collectData){

    }

    public void trackMediaEvent(final NLTrackingBasicParams params, final Map<String, Object> collectData){

    }

    public void trackVideoPCT(final int pct, final Map<String, Object> collectData){
        // The base class ignores pct and forwards the already-tagged data.
        trackMediaByJS(collectData);
    }

    public void trackVideoHB(final Map<String, Object> collectData){
        trackMediaByJS(collectData);
    }

    private void onUpdate() {
        // Relies on trackSessionStart having set mProvider before polling began.
        if (!NLTrackerUtil.NLTrackerParamUtil.isLive(mStreamType) && mCollector != null) {
            final int event = mVideoHelper.update(mProvider.getCurrentPosition(),mStreamLength);

            // A result of -1 is taken to mean that no event fired.
            if (event != -1) {
                // Each event gets a fresh map from the collector, tagged PCT with the event value.
                final HashMap<String, Object> collectData = mCollector.collect();

                collectData.put("_mediaAction", "PCT");
                collectData.put("_pctValue",event);

                NLTrackerLog.d(mTag,"trackVideoPCT:"+event);

                trackVideoPCT(event,collectData);
            }
        }
    }

    @Override
    public void onInterval(int interval) {
        // A heartbeat is sent only while the collector reports playing.
        if(mCollector != null && mCollector.isInPlaying()) {
            final HashMap<String, Object> collectData = mCollector.collect();

            collectData.put("_mediaAction", "HEARTBEAT");
            collectData.put("_heartbeatValue", String.valueOf(interval));

            NLTrackerLog.d(mTag, "trackVideoHB");

            trackVideoHB(collectData);
        }
    }
}
