/*
 * Channel detail result whose channel is filled in by parseDetail from a JSON string; until that
 * call, both access checks report false.
 */
package com.garlavo.services.response;

import com.garlavo.common.parser.error.ParseException2;
import com.garlavo.services.Response;
import com.garlavo.services.bean.NLSChannel;
import com.garlavo.services.util.ResponseParser;

public class NLSChannelDetailResponse extends Response {
    private NLSChannel channel;

    /**
     * Returns the same channel typed as Object, matching the getDetail of the game and program
     * detail responses.
     */
    public Object getDetail() {
        return getChannel();
    }

    public NLSChannel getChannel() {
        return channel;
    }

    public void parseDetail(String detailJson) throws ParseException2 {
        // Replaces any earlier channel, and a ParseException2 from the parser propagates to the
        // caller.
        channel = ResponseParser.parse(detailJson, NLSChannel.class);
    }

    public boolean isNoAccess() {
        // A null channel is treated as accessible, so this stays false before parsing.
        return channel == null ? false : channel.isNoAccess();
    }

    public boolean isBlackout() {
        // Blackout means the channel has a non-null blackout object, whatever it contains.
        return channel != null && channel.getBlackout() != null;
    }
}
