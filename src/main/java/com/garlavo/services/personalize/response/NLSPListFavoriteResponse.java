/*
 * Personalize result for a favourites listing: one page of user records plus the paging data for
 * that page, with success and error text inherited from the personalize base.
 */
package com.garlavo.services.personalize.response;

import com.garlavo.services.bean.NLSPaging;
import com.garlavo.services.personalize.bean.NLSPUserRecord;

import java.util.List;

public class NLSPListFavoriteResponse extends NLSPersonalizeResponse {
    private List<NLSPUserRecord> contents;
    private NLSPaging paging;

    public List<NLSPUserRecord> getContents() {
        return contents;
    }

    public NLSPaging getPaging() {
        return paging;
    }
}
