/*
 * Lists content items through /content/list for a type and a set of ids, which ServiceUtils.join
 * turns into one string at construction, and maps the reply to NLSPListContentResponse.
 */
package com.garlavo.services.personalize.request;

import android.text.TextUtils;

import com.garlavo.services.personalize.response.NLSPListContentResponse;
import com.garlavo.services.util.ServiceUtils;

import java.util.HashMap;
import java.util.Map;

public class NLSPListContentRequest extends NLSPersonalizeRequest<NLSPListContentResponse> {

    private String type;

    private String ids;

    public NLSPListContentRequest(String type, String[] idsArray) {
        this.type = type;
        this.ids = ServiceUtils.join(idsArray);
    }

    @Override
    public Map<String, String> getDefaultParams() {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(type)) {
            params.put("type", type);
        }

        if (!TextUtils.isEmpty(ids)) {
            // The key here is ids, not the id key the delete requests use; it is left out when the
            // joined string is null or empty.
            params.put("ids", ids);
        }

        return params;
    }

    @Override
    public Class<NLSPListContentResponse> getResponseClass() {
        return NLSPListContentResponse.class;
    }

    @Override
    public String getMethodName() {
        return "/content/list";
    }
}
