/*
 * Describes a category listing call whose path is "/category/" plus the SEO name given to the
 * constructor, and whose response is read as NLSCategoryProgramsResponse. Paging and sort values
 * are sent as query parameters only when they have been set.
 */
package com.garlavo.services.request;

import android.text.TextUtils;

import com.garlavo.services.response.NLSCategoryProgramsResponse;

import java.util.HashMap;
import java.util.Map;

public class CategoryProgramsRequest extends TypedRequest<NLSCategoryProgramsResponse> {

    private static final long serialVersionUID = -3935887423617907806L;

    private String seoName;

    /**
     * Integer.MIN_VALUE means unset. Because getDefaultParams sends "ps" only when the value is
     * above zero, 0 and negative values are left out as well. The same holds for pageNumber and
     * "pn".
     */
    private int pageSize = Integer.MIN_VALUE;

    private int pageNumber = Integer.MIN_VALUE;

    private String sortOrder;

    public CategoryProgramsRequest(String seoName) {
        this.seoName = seoName;
    }

    @Override
    public Map<String, String> getDefaultParams() {
        Map<String, String> values = new HashMap<String, String>();

        if (pageSize > 0) {
            values.put("ps", String.valueOf(pageSize));
        }

        if (pageNumber > 0) {
            values.put("pn", String.valueOf(pageNumber));
        }

        if (!TextUtils.isEmpty(sortOrder)) {
            values.put("sort", sortOrder);
        }

        return values;
    }

    @Override
    public String getMethodName() {
        // The SEO name is joined as it is, with no encoding, so it must already be safe to use in
        // a path.
        return "/category/" + seoName;
    }

    @Override
    public Class<NLSCategoryProgramsResponse> getResponseClass() {
        return NLSCategoryProgramsResponse.class;
    }
}
