/*
 * Posts the username and password to "/secure/authenticate" with the flag "sociallink" set to
 * "true", and parses the reply into NLSSocialLinkResponse.
 */
package com.garlavo.services.request;

import android.text.TextUtils;

import com.garlavo.common.parser.error.ParseException2;
import com.garlavo.services.Response;
import com.garlavo.services.response.NLSSocialLinkResponse;
import com.garlavo.services.util.ResponseParser;

import java.util.HashMap;
import java.util.Map;

public class SocialLinkRequest extends BaseRequest {
    private String username;
    private String password;

    public SocialLinkRequest(String username, String password) {
        this.username = username;
        this.password = password;
    }

    @Override
    public String getMethodName() {
        return "/secure/authenticate";
    }

    @Override
    public Response parseResponse(String inputString) throws ParseException2 {
        return parseSocialLinkResponse(inputString);
    }

    public NLSSocialLinkResponse parseSocialLinkResponse(String inputString) throws ParseException2 {
        return ResponseParser.parse(inputString, NLSSocialLinkResponse.class);
    }

    @Override
    public Map<String, String> getDefaultParams() {
        Map<String, String> values = new HashMap<>();

        // An empty or null username or password is left out of the map rather than sent as an
        // empty value.
        if (!TextUtils.isEmpty(username)) {
            values.put("username", username);
        }
        if (!TextUtils.isEmpty(password)) {
            values.put("password", password);
        }
        // Always added, even when both credentials are missing, so the map is never empty.
        values.put("sociallink", "true");

        return values;
    }

}
