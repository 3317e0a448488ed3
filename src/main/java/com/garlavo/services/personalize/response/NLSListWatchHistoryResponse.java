package com.garlavo.services.personalize.response;

import com.garlavo.services.bean.NLSPaging;
import com.garlavo.services.personalize.bean.NLSUserHistory;

import java.util.List;

/**
 * One page of watch history entries with paging; either field may be null.
 */
public class NLSListWatchHistoryResponse extends NLSPersonalizeResponse {
    private List<NLSUserHistory> contents;
    private NLSPaging paging;

    public List<NLSUserHistory> getContents() {
        return contents;
    }

    public NLSPaging getPaging() {
        return paging;
    }
}
