package com.garlavo.etn.request;

import android.text.TextUtils;

import com.garlavo.etn.response.AppCategoryProgramsResponse;
import com.garlavo.services.request.TypedRequest;

import java.util.HashMap;
import java.util.Map;

public class AppSeoCategoryProgramsRequest extends TypedRequest<AppCategoryProgramsResponse> {

    /**
     * Fixed so serialized instances stay compatible as the class changes.
     */
    private static final long serialVersionUID = -3935887423617907809L;

    private String seoName;
    /**
     * Integer.MIN_VALUE marks page size and page number as unset.
     */
    private int pageSize = Integer.MIN_VALUE;
    private int pageNumber = Integer.MIN_VALUE;
    private String sort;

    public AppSeoCategoryProgramsRequest(String seoName) {
        super();
        this.seoName = seoName;
    }

    /**
     * Gets the SEO name.
     *
     * @return the seoName
     */
    public String getSeoName() {
        return seoName;
    }

    /**
     * Gets the page size.
     *
     * @return the pageSize
     */
    public int getPs() {
        return pageSize;
    }

    /**
     * Sets the page size.
     *
     * @param ps the pageSize to set
     */
    public void setPs(int ps) {
        this.pageSize = ps;
    }

    /**
     * Gets the page number.
     *
     * @return the pageNumber
     */
    public int getPn() {
        return pageNumber;
    }

    /**
     * Sets the page number.
     *
     * @param pn the pageNumber to set
     */
    public void setPn(int pn) {
        this.pageNumber = pn;
    }

    /**
     * Gets the sort key.
     *
     * @return the sort key
     */
    public String getSort() {
        return sort;
    }

    /**
     * Sets the sort key.
     *
     * @param sort the sort key to set
     */
    public void setSort(final String sort) {
        this.sort = sort;
    }

    @Override
    public Map<String, String> getDefaultParams() {
        Map<String, String> params = new HashMap<String, String>();

        // Only positive values are sent; unset, zero and negative values omit "ps" and "pn". For
        // example, setPs(20) with setPn(0) sends ps=20 only.
        if (pageSize > 0)
            params.put("ps", String.valueOf(pageSize));

        if (pageNumber > 0)
            params.put("pn", String.valueOf(pageNumber));

        if (!TextUtils.isEmpty(sort))
            params.put("sort", sort);

        return params;
    }

    @Override
    public String getMethodName() {
        // The SEO name becomes the last path segment, e.g. "sports" gives "/category/sports".
        return "/category/" + seoName;
    }

    @Override
    public Class<AppCategoryProgramsResponse> getResponseClass() {
        return AppCategoryProgramsResponse.class;
    }
}
