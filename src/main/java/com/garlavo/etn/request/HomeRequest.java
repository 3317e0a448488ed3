/*
 * Describes the "/home" call, with no default parameters, and names HomeResponse as the class its
 * reply is parsed into.
 */
package com.garlavo.etn.request;

import com.garlavo.etn.response.HomeResponse;
import com.garlavo.services.request.TypedRequest;

import java.util.Map;

public class HomeRequest extends TypedRequest<HomeResponse> {

    @Override
    public Class<HomeResponse> getResponseClass() {
        return HomeResponse.class;
    }

    @Override
    public Map<String, String> getDefaultParams() {
        return null;
    }

    @Override
    public String getMethodName() {
        return "/home";
    }
}
