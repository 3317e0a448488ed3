/*
 * Personalize result for recommendations that holds only content ID strings, not full records,
 * plus paging for the returned page.
 */
package com.garlavo.services.personalize.response;

import com.garlavo.services.bean.NLSPaging;

import java.util.List;

public class NLSPListRecommendedResponse extends NLSPersonalizeResponse {
    private List<String> contentIDs;
    private NLSPaging paging;

    public List<String> getContentIDs() {
        return contentIDs;
    }

    public NLSPaging getPaging() {
        return paging;
    }
}
