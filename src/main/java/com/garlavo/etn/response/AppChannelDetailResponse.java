/*
 * Channel-details response that parses the detail payload into the app's AppChannel and exposes it
 * through getUvChannel.
 */
package com.garlavo.etn.response;

import com.garlavo.common.parser.error.ParseException2;
import com.garlavo.etn.bean.AppChannel;
import com.garlavo.services.response.NLSChannelDetailsResponse;
import com.garlavo.services.util.ResponseParser;

public class AppChannelDetailResponse extends NLSChannelDetailsResponse {
    private AppChannel uvChannel;

    @Override
    public void parseDetail(String data) throws ParseException2 {
        // Each call replaces any earlier result. The field stays null until parseDetail runs.
        uvChannel = ResponseParser.parse(data, AppChannel.class);
    }

    public AppChannel getUvChannel(){
        return uvChannel;
    }
}
