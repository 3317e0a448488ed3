/*
 * Fans player lifecycle callbacks out to registered executors. Where it applies, each callback
 * first updates the shared BaseMediaCollector. It then takes one snapshot through collectPending
 * and gives every executor its own HashMap copy, so one executor's edits to its map do not reach
 * the others. All executors share the one collector: it is attached when an executor is added and
 * detached when it is removed. A copy of the media params marks an open session between
 * trackSessionStart and trackSessionEnd.
 */
package com.garlavo.android.tracking.core.tracker;

import android.content.Context;

import com.garlavo.android.tracking.core.NLMediaTracker;
import com.garlavo.android.tracking.core.NLPlayerInfoProvider;
import com.garlavo.android.tracking.core.assist.BaseMediaCollector;
import com.garlavo.android.tracking.core.param.NLTrackingBasicParams;
import com.garlavo.android.tracking.core.param.media.NLTrackingMediaParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class NLCollectorCenter implements NLMediaTracker {
    private static final String TAG = "NLTracking_CollectorCenter";

    /**
     * Executors are called in the order they were added.
     */
    private ArrayList<NLCollectorExecutor> mCollectorTrackers = new ArrayList<NLCollectorExecutor>();

    private BaseMediaCollector mCollector;

    private NLTrackingBasicParams mExtrasParams;

    private NLTrackingMediaParams mMediaParams;

    public NLCollectorCenter(Context context){
        mCollector = new BaseMediaCollector(context);
    }

    public void addCollectorExecutor(NLCollectorExecutor t){
        t.setMediaCollector(mCollector);

        mCollectorTrackers.add(t);
    }

    public void removeCollectorExecutor(NLCollectorExecutor t){
        // The base executor returns null here, so the clear below only runs for executors that
        // return a non-empty map.
        Map<String,Object> removed = t.setMediaCollector(null);

        if(removed != null && !removed.isEmpty()){
            removed.clear();
        }

        mCollectorTrackers.remove(t);
    }

    /**
     * True while at least one executor is registered.
     */
    public boolean isEnabled(){
        return !mCollectorTrackers.isEmpty();
    }

    @Override
    public void updateParams(final NLTrackingBasicParams params) {
        mExtrasParams = params;

        if(mCollector != null){
            mCollector.updateParams(mExtrasParams);
        }
    }

    @Override
    public void trackSessionStart(final NLTrackingMediaParams params, final NLPlayerInfoProvider provider){
        // This copy marks the session as open for trackSessionEnd; executors still receive the
        // params as passed in.
        mMediaParams = new NLTrackingMediaParams(params);

        // The collector is updated before the snapshot, so the data handed out reflects the opened
        // media.
        mCollector.mediaOpened(mMediaParams,provider);

        final Map<String,Object> collectData = collectPending();

        for(NLCollectorExecutor t : mCollectorTrackers){
            // The snapshot itself is unmodifiable, so each executor gets a fresh mutable copy.
            t.trackSessionStart(params,provider,new HashMap<String, Object>(collectData));
        }

    }

    @Override
    public void trackPrepared(final int startupTime,final String streamType,final long streamLength){
        mCollector.mediaPrepared(startupTime,streamType,streamLength);

        final Map<String,Object> collectData = collectPending();

        for(NLCollectorExecutor t : mCollectorTrackers){
            // The base executor writes _heartbeatValue into its copy here.
            t.trackPrepared(streamType,streamLength,new HashMap<String, Object>(collectData));
        }
    }

    @Override
    public void trackPause(){
        mCollector.mediaPaused();

        final Map<String,Object> collectData = collectPending();

        for(NLCollectorExecutor t : mCollectorTrackers){
            t.trackPause(new HashMap<String, Object>(collectData));
        }
    }

    @Override
    public void trackResume(){
        mCollector.mediaResume();

        final Map<String,Object> collectData = collectPending();

        for(NLCollectorExecutor t : mCollectorTrackers){
            t.trackResume(new HashMap<String, Object>(collectData));
        }
    }

    @Override
    public void trackComplete(){
        mCollector.mediaComplete();

        final Map<String,Object> collectData = collectPending();

        for(NLCollectorExecutor t : mCollectorTrackers){
            t.trackComplete(new HashMap<String, Object>(collectData));
        }
    }

    @Override
    public void trackError(final String errorCode,final String errorMsg){
        mCollector.mediaError(errorCode,errorMsg);

        final Map<String,Object> collectData = collectPending();

        for(NLCollectorExecutor t : mCollectorTrackers){
            t.trackError(errorCode,errorMsg,new HashMap<String, Object>(collectData));
        }

    }

    @Override
    public void trackWarning(final String warning){
        // A warning does not update the collector, only the executors.
        final Map<String,Object> collectData = collectPending();

        for(NLCollectorExecutor t : mCollectorTrackers){
            t.trackWarning(warning,new HashMap<String, Object>(collectData));
        }
    }

    public void trackReset(){
        // Only the collector is told; no snapshot is taken and no executor is called.
        mCollector.mediaReset();
    }

    @Override
    public void trackSessionEnd(){
        // Does nothing when no session is open, so a second end call has no effect.
        if(mMediaParams != null) {

            mCollector.mediaRelease();

            final Map<String,Object> collectData = collectPending();

            for(NLCollectorExecutor t : mCollectorTrackers){
                t.trackSessionEnd(new HashMap<String, Object>(collectData));
            }

            // Clearing the params closes the session for the check above.
            mMediaParams = null;
            mExtrasParams = null;
        }
    }

    @Override
    public void trackSeekStart(final long seekToPosition){
        final Map<String,Object> collectData = collectPending();

        for(final NLCollectorExecutor t : mCollectorTrackers){
            t.trackSeekStart(seekToPosition,new HashMap<String, Object>(collectData));
        }
    }

    @Override
    public void trackSeekCompleted(){
        final Map<String,Object> collectData = collectPending();

        for(final NLCollectorExecutor t : mCollectorTrackers){
            t.trackSeekCompleted(new HashMap<String, Object>(collectData));
        }
    }

    @Override
    public void trackBitrateChanged(int kbps){
        final Map<String,Object> collectData = collectPending();

        for(final NLCollectorExecutor t : mCollectorTrackers){
            t.trackBitrateChanged(kbps,new HashMap<String, Object>(collectData));
        }
    }

    @Override
    public void trackBufferStart(){
        final Map<String,Object> collectData = collectPending();

        for(final NLCollectorExecutor t : mCollectorTrackers){
            t.trackBufferStart(new HashMap<String, Object>(collectData));
        }
    }

    @Override
    public void trackBufferComplete(final long bufferTime){
        // Only buffer completion is recorded in the collector; buffer start is not.
        mCollector.mediaBuffer(bufferTime);

        final Map<String,Object> collectData = collectPending();

        for(final NLCollectorExecutor t : mCollectorTrackers){
            t.trackBufferComplete(bufferTime, new HashMap<String, Object>(collectData));
        }

    }

    @Override
    public void trackMediaEvent(final NLTrackingBasicParams params){
        final Map<String, Object> collectData = collectPending();

        for(final NLCollectorExecutor t : mCollectorTrackers){
            t.trackMediaEvent(params, new HashMap<String, Object>(collectData));
        }

    }

    private Map<String,Object> collectPending(){
        // With no executors it skips collect() and returns an empty map, so the copies made from
        // it are empty too.
        return ((mCollector != null && !mCollectorTrackers.isEmpty()) ?
                        Collections.unmodifiableMap(mCollector.collect())
                        : Collections.<String,Object>emptyMap()
        );
    }

    /**
     * Stops each executor's timer and position polling; executors stay registered.
     */
    public void release(){
        for(NLCollectorExecutor t : mCollectorTrackers){
            t.release();
        }

    }
}
