/*
 * Sends a password reset request for one username to "/service/sendresetpassword" and parses the
 * reply into NLSResetPasswordResponse. The username is the only parameter.
 */
package com.garlavo.services.request;

import com.garlavo.common.parser.error.ParseException2;
import com.garlavo.services.Response;
import com.garlavo.services.response.NLSResetPasswordResponse;
import com.garlavo.services.util.ResponseParser;

import java.util.HashMap;
import java.util.Map;

/**
 * isUseHttps returns true, so this request uses HTTPS.
 */
public class ResetPasswordRequest extends BaseRequest {
    private String username;

    public ResetPasswordRequest(final String username) {
        this.username = username;
    }

    @Override
    public boolean isUseHttps() {
        return true;
    }

    @Override
    public String getMethodName() {
        return "/service/sendresetpassword";
    }

    @Override
    public Response parseResponse(String inputString) throws ParseException2 {
        return parseResetPasswordResponse(inputString);
    }

    /**
     * Public so callers can get the concrete response type. parseResponse delegates here.
     */
    public NLSResetPasswordResponse parseResetPasswordResponse(String inputString) throws ParseException2 {
        return ResponseParser.parse(inputString, NLSResetPasswordResponse.class);
    }

    @Override
    public Map<String, String> getDefaultParams() {
            Map<String, String> values = new HashMap<>();
            // Added without an empty check, unlike the optional fields in the other requests. A
            // null username is placed in the map as is.
            values.put("username", username);

        return values;
    }

}
