/*
 * Describes the logout call: its path, no parameters, and a reply parsed into
 * NLSEndSessionResponse.
 */
package com.garlavo.services.request;

import com.garlavo.common.parser.error.ParseException2;
import com.garlavo.services.response.NLSEndSessionResponse;
import com.garlavo.services.util.ResponseParser;

import java.util.Map;

/**
 * Logs the current session out. It takes no parameters.
 */
public class EndSessionRequest extends BaseRequest<NLSEndSessionResponse> {

    @Override
    public String getMethodName() {
        return "/service/logout";
    }

    @Override
    public NLSEndSessionResponse parseResponse(String inputString) throws ParseException2 {
        return ResponseParser.parse(inputString, NLSEndSessionResponse.class);
    }

    @Override
    public Map<String, String> getDefaultParams() {
        // Returns null rather than an empty map, so any code that reads these parameters must
        // allow for null.
        return null;
    }
}
