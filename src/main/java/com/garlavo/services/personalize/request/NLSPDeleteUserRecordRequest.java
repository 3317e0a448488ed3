/*
 * Base for the delete requests: it stores a type and joins the given ids into one string when
 * constructed, then sends them as the id and type parameters.
 */
package com.garlavo.services.personalize.request;

import android.text.TextUtils;

import com.garlavo.services.util.ServiceUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class NLSPDeleteUserRecordRequest extends NLSPersonalizeOperationRequest {

    private String type;

    private String ids;

    public NLSPDeleteUserRecordRequest(String type, String[] ids) {
        this.type = type;
        // Ids are joined once, here, into an immutable String, so later changes to the caller's
        // array do not reach the request.
        this.ids = ServiceUtils.join(ids);
    }

    @Override
    public Map<String, String> getDefaultParams() {
        Map<String, String> params = new HashMap<>();
        // Each parameter is left out when its string is null or empty, so a request whose joined
        // ids are empty sends no id at all.
        if (!TextUtils.isEmpty(ids)) {
            params.put("id", ids);
        }

        if (!TextUtils.isEmpty(type)) {
            params.put("type", type);
        }

        return params;
    }
}
