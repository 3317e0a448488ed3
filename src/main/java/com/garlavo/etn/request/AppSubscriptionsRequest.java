/*
 * Describes a GET request to "/account/subscriptions" that adds no parameters of its own and
 * parses the reply into AppSubscriptionsResponse.
 */
package com.garlavo.etn.request;

import com.garlavo.common.parser.error.ParseException2;
import com.garlavo.etn.bean.subscription.AppSubscriptionsResponse;
import com.garlavo.services.request.BaseRequest;
import com.garlavo.services.util.ResponseParser;

import java.util.Map;

public class AppSubscriptionsRequest extends BaseRequest<AppSubscriptionsResponse> {

    @Override
    public boolean isUsePost() {
        return false;
    }

    @Override
    public Map<String, String> getDefaultParams() {
        // Returns null instead of an empty map, so callers get no parameter map at all.
        return null;
    }

    @Override
    public String getMethodName() {
        return "/account/subscriptions";
    }

    @Override
    public AppSubscriptionsResponse parseResponse(String inputString) throws ParseException2 {
        return ResponseParser.parse(inputString, AppSubscriptionsResponse.class);
    }
}
