/*
 * Requests the user record from /user/get with no parameters, because getDefaultParams returns
 * null, and maps the reply to NLSPGetUserResponse.
 */
package com.garlavo.services.personalize.request;

import com.garlavo.services.personalize.response.NLSPGetUserResponse;

import java.util.Map;

public class NLSPGetUserRequest extends NLSPersonalizeRequest<NLSPGetUserResponse> {

    @Override
    public Map<String, String> getDefaultParams() {
        return null;
    }

    @Override
    public Class<NLSPGetUserResponse> getResponseClass() {
        return NLSPGetUserResponse.class;
    }

    @Override
    public String getMethodName() {
        return "/user/get";
    }
}
