/*
 * Base for list-style requests that send an optional type plus page size ps and page number pn.
 * Each getDefaultParams call builds a new map, which subclasses take from super and extend.
 */
package com.garlavo.services.personalize.request;

import android.text.TextUtils;

import com.garlavo.services.personalize.response.NLSPersonalizeResponse;

import java.util.HashMap;
import java.util.Map;

public abstract class NLSPGetUserRecordRequest<T extends NLSPersonalizeResponse> extends NLSPersonalizeRequest<T> {
    private String type;
    /**
     * Integer.MIN_VALUE marks the page size and number as unset, and only positive values are
     * sent: setPn(1) sends pn=1, while setPn(0) or a negative value sends nothing.
     */
    private int pageSize = Integer.MIN_VALUE;
    private int pageNumber = Integer.MIN_VALUE;

    public void setType(String type) {
        this.type = type;
    }

    public void setPs(int ps) {
        pageSize = ps;
    }

    public void setPn(int pn) {
        pageNumber = pn;
    }

    @Override
    public Map<String, String> getDefaultParams() {
        Map<String, String> paramMap = new HashMap<>();
        if (!TextUtils.isEmpty(type)) {
            paramMap.put("type", type);
        }
        if (pageSize > 0) {
            paramMap.put("ps", String.valueOf(pageSize));
        }
        if (pageNumber > 0) {
            paramMap.put("pn", String.valueOf(pageNumber));
        }
        return paramMap;
    }

}
