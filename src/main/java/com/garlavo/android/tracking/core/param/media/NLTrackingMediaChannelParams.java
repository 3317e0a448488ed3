/*
 * Describes channel playback with media type MEDIA_TYPE_CHANNEL, starting as a live stream.
 * Setting either DVR field switches _mediaStatus to MEDIA_STATUS_VOD. No setter in this class
 * switches it back to live.
 */
package com.garlavo.android.tracking.core.param.media;

import com.garlavo.android.tracking.core.bean.EpgInfo;

public class NLTrackingMediaChannelParams extends NLTrackingMediaParams {
    private static final long serialVersionUID = 2950114985920955829L;

    public NLTrackingMediaChannelParams() {
        super(MEDIA_TYPE_CHANNEL);
        setMediaStatus(MEDIA_STATUS_LIVE);
    }

    /**
     * Calls this() first so the type and live status are in place before the id and name are
     * added.
     */
    public NLTrackingMediaChannelParams(String id, String name){
        this();
        setId(id);
        setName(name);
    }

    public NLTrackingMediaChannelParams setId(String id) {
        put("id", id);
        return this;
    }

    public NLTrackingMediaChannelParams setName(String name){
        put("name", name);
        return this;
    }

    public NLTrackingMediaChannelParams setEpgName(String epgName){
        put("epgName", epgName);
        return this;
    }

    /**
     * Marks the stream as VOD as a side effect, even when dvrStartTime is null; setDvrDuration
     * does the same.
     */
    public NLTrackingMediaChannelParams setDvrStartTime(String dvrStartTime){
        put("dvrStartTime", dvrStartTime);
        setMediaStatus(MEDIA_STATUS_VOD);
        return this;
    }

    public NLTrackingMediaChannelParams setDvrDuration(String dvrDuration){
        put("dvrDuration", dvrDuration);
        setMediaStatus(MEDIA_STATUS_VOD);
        return this;
    }

    public NLTrackingMediaChannelParams setEpgShowTime(String epgShowTime){
        putObject("epgShowTime", epgShowTime);
        return this;
    }

    /**
     * Stores the EpgInfo object itself under epgList, not a string, so getString on that key
     * returns its toString result.
     */
    public NLTrackingMediaChannelParams setEpgInfo(EpgInfo epgInfo){
        putObject("epgList", epgInfo);
        return this;
    }
}
