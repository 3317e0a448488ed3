package com.garlavo.android.tracking.core;

import com.garlavo.android.tracking.core.param.NLTrackingBasicParams;
import com.garlavo.android.tracking.core.param.media.NLTrackingMediaParams;

/**
 * The tracker that designed to support media/video player related tracking.
 */
public interface NLMediaTracker {
    /**
     * Begin a media play session.
     *
     * @param param    The media tracking parameter for this session.
     * @param provider The player information provider.
     */
    void trackSessionStart(NLTrackingMediaParams param, NLPlayerInfoProvider provider);

    /**
     * End a media play session.
     */
    void trackSessionEnd();


    /**
     * Track a media event.
     *
     * @param event the params of the event.
     */
    void trackMediaEvent(NLTrackingBasicParams event);


    /**
     * Track the event occur when media prepared.
     */
    void trackPrepared(int seek, String streamUrl, long duration);

    /**
     * Buffering is reported as a start call and a complete call, with the buffered time passed on
     * completion.
     */
    void trackBufferStart();

    void trackBufferComplete(long bufferTime);

    void trackBitrateChanged(int bitrate);

    void trackComplete();

    void trackError(String errorCode, String errorMsg);

    void trackWarning(String userData);

    /**
     * Seeking is a start and completed pair, and the target position is given at the start.
     */
    void trackSeekStart(long targetTime);

    void trackSeekCompleted();

    void trackPause();

    void trackResume();

    void updateParams(NLTrackingBasicParams params);

}
