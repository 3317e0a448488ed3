/*
 * Carries a single access-token string, whose parser annotation links it to the alias "data".
 */
package com.garlavo.services.response;

import com.garlavo.common.parser.annotation.ParsedField;
import com.garlavo.services.Response;

public class NLSAccessTokenResponse extends Response {
    @ParsedField(aliases = "data")
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
