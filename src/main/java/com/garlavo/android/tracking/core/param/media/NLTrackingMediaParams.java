/*
 * Serves as the base for media tracking parameters. It writes the _mediaType, _mediaStatus and
 * _mediaAction entries plus stream details, and the channel, program, game and ad subclasses fix
 * the type and status in their constructors. Publish point data given in any of three forms ends
 * up as one JSON string under ppt. The STATUS enum supplies the integer codes that subclasses
 * compare against to decide when the status becomes live.
 */
package com.garlavo.android.tracking.core.param.media;

import com.garlavo.android.tracking.core.param.NLTrackingBasicParams;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NLTrackingMediaParams extends NLTrackingBasicParams {
    private static final long serialVersionUID = 3631488350705982160L;

    /**
     * Some codes are shared: FINAL and ARCHIVE are both 3, and _FINAL and PENDING are both 4. A
     * comparison on the integer cannot tell these pairs apart.
     */
    public enum STATUS{
        UNAVAILABLE(-1),
        UPCOMING(0),
        LIVE(1),
        DVR(2),
        @Deprecated
        FINAL(3),
        ARCHIVE(3),
        @Deprecated
        _FINAL(4),
        PENDING(4);

        int status;
        STATUS(int status){
            this.status = status;
        }
    }

    public NLTrackingMediaParams(String mediaType) {
        setMediaType(mediaType);
    }

    public NLTrackingMediaParams(String mediaType, String mediaStatus, String mediaAction) {
        setMediaType(mediaType);
        setMediaStatus(mediaStatus);
        setMediaAction(mediaAction);
    }

    /**
     * Copies all of the source's entries. A null source gives an empty map, because putAll skips
     * null.
     */
    public NLTrackingMediaParams(NLTrackingMediaParams params) {
        putAll(params);
    }

    public NLTrackingMediaParams setMediaType(String mediaType){
        put("_mediaType", mediaType);
        return this;
    }

    public NLTrackingMediaParams setMediaStatus(String mediaStatus){
        put("_mediaStatus", mediaStatus);
        return this;
    }

    public NLTrackingMediaParams setMediaAction(String mediaAction){
        put("_mediaAction", mediaAction);
        return this;
    }

    /**
     * A null JSONObject stores null under ppt; it does not remove the key.
     */
    public NLTrackingMediaParams setPublishPoint(JSONObject publishPoint){
        return setPublishPoint(publishPoint!=null ? publishPoint.toString() : null);
    }

    public NLTrackingMediaParams setPublishPoint(String publishPoint){
        put("ppt", publishPoint);
        return this;
    }

    /**
     * The JSONObject is created only on the first entry, so a null map and an empty map both store
     * null under ppt, not "{}". Each pair is added separately. An entry that makes JSONObject.put
     * throw JSONException is printed and skipped, and the rest are kept. For example, a map of cdn
     * to a becomes the string {"cdn":"a"}.
     */
    public NLTrackingMediaParams setPublishPoint(Map<String, String> publishPoint){
        JSONObject publishPointJsonObject = null;
        if(publishPoint!=null){
            for(Map.Entry<String, String> entry : publishPoint.entrySet()){
                if(publishPointJsonObject==null){
                    publishPointJsonObject = new JSONObject();
                }
                try {
                    publishPointJsonObject.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return setPublishPoint(publishPointJsonObject);
    }

    public NLTrackingMediaParams setAudioChannel(String audioChannel){
        put("audioChannel", audioChannel);
        return this;
    }

    /**
     * Stored as a Boolean object; setStreamLength likewise stores an Integer. Neither is converted
     * to a string.
     */
    public NLTrackingMediaParams setVideoDownloaded(boolean hasDownloaded){
        put("hasDownloaded", hasDownloaded);
        return this;
    }

    public NLTrackingMediaParams setDataSource(String dataSource){
        put("_streamURL", dataSource);
        return this;
    }

    public NLTrackingMediaParams setStreamLength(int streamLength){
        put("_streamLength", streamLength);
        return this;
    }
}
