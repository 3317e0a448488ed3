/*
 * Personalize result for a ratings listing: one page of user rating records plus the paging data
 * for that page, with success judged by the personalize base.
 */
package com.garlavo.services.personalize.response;

import com.garlavo.services.bean.NLSPaging;
import com.garlavo.services.personalize.bean.NLSPUserRating;

import java.util.List;

public class NLSPListRatingResponse extends NLSPersonalizeResponse {
    private List<NLSPUserRating> contents;
    private NLSPaging paging;

    public List<NLSPUserRating> getContents() {
        return contents;
    }

    public NLSPaging getPaging() {
        return paging;
    }
}
