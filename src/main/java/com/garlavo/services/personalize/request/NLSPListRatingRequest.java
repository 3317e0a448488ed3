/*
 * Lists ratings through /rating/list with the inherited type, ps and pn parameters and maps the
 * reply to NLSPListRatingResponse.
 */
package com.garlavo.services.personalize.request;

import com.garlavo.services.personalize.response.NLSPListRatingResponse;

public class NLSPListRatingRequest extends NLSPGetUserRecordRequest<NLSPListRatingResponse> {

    @Override
    public Class<NLSPListRatingResponse> getResponseClass() {
        return NLSPListRatingResponse.class;
    }

    @Override
    public String getMethodName() {
        return "/rating/list";
    }
}
