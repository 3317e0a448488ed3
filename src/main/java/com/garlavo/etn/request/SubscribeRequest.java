/*
 * Describes the "/account/subscriptions" call, with no default parameters, and parses the reply
 * with ResponseParser into a SubscribeResponse.
 */
package com.garlavo.etn.request;

import com.garlavo.common.parser.error.ParseException2;
import com.garlavo.etn.response.SubscribeResponse;
import com.garlavo.services.request.BaseRequest;
import com.garlavo.services.util.ResponseParser;

import java.util.Map;

public class SubscribeRequest extends BaseRequest<SubscribeResponse> {

    @Override
    public boolean isUsePost() {
        return false;
    }

    @Override
    public Map<String, String> getDefaultParams() {
        return null;
    }

    @Override
    public String getMethodName() {
        return "/account/subscriptions";
    }

    @Override
    public SubscribeResponse parseResponse(String inputString) throws ParseException2 {
        return ResponseParser.parse(inputString, SubscribeResponse.class);
    }
}
