/*
 * Operation request to /recommended/hide for one item, identified by its type and id.
 */
package com.garlavo.services.personalize.request;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class NLSPHideRecommendedRequest extends NLSPersonalizeOperationRequest {
    private String type;
    private String itemId;

    public NLSPHideRecommendedRequest(String type, String id) {
        this.type = type;
        itemId = id;
    }

    @Override
    public Map<String, String> getDefaultParams() {
        Map<String, String> params = new HashMap<>();
        // Each value is sent only when non-empty, so a null id produces a request with no id
        // parameter at all.
        if (!TextUtils.isEmpty(type)) {
            params.put("type", type);
        }

        if (!TextUtils.isEmpty(itemId)) {
            params.put("id", itemId);
        }

        return params;
    }

    @Override
    public String getMethodName() {
        return "/recommended/hide";
    }
}
