/*
 * Polls "/service/sessionpoll" and parses the reply into NLSSessionCheckResponse. A user id is the
 * only optional parameter.
 */
package com.garlavo.services.request;

import android.text.TextUtils;

import com.garlavo.common.parser.error.ParseException2;
import com.garlavo.services.Response;
import com.garlavo.services.response.NLSSessionCheckResponse;
import com.garlavo.services.util.ResponseParser;

import java.util.HashMap;
import java.util.Map;

public class SessionCheckRequest extends BaseRequest {
    private String userId;

    /**
     * Returns false, so the poll is not made over HTTPS.
     */
    @Override
    public boolean isUseHttps() {
        return false;
    }

    @Override
    public String getMethodName() {
        return "/service/sessionpoll";
    }

    @Override
    public Response parseResponse(String inputString) throws ParseException2 {
        return parseSessionCheckResponse(inputString);
    }

    public NLSSessionCheckResponse parseSessionCheckResponse(String inputString) throws ParseException2 {
        return ResponseParser.parse(inputString, NLSSessionCheckResponse.class);
    }

    @Override
    public Map<String, String> getDefaultParams() {
            Map<String, String> values = new HashMap<String, String>();

            // When the user id is null or empty, the map comes back empty and the call is made
            // with no parameters.
            if (!TextUtils.isEmpty(userId)) {
                values.put("uid", userId);
            }

        return values;
    }

}
