/*
 * Describes game playback. A new instance is an event game (MEDIA_TYPE_EVENTGAME) with VOD status.
 * setIsGame(true) changes the type to MEDIA_TYPE_TEAMGAME, and setGameStatus switches the status
 * to live only for the LIVE code. Unlike the string-converted flags elsewhere in the package,
 * gameStatus and isAudio are stored as Integer and Boolean objects.
 */
package com.garlavo.android.tracking.core.param.media;

public class NLTrackingMediaGameParams extends NLTrackingMediaParams {
    private static final long serialVersionUID = 7579671477784083084L;

    public NLTrackingMediaGameParams() {
        super(MEDIA_TYPE_EVENTGAME);
        setMediaStatus(MEDIA_STATUS_VOD);
    }

    public NLTrackingMediaGameParams(String id){
        this();
        setId(id);
    }

    public NLTrackingMediaGameParams setId(String id){
        put("id", id);
        return this;
    }

    public NLTrackingMediaGameParams setExtId(String gameExtId){
        put("gameExtId", gameExtId);
        return this;
    }

    public NLTrackingMediaGameParams setName(String name){
        put("name", name);
        return this;
    }

    public NLTrackingMediaGameParams setGameType(String gameType){
        put("gameType", gameType);
        return this;
    }

    public NLTrackingMediaGameParams setHomeTeamName(String homeTeamName){
        put("homeTeamName", homeTeamName);
        return this;
    }

    public NLTrackingMediaGameParams setAwayTeamName(String awayTeamName){
        put("awayTeamName", awayTeamName);
        return this;
    }

    /**
     * Rewrites _mediaType on every call, so false restores MEDIA_TYPE_EVENTGAME even after an
     * earlier true.
     */
    public NLTrackingMediaGameParams setIsGame(boolean isGame){
        setMediaType(isGame ? MEDIA_TYPE_TEAMGAME : MEDIA_TYPE_EVENTGAME);
        return this;
    }

    public NLTrackingMediaGameParams setGameStartDate(String gameStartDate){
        put("gameStartDate", gameStartDate);
        return this;
    }

    /**
     * Passes the enum's numeric code, e.g. STATUS.LIVE gives 1 and STATUS.ARCHIVE gives 3. A null
     * status throws NullPointerException.
     */
    public NLTrackingMediaGameParams setGameStatus(STATUS gameStatus){
        return setGameStatus(gameStatus.status);
    }

    /**
     * Only code 1 (LIVE) changes _mediaStatus. Any other code, such as 2 for DVR, leaves the
     * current status as it is, so a game set live earlier stays live.
     */
    public NLTrackingMediaGameParams setGameStatus(int gameStatus){
        put("gameStatus", gameStatus);
        if(gameStatus==STATUS.LIVE.status){
            setMediaStatus(MEDIA_STATUS_LIVE);
        }
        return this;
    }

    public NLTrackingMediaGameParams setCamera(String camera){
        put("camera", camera);
        return this;
    }

    /**
     * Stored as a Boolean, so getBoolean reads it back through its toString form.
     */
    public NLTrackingMediaGameParams setIsAudio(boolean isAudio){
        put("isAudio", isAudio);
        return this;
    }
}
