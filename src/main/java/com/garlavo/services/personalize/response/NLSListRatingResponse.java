package com.garlavo.services.personalize.response;

import com.garlavo.services.bean.NLSPaging;
import com.garlavo.services.personalize.bean.NLSUserRating;

import java.util.List;

/**
 * One page of user ratings with its paging info; either field may be null.
 */
public class NLSListRatingResponse extends NLSPersonalizeResponse {
    private List<NLSUserRating> contents;
    private NLSPaging paging;

    public List<NLSUserRating> getContents() {
        return contents;
    }

    public NLSPaging getPaging() {
        return paging;
    }
}
