/*
 * Holds shared string constants for tracking payloads, grouped by prefix into track types, app and
 * generic actions, media status, media type, media actions and event categories. Interface fields
 * are implicitly public static final, so classes implementing the interface, such as
 * NLTrackingBasicParams and its subclasses, use them unqualified. For example,
 * NLTrackingEventParams passes TYPE_EVENT, and the media subclasses pass MEDIA_TYPE_CHANNEL or
 * MEDIA_STATUS_LIVE.
 */
package com.garlavo.android.tracking.core.param;

public interface NLTrackingParams {
    static final String TYPE_PAGE = "PAGE";
    static final String TYPE_APP = "APP";
    static final String TYPE_EVENT = "EVENT";
    static final String TYPE_VIDEO = "VIDEO";
    static final String TYPE_MEDIA_BASE = "MEDIA_BASE";
    static final String TYPE_MEDIA_PLUGIN = "MEDIA_PLUGIN";


    /**
     * ACTION_APP_STOP and ACTION_STOP share the value "STOP", and ACTION_START and
     * MEDIA_ACTION_START share "START". A received value alone therefore cannot tell which of
     * these constants produced it.
     */
    static final String ACTION_APP_START = "OPEN";
    static final String ACTION_APP_STOP = "STOP";
    static final String ACTION_APP_BACKGROUND = "BACKGROUND";
    static final String ACTION_APP_FOREGROUND = "FOREGROUND";

    static final String ACTION_CLICK = "CLICK";
    static final String ACTION_CRASH = "CRASH";
    static final String ACTION_FIRST_LAUNCH = "FIRSTLAUNCH";
    static final String ACTION_UPGRADE = "UPGRADE";

    static final String ACTION_START= "START";
    static final String ACTION_STOP= "STOP";


    static final String MEDIA_STATUS_LIVE = "LIVE";
    static final String MEDIA_STATUS_VOD = "VOD";

    static final String MEDIA_TYPE_CHANNEL = "CHANNEL";
    static final String MEDIA_TYPE_PROGRAM = "PROGRAM";
    static final String MEDIA_TYPE_AD = "AD";
    static final String MEDIA_TYPE_TEAMGAME = "TEAMGAME";
    static final String MEDIA_TYPE_EVENTGAME = "EVENTGAME";

    /**
     * Some sent strings differ from the constant names: MEDIA_ACTION_SEEKCOMPLETE is "SEEKEND" and
     * MEDIA_ACTION_PREPARING is "PREPARE".
     */
    static final String MEDIA_ACTION_SEEKSTART = "SEEKSTART";
    static final String MEDIA_ACTION_SEEKCOMPLETE = "SEEKEND";
    static final String MEDIA_ACTION_INIT = "INIT";
    static final String MEDIA_ACTION_START= "START";
    static final String MEDIA_ACTION_RESUME = "RESUME";
    static final String MEDIA_ACTION_PAUSE = "PAUSE";
    static final String MEDIA_ACTION_PREPARING = "PREPARE";
    static final String MEDIA_ACTION_QUIT = "QUIT";
    static final String MEDIA_ACTION_COMPLETE = "COMPLETE";
    static final String MEDIA_ACTION_HEARTBEAT = "HEARTBEAT";
    static final String MEDIA_ACTION_ERROR = "ERROR";
    static final String MEDIA_ACTION_PCT = "PCT";


    /**
     * These are event category strings. NLTrackingEventParams stores whatever category it is given
     * under _trackCategory.
     */
    static final String CATEGORY_VIDEO_CAST_CONNECT = "VIDEO_CAST_CONNECT";
    static final String CATEGORY_VIDEO_CAST_DISCONNECT = "VIDEO_CAST_DISCONNECT";
    static final String CATEGORY_SUBTITLE_CHANGE = "SUBTITLE_CHANGE";
    static final String CATEGORY_AUDIO_CHANGE = "AUDIO_CHANGE";
    static final String CATEGORY_BITRATE_CHANGE = "BITRATE_CHANGE";
    static final String CATEGORY_PLAYER_OPEN = "PLAYER_OPEN";
    static final String CATEGORY_PLAYER_CLOSE = "PLAYER_CLOSE";
    static final String CATEGORY_METADATA = "METADATA";


    /**
     * ACTION_ERROR and ACTION_HEARTBEAT repeat the values of MEDIA_ACTION_ERROR and
     * MEDIA_ACTION_HEARTBEAT.
     */
    static final String ACTION_ERROR = "ERROR";
    static final String ACTION_SUCCESS = "SUCCESS";
    static final String ACTION_HEARTBEAT = "HEARTBEAT";

}
