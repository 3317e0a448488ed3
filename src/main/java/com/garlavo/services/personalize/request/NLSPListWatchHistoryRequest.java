/*
 * Lists watch-history entries through /watchhistory/list with the inherited type, ps and pn
 * parameters and maps the reply to NLSPListWatchHistoryResponse.
 */
package com.garlavo.services.personalize.request;

import com.garlavo.services.personalize.response.NLSPListWatchHistoryResponse;

public class NLSPListWatchHistoryRequest extends NLSPGetUserRecordRequest<NLSPListWatchHistoryResponse> {

    @Override
    public Class<NLSPListWatchHistoryResponse> getResponseClass() {
        return NLSPListWatchHistoryResponse.class;
    }

    @Override
    public String getMethodName() {
        return "/watchhistory/list";
    }
}
