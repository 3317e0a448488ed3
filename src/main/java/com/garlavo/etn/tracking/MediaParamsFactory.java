/*
 * Builds tracking media parameters for a playback. LIVE and DVR play types produce channel
 * parameters marked _mediaStatus LIVE, while every other play type, null included, produces
 * program parameters marked VOD with streamType 1. Both kinds take id and name from the program
 * and the publish point from the request's JSON string.
 */
package com.garlavo.etn.tracking;

import com.garlavo.android.tracking.core.param.media.NLTrackingMediaChannelParams;
import com.garlavo.android.tracking.core.param.media.NLTrackingMediaParams;
import com.garlavo.android.tracking.core.param.media.NLTrackingMediaProgramParams;
import com.garlavo.etn.player.ChannelPlayerView;
import com.garlavo.services.bean.NLSProgram;
import com.garlavo.services.request.PublishPointRequest;

public class MediaParamsFactory
{
    public static NLTrackingMediaParams createMediaParams(PublishPointRequest request, NLSProgram program, ChannelPlayerView.PlayType playType)
    {
        NLTrackingMediaParams mediaParams;
        // DVR is reported as LIVE as well; program and request must be non-null on both paths.
        if (playType == ChannelPlayerView.PlayType.LIVE || playType == ChannelPlayerView.PlayType.DVR)
        {
            NLTrackingMediaChannelParams channelParams = new NLTrackingMediaChannelParams();
            mediaParams = channelParams;
            channelParams.setId(program.getId())
                    .setName(program.getName())
                    .setPublishPoint(request.toJsonObject().toString())
                    .put("_mediaStatus", "LIVE");
        }
        else
        {
            // The VOD branch is the only one that adds the streamType key.
            NLTrackingMediaProgramParams programParams = new NLTrackingMediaProgramParams();
            mediaParams = programParams;
            programParams.setId(program.getId())
                    .setName(program.getName())
                    .setPublishPoint(request.toJsonObject().toString())
                    .put("_mediaStatus", "VOD")
                    .put("streamType", "1");
        }
        return mediaParams;
    }
}
