/*
 * Lists recommendations through /recommended/list for the type given at construction, with the
 * inherited ps and pn paging and an optional id, and maps the reply to
 * NLSPListRecommendedResponse.
 */
package com.garlavo.services.personalize.request;

import android.text.TextUtils;

import com.garlavo.services.personalize.response.NLSPListRecommendedResponse;

import java.util.Map;

public class NLSPListRecommendedRequest extends NLSPGetUserRecordRequest<NLSPListRecommendedResponse> {

    private String recommendId;

    public NLSPListRecommendedRequest(String type) {
        setType(type);
    }

    public void setId(String id) {
        recommendId = id;
    }

    @Override
    public Map<String, String> getDefaultParams() {
        Map<String, String> params = super.getDefaultParams();

        // The id is added to the fresh map from the parent only when non-empty, so leaving it
        // unset sends just type, ps and pn.
        if (!TextUtils.isEmpty(recommendId)) {
            params.put("id", recommendId);
        }

        return params;
    }

    @Override
    public Class<NLSPListRecommendedResponse> getResponseClass() {
        return NLSPListRecommendedResponse.class;
    }

    @Override
    public String getMethodName() {
        return "/recommended/list";
    }
}
