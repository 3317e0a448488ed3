/*
 * Lists favorites through /favorite/list with the inherited type, ps and pn parameters and maps
 * the reply to NLSPListFavoriteResponse.
 */
package com.garlavo.services.personalize.request;

import com.garlavo.services.personalize.response.NLSPListFavoriteResponse;

public class NLSPListFavoriteRequest extends NLSPGetUserRecordRequest<NLSPListFavoriteResponse> {

    @Override
    public Class<NLSPListFavoriteResponse> getResponseClass() {
        return NLSPListFavoriteResponse.class;
    }

    @Override
    public String getMethodName() {
        return "/favorite/list";
    }
}
