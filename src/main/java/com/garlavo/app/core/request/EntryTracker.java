/*
 * Builds PublishPointRequest objects for a game, program or channel, and holds a Context alongside
 * the tag-based cancellation it inherits from TaggedRequester. release cancels every request
 * queued under this tracker's tag and drops the context reference. createEntryTracker is static
 * and works from the context passed to it, using that context's application context for the
 * request. Games are then configured or rejected according to their state.
 */
package com.garlavo.app.core.request;

import android.content.Context;

import com.garlavo.app.core.misc.ErrorListener;
import com.garlavo.engine.application.configuration.DateManager;
import com.garlavo.services.bean.NLSChannel;
import com.garlavo.services.bean.NLSGame;
import com.garlavo.services.bean.NLSProgram;
import com.garlavo.services.request.PublishPointRequest;

import java.util.Date;
import java.util.TimeZone;

public class EntryTracker extends TaggedRequester {

    private Context context;

    public EntryTracker(Context context) {
        this.context = context;
    }

    public void release() {
        this.cancelAll();
        this.context = null;
    }

    public static PublishPointRequest createEntryTracker(Context context, Object obj) {
        // Null, or any object that is not a game, program or channel, yields null.
        if (obj == null) {
            return null;
        }
        PublishPointRequest request = null;
        if (obj instanceof NLSGame) {
            NLSGame game = (NLSGame) obj;
            // The request is built before the state check, so for unavailable, upcoming or pending
            // games it is discarded and null is returned.
            request = new PublishPointRequest(context.getApplicationContext(),
                    PublishPointRequest.PublishPointType.GAME, game.getId());
            switch (game.getGameState()) {
                case UNAVAILABLE:
                case UPCOMING:
                case PENDING:
                    return null;
                case LIVE_DVR:
                    // Both times are parsed as GMT in the yyyy-MM-dd'T'HH:mm:ss form and may come
                    // back null. The start is sent as epoch milliseconds. The duration needs both
                    // times: an end two hours after the start gives "7200000".
                    Date start = DateManager.DateUtils.parse(game.getDateTimeGMT(), "yyyy-MM-dd'T'HH:mm:ss", TimeZone.getTimeZone("GMT"));
                    Date end = DateManager.DateUtils.parse(game.getEndDateTimeGMT(), "yyyy-MM-dd'T'HH:mm:ss", TimeZone.getTimeZone("GMT"));
                    request.setViewType(PublishPointRequest.ViewType.BROADCAST);
                    request.setStreamType(PublishPointRequest.StreamType.DVR_LIVE);
                    if (start != null) {
                        request.setStartTime(String.valueOf(start.getTime()));
                    }
                    if (end != null && start != null) {
                        request.setDuration(String.valueOf(end.getTime() - start.getTime()));
                    }
                    break;
                case LIVE:
                    request.setViewType(PublishPointRequest.ViewType.BROADCAST);
                    request.setStreamType(PublishPointRequest.StreamType.LIVE);
                    break;
                case ARCHIVE:
                    request.setViewType(PublishPointRequest.ViewType.BROADCAST);
                    request.setStreamType(PublishPointRequest.StreamType.ARCHIVE);
                    break;
                // Any other state keeps the request with no view type or stream type set.
                default:
                    break;
            }
        } else if (obj instanceof NLSProgram) {
            NLSProgram program = (NLSProgram) obj;
            // Programs and channels get a plain request carrying only the type and id.
            request = new PublishPointRequest(context.getApplicationContext(),
                    PublishPointRequest.PublishPointType.VIDEO, program.getId());
        } else if (obj instanceof NLSChannel) {
            NLSChannel channel = (NLSChannel) obj;
            request = new PublishPointRequest(context.getApplicationContext(),
                    PublishPointRequest.PublishPointType.CHANNEL, channel.getId());
        }
        return request;
    }

    public interface TrackerCallback extends ErrorListener {

        void onTrackingStarted();

        void onTrackingUpdated(PublishPointRequest request, String pts);

        void onTrackingStopped();
    }
}
