/*
 * Turns media player callbacks into QoS tracking requests. Playback state changes go out at once
 * through trackMediaByJS, where they are merged over the config's base params and stamped with the
 * session id and an increasing message id. Errors and warnings pass through ErrorTracker instead:
 * a Timer drains them once a second after session start, and session end drains them a final time
 * and then cancels the timer. Start and metadata events take the separate dispatchEvent path. The
 * completed, prepared and paused flags keep complete and resume events to single sends and select
 * the severity band for errors.
 */
package com.garlavo.android.tracking.qos;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.garlavo.android.tracking.core.NLPlayerInfoProvider;
import com.garlavo.android.tracking.core.assist.BaseMediaCollector;
import com.garlavo.android.tracking.core.param.NLTrackingBasicParams;
import com.garlavo.android.tracking.core.param.media.NLTrackingMediaParams;
import com.garlavo.android.tracking.core.tracker.JSRequest;
import com.garlavo.android.tracking.core.tracker.NLCollectorExecutor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

class QoSMediaExecutor extends NLCollectorExecutor {
    private final Context context;
    private ErrorTracker errorTracker;
    /**
     * A java.util.Timer takes no new tasks once cancelled, which trackSessionEnd does.
     */
    private Timer timer;

    /**
     * Built once from the tracker config; every outgoing request starts from it, and
     * setMediaCollector hands back this same map instance.
     */
    private Map<String, Object> baseParams;
    private boolean completed = false;
    private boolean prepared = false;
    private boolean paused = false;
    /**
     * Per-executor counter stamped as _msgID, starting at 0 and advanced under the executor's
     * lock.
     */
    private int messageIndex;

    QoSMediaExecutor(QosTracker tracker) {
        super(tracker);
        this.context = tracker.getAppContext();
        this.baseParams = tracker.getConfig().toParams();
        this.errorTracker = new ErrorTracker();
        this.timer = new Timer();
    }

    @Override
    public Map<String, Object> setMediaCollector(final BaseMediaCollector collector) {
        super.setMediaCollector(collector);
        return baseParams;
    }

