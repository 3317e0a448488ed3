/*
 * Builds the query for "/search" from optional filter, category, league, date, paging and text
 * fields and reads the reply as NLSSearchResponse. Each field becomes a short parameter key only
 * when it is set.
 */
package com.garlavo.services.request;

import android.text.TextUtils;

import com.garlavo.services.response.NLSSearchResponse;

import java.util.HashMap;
import java.util.Map;

public class SearchRequest extends TypedRequest<NLSSearchResponse> {

    /**
     * These are public, mutable ints from 0 to 5. Because searchType is sent when it is 0 or more,
     * mode 0 is a valid choice and is not treated as unset.
     */
    public static int SEARCH_MODE_0 = 0;
    public static int SEARCH_MODE_1 = 1;
    public static int SEARCH_MODE_2 = 2;
    public static int SEARCH_MODE_3 = 3;
    public static int SEARCH_MODE_4 = 4;
    public static int SEARCH_MODE_5 = 5;

    /**
     * Integer.MIN_VALUE keeps "type" out of the map until a non-negative mode is assigned.
     */
    private int searchType = Integer.MIN_VALUE;
    private String filterQuery;
    private String categoryId;
    private String leagueId;
    private String days;
    private String minDate;
    private String maxDate;
    private String searchParam;
    private int pageSize = Integer.MIN_VALUE;
    private int pageNumber = Integer.MIN_VALUE;
    private String searchText;

    public void setSearchParam(String searchParam) {
        this.searchParam = searchParam;
    }

    /**
     * Any int is accepted, but only values above zero reach the map. Passing 0 clears the effect
     * of an earlier positive size, and the same holds for setPageNumber.
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    @Override
    public Map<String, String> getDefaultParams() {
        Map<String, String> values = new HashMap<String, String>();
        if (searchType >= 0) {
            values.put("type", String.valueOf(searchType));
        }
        if (!TextUtils.isEmpty(filterQuery)) {
            values.put("fq", filterQuery);
        }
        if (!TextUtils.isEmpty(categoryId)) {
            values.put("cid", categoryId);
        }
        if (!TextUtils.isEmpty(leagueId)) {
            values.put("lid", leagueId);
        }
        if (!TextUtils.isEmpty(days)) {
            values.put("days", days);
        }
        if (!TextUtils.isEmpty(minDate)) {
            values.put("mindate", minDate);
        }
        if (!TextUtils.isEmpty(maxDate)) {
            values.put("maxdate", maxDate);
        }
        if (!TextUtils.isEmpty(searchParam)) {
            values.put("param", searchParam);
        }

        // Paging keys are independent. A page number can be sent without a page size, and the
        // reverse is also possible.
        if (pageSize > 0) {
            values.put("ps", String.valueOf(pageSize));
        }

        if (pageNumber > 0) {
            values.put("pn", String.valueOf(pageNumber));
        }

        if (!TextUtils.isEmpty(searchText)) {
            values.put("s", searchText);
        }

        return values;
    }

    @Override
    public String getMethodName() {
        return "/search";
    }

    @Override
    public Class<NLSSearchResponse> getResponseClass() {
        return NLSSearchResponse.class;
    }
}
