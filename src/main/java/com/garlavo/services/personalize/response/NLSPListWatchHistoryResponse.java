/*
 * Personalize result for watch history: one page of user history records and its paging data, with
 * success and error text coming from the inherited result-field handling.
 */
package com.garlavo.services.personalize.response;

import com.garlavo.services.bean.NLSPaging;
import com.garlavo.services.personalize.bean.NLSPUserHistory;

import java.util.List;

public class NLSPListWatchHistoryResponse extends NLSPersonalizeResponse {
    private List<NLSPUserHistory> contents;
    private NLSPaging paging;

    public List<NLSPUserHistory> getContents() {
        return contents;
    }

    public NLSPaging getPaging() {
        return paging;
    }
}
