/*
 * Sends a "/favorite/set" operation for one content type and a set of ids. The ids array is joined
 * by ServiceUtils.join into a single "ids" string, and either parameter is left out when it is
 * null or empty.
 */
package com.garlavo.services.personalize.request;

import android.text.TextUtils;

import com.garlavo.services.util.ServiceUtils;

import java.util.HashMap;
import java.util.Map;

public class NLSPSetFavoriteRequest extends NLSPersonalizeOperationRequest {
    private String type;
    private String ids;

    /**
     * The ids are joined into a String once, here, so changing the array afterwards does not
     * change the request.
     */
    public NLSPSetFavoriteRequest(String type, String[] ids) {
        this.type = type;
        this.ids = ServiceUtils.join(ids);
    }

    @Override
    public String getMethodName() {
        return "/favorite/set";
    }

    @Override
    public Map<String, String> getDefaultParams() {
        Map<String, String> params = new HashMap<>();

        if (!TextUtils.isEmpty(type)) {
            params.put("type", type);
        }

        if (!TextUtils.isEmpty(ids)) {
            params.put("ids", ids);
        }

        return params;
    }
}
