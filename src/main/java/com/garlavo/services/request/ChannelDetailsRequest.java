/*
 * Builds a GET request over plain HTTP to the channel service path, sending only the channel id as
 * a default parameter. The reply is parsed twice: once through ResponseParser into the response
 * type, then again by that response's parseDetail on the same raw text.
 */
package com.garlavo.services.request;

import com.garlavo.common.parser.error.ParseException2;
import com.garlavo.services.response.NLSChannelDetailsResponse;
import com.garlavo.services.util.ResponseParser;

import java.util.HashMap;
import java.util.Map;

public class ChannelDetailsRequest extends BaseRequest<NLSChannelDetailsResponse> {

    private String id;

    public ChannelDetailsRequest(String id) {
        this.id = id;
    }

    /**
     * Sent as GET over plain HTTP.
     */
    @Override
    public boolean isUsePost() {
        return false;
    }

    @Override
    public boolean isUseHttps() {
        return false;
    }

    @Override
    public Map<String, String> getDefaultParams() {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        return params;
    }

    @Override
    public String getMethodName() {
        return "/service/channel";
    }

    /**
     * The reply is the channel itself, so it is parsed again by parseDetail.
     */
    @Override
    public NLSChannelDetailsResponse parseResponse(String inputString) throws ParseException2 {
        // ResponseParser fills the common response fields, and parseDetail then reads the channel
        // from the same input string.
        NLSChannelDetailsResponse response = ResponseParser.parse(inputString, NLSChannelDetailsResponse.class);
        response.parseDetail(inputString);
        return response;
    }
}
