/*
 * Requests programs related to one program id from "/service/related", with an optional count and
 * type, and reads the reply as NLSRelatedProgramsResponse.
 */
package com.garlavo.services.request;

import android.text.TextUtils;

import com.garlavo.services.response.NLSRelatedProgramsResponse;

import java.util.HashMap;
import java.util.Map;

public class RelatedProgramsRequest extends TypedRequest<NLSRelatedProgramsResponse> {

    private String programId;
    /**
     * Integer.MIN_VALUE means unset. "count" is sent only when the value is above zero.
     */
    private int count = Integer.MIN_VALUE;
    private String type;

    public RelatedProgramsRequest(String programId) {
        this.programId = programId;
    }

    @Override
    public Map<String, String> getDefaultParams() {
        Map<String, String> values = new HashMap<String, String>();
        // "id" is put without a check, so a null programId is stored in the map as a null value.
        values.put("id", programId);
        if (count > 0) {
            values.put("count", String.valueOf(count));
        }
        if (!TextUtils.isEmpty(type)) {
            values.put("type", type);
        }

        return values;
    }

    @Override
    public String getMethodName() {
        return "/service/related";
    }

    @Override
    public Class<NLSRelatedProgramsResponse> getResponseClass() {
        return NLSRelatedProgramsResponse.class;
    }
}
