/*
 * Describes ad playback: the media type is fixed to MEDIA_TYPE_AD, the caller chooses the media
 * action, and setters add the ad fields. Positions and lengths are stored as decimal strings via
 * String.valueOf, not as Long objects.
 */
package com.garlavo.android.tracking.core.param.media;

public class NLTrackingMediaAdParams extends NLTrackingMediaParams {

    /**
     * Chains to the action constructor with MEDIA_ACTION_START, so this form starts out as an ad
     * start. For example, position 2 and length 30000 are stored as "2" and "30000".
     */
    public NLTrackingMediaAdParams(String adUniqueId, String adName, long adPosition, long adStartTime, long adLength){
        this(MEDIA_ACTION_START);
        setAdUniqueId(adUniqueId);
        setAdName(adName);
        setAdPosition(adPosition);
        setAdStartTime(adStartTime);
        setAdLength(adLength);
    }

    public NLTrackingMediaAdParams(String mediaAction){
        super(MEDIA_TYPE_AD);
        setMediaAction(mediaAction);
    }

    /**
     * Copies the source's entries, including its _mediaType and _mediaAction, and resets nothing.
     */
    public NLTrackingMediaAdParams(NLTrackingMediaAdParams params) {
        super(params);
    }

    public NLTrackingMediaAdParams setAdUniqueId(String adUniqueId){
        put("adUniqueId", adUniqueId);
        return this;
    }

    public NLTrackingMediaAdParams setAdName(String adName){
        put("adName", adName);
        return this;
    }

    public NLTrackingMediaAdParams setAdPosition(long adPosition){
        put("adPosition", String.valueOf(adPosition));
        return this;
    }

    /**
     * Time form video start
     * @param adStartTime
     * @return
     */
    public NLTrackingMediaAdParams setAdStartTime(long adStartTime){
        put("asStartTime", String.valueOf(adStartTime));
        return this;
    }

    public NLTrackingMediaAdParams setAdLength(long adLength){
        put("adLength", String.valueOf(adLength));
        return this;
    }
}
