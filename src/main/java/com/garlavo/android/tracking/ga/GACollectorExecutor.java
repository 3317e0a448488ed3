/*
 * Forwards media tracking data to the JavaScript mapping step after the base executor's own
 * handling of each event. Every override calls super first and then passes the same collectData
 * map to trackMediaByJS.
 */
package com.garlavo.android.tracking.ga;

import com.garlavo.android.tracking.core.param.NLTrackingBasicParams;
import com.garlavo.android.tracking.core.tracker.NLCollectorExecutor;

import java.util.Map;

class GACollectorExecutor extends NLCollectorExecutor {

    GACollectorExecutor(GATracker tracker) {
        super(tracker);
    }

    @Override
    public void trackPrepared(String streamType, long streamLength, Map<String, Object> collectData) {
        super.trackPrepared(streamType, streamLength, collectData);
        trackMediaByJS(collectData);
    }

    @Override
    public void trackComplete(Map<String, Object> collectData) {
        super.trackComplete(collectData);
        trackMediaByJS(collectData);
    }

    @Override
    public void trackMediaEvent(NLTrackingBasicParams params, Map<String, Object> collectData) {
        // The event's params are merged into the caller's collectData map, so the script sees them
        // alongside the collected data and the map stays changed afterwards.
        super.trackMediaEvent(params, collectData);
        collectData.putAll(params.toMap());
        trackMediaByJS(collectData);
    }

}
