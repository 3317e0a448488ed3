package com.garlavo.services.personalize.response;

import com.garlavo.services.bean.NLSPaging;
import com.garlavo.services.personalize.bean.NLSUserRecord;

import java.util.List;

/**
 * One page of favorites with its paging info; either field may be null when absent.
 */
public class NLSListFavoriteResponse extends NLSPersonalizeResponse {
    private List<NLSUserRecord> contents;
    private NLSPaging paging;

    public List<NLSUserRecord> getContents() {
        return contents;
    }

    public NLSPaging getPaging() {
        return paging;
    }
}