    @Override
    public void trackSessionStart(NLTrackingMediaParams mediaParams, NLPlayerInfoProvider playerInfoProvider,
                                  Map<String, Object> mediaData) {
        super.trackSessionStart(mediaParams, playerInfoProvider, mediaData);
        completed = false;
        // One copy feeds both event builders, and each builder copies again before adding its own
        // keys, so the caller's map is not changed here.
        HashMap<String, Object> param = new HashMap<>(mediaData);
        trackStartEvent(param);
        trackMetadataEvent(param);

        // sends the collected errors and warnings once per second
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's thread, first with no delay, in parallel with player
                // callbacks arriving on other threads.
                List<Map<String, Object>> errors = errorTracker.drainPending();
                if (errors != null) {
                    // Exceptions are swallowed because one escaping run() would end the Timer's
                    // thread and stop all later drains.
                    try {
                        for (Map<String, Object> errorParam : errors) {
                            trackMediaByJS(errorParam);
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        }, 0L, 1000L);
    }

    @Override
    public void trackPrepared(String streamType, long streamLength, Map<String, Object> mediaData) {
        super.trackPrepared(streamType, streamLength, mediaData);
        completed = false;
        HashMap<String, Object> param = new HashMap<>(mediaData);
        param.put("_mediaAction", "START");
        trackMediaByJS(param);
        // Set after START is sent; from then on trackError shifts codes for the severity lookup,
        // and nothing in this class sets it back to false.
        prepared = true;
    }

    @Override
    public void trackComplete(Map<String, Object> mediaData) {
        super.trackComplete(mediaData);
        // Guards a single complete send; trackSessionEnd also skips its own send once this is set.
        if (!completed) {
            completed = true;
            HashMap<String, Object> param = new HashMap<>(mediaData);
            trackMediaByJS(param);
        }
    }

    @Override
    public void trackError(String errorCode, String errorMessage, Map<String, Object> mediaData) {
        super.trackError(errorCode, errorMessage, mediaData);
        errorTracker.handleError(prepared, errorCode, errorMessage, mediaData);
    }

    @Override
    public void trackWarning(String warning, Map<String, Object> mediaData) {
        super.trackWarning(warning, mediaData);
        errorTracker.handleWarning(warning, mediaData);
    }

    @Override
    public void trackPause(Map<String, Object> mediaData) {
        super.trackPause(mediaData);
        // Sent as given, with no copy and no _mediaAction set here.
        trackMediaByJS(mediaData);
        paused = true;
    }

    @Override
    public void trackResume(Map<String, Object> mediaData) {
        super.trackResume(mediaData);
        // A resume with no pause before it is not sent.
        if (paused) {
            trackMediaByJS(mediaData);
        }
        paused = false;
    }

    @Override
    public void trackSeekStart(long seekToPosition, Map<String, Object> mediaData) {
        super.trackSeekStart(seekToPosition, mediaData);
        // Seek events write _mediaAction into the caller's map itself.
        mediaData.put("_mediaAction", "SEEKSTART");
        trackMediaByJS(mediaData);
    }

    @Override
    public void trackSeekCompleted(Map<String, Object> mediaData) {
        super.trackSeekCompleted(mediaData);
        mediaData.put("_mediaAction", "SEEKEND");
        trackMediaByJS(mediaData);
    }

    @Override
    public void trackSessionEnd(Map<String, Object> mediaData) {
        super.trackSessionEnd(mediaData);
        // Errors and warnings buffered since the last timer run are sent before the timer stops.
        List<Map<String, Object>> pendingErrors = errorTracker.drainPending();
        if (pendingErrors != null) {
            for (Map<String, Object> errorParam : pendingErrors) {
                trackMediaByJS(errorParam);
            }
        }
        // The end event goes out only when no complete event was sent.
        if (!completed) {
            trackMediaByJS(mediaData);
        }
        // Cancelled after the final drain; a timer run that is already in progress may still
        // finish.
        timer.cancel();
    }

    @Override
    public void trackMediaEvent(NLTrackingBasicParams trackingParams, Map<String, Object> mediaData) {
        super.trackMediaEvent(trackingParams, mediaData);
        // Tracking params overwrite same-named keys in the caller's map, which is changed in
        // place.
        mediaData.putAll(trackingParams.toMap());
        // EVENT types go through dispatchEvent with no message id or post params; all other types
        // become media requests.
        if (TextUtils.equals(trackingParams.getString("_trackType"), "EVENT")) {
            dispatchEvent(mediaData);
        } else {
            trackMediaByJS(mediaData);
        }
    }

    /**
     * Differs from the metadata event only in _trackCategory and _trackAction; the null values are
     * put explicitly so that the keys are present.
     */
    private void trackStartEvent(HashMap<String, Object> mediaData) {
        if (checkCollectData(mediaData)) {
            HashMap<String, Object> param = new HashMap<>(mediaData);
            param.put("_trackType", "VIDEO");
            param.put("_trackCategory", null);
            param.put("_trackAction", "START");
            dispatchEvent(param);
        }
    }

    private void trackMetadataEvent(HashMap<String, Object> mediaData) {
        if (checkCollectData(mediaData)) {
            HashMap<String, Object> param = new HashMap<>(mediaData);
            param.put("_trackType", "VIDEO");
            param.put("_trackCategory", "METADATA");
            param.put("_trackAction", null);
            dispatchEvent(param);
        }
    }

    private void dispatchEvent(Map<String, Object> mediaData) {
        // Base params go in first, then the event data overriding them, then the session id and a
        // null _mediaAction on top, whatever the event data held.
        Map<String, Object> param = new HashMap<>(baseParams);
        param.putAll(mediaData);
        param.put("_sessionID", QoSUtils.getSessionId(context, false));
        param.put("_mediaAction", null);
        mTracker.dispatchJSTrack(param);
    }

    @Override
    protected void trackMediaByJS(Map<String, Object> mediaData) {
        // Rejected data returns before an id is taken, so it uses up no message id.
        if (!checkCollectData(mediaData)) {
            return;
        }

        Map<String, Object> param = mergeBaseParams(mediaData);
        param.put("_sessionID", QoSUtils.getSessionId(context, false));
        final int msgId;
        // Locked because the timer thread and callback threads both call here; each request gets a
        // distinct id, 0, 1, 2 and so on.
        synchronized (this) {
            msgId = messageIndex++;
        }
        param.put("_msgID", String.valueOf(msgId));

        JSRequest request = mTracker.newJSTrackMedia(param);
        // Byte counts and buffer time are read from the collector at send time, separately for
        // each request.
        request.postParams = buildPostParams();
        mTracker.dispatchJS(request);
    }

    private Map<String, Object> mergeBaseParams(Map<String, Object> mediaData) {
        ArrayMap<String, Object> data = new ArrayMap<>();
        data.putAll(baseParams);
        data.putAll(mediaData);
        return data;
    }

    private HashMap<String, String> buildPostParams() {
        // The collector's map is used directly and bufferTime is added to it; an empty or null
        // bufferTime is left out.
        HashMap<String, String> params = mCollector.getCNDBytes();
        String bufferTime = mCollector.getBufferTime();
        if (!TextUtils.isEmpty(bufferTime)) {
            params.put("bufferTime", bufferTime);
        }
        return params;
    }
}
