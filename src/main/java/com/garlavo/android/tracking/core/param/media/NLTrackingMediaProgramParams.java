/*
 * Describes program playback with media type MEDIA_TYPE_PROGRAM, starting as VOD. The live state
 * is kept as an integer under liveState and also moves _mediaStatus to live when it equals the
 * LIVE code. Both deprecated setLiveStatus overloads forward to setLiveState.
 */
package com.garlavo.android.tracking.core.param.media;

public class NLTrackingMediaProgramParams extends NLTrackingMediaParams {
    private static final long serialVersionUID = 3581861770921137153L;

    public NLTrackingMediaProgramParams() {
        super(MEDIA_TYPE_PROGRAM);
        setMediaStatus(MEDIA_STATUS_VOD);
    }

    public NLTrackingMediaProgramParams(String id, String name){
        this();
        setId(id);
        setName(name);
    }

    public NLTrackingMediaProgramParams setId(String id){
        put("id", id);
        return this;
    }

    public NLTrackingMediaProgramParams setName(String name){
        put("name", name);
        return this;
    }

    @Deprecated
    public NLTrackingMediaProgramParams setLiveStatus(STATUS liveStatus){
        return setLiveState(liveStatus.status);
    }

    @Deprecated
    public NLTrackingMediaProgramParams setLiveStatus(int liveState){
        return setLiveState(liveState);
    }

    /**
     * Only 1 (STATUS.LIVE) changes _mediaStatus. For example, 2 for DVR stores liveState 2 and
     * leaves the status as VOD unless something else changed it.
     */
    public NLTrackingMediaProgramParams setLiveState(int liveState){
        put("liveState", liveState);
        if(liveState==STATUS.LIVE.status){
            setMediaStatus(MEDIA_STATUS_LIVE);
        }
        return this;
    }

    public NLTrackingMediaProgramParams setBeginDate(String beginDate){
        put("beginDateTime", beginDate);
        return this;
    }

    public NLTrackingMediaProgramParams setReleaseDate(String releaseDate){
        put("releaseDate", releaseDate);
        return this;
    }

    /**
     * Takes the flag as a string formatted by the caller, whereas setHighRes converts its boolean
     * to "true" or "false".
     */
    public NLTrackingMediaProgramParams setIsTrailer(String isTrailer){
        put("isTrailer", isTrailer);
        return this;
    }

    public NLTrackingMediaProgramParams setHighRes(boolean isHighRes){
        put("highRes", String.valueOf(isHighRes));
        return this;
    }
}
