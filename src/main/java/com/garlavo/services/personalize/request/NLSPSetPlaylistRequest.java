/*
 * Sends a "/playlist/set" operation that names one item by type and id, with an optional playlist
 * name. Each of the three fields becomes a parameter under the same key only when it is non-empty.
 * A request built with the two-argument constructor therefore carries no "name" unless setName is
 * called before the parameters are read.
 */
package com.garlavo.services.personalize.request;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class NLSPSetPlaylistRequest extends NLSPersonalizeOperationRequest {
    private String type;
    private String id;
    private String name;

    public NLSPSetPlaylistRequest(String type, String id, String name) {
        this.type = type;
        this.id = id;
        this.name = name;
    }

    /**
     * Leaves the name null, which has the same effect as passing null to the three-argument form.
     */
    public NLSPSetPlaylistRequest(String type, String id) {
        this(type, id, null);
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getMethodName() {
        return "/playlist/set";
    }

    @Override
    public Map<String, String> getDefaultParams() {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(type)) {
            params.put("type", type);
        }

        if (!TextUtils.isEmpty(id)) {
            params.put("id", id);
        }

        if (!TextUtils.isEmpty(name)) {
            params.put("name", name);
        }

        return params;
    }
}
