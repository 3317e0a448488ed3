/*
 * Delete request for playlist entries, sent to /playlist/delete, that adds an optional playlist
 * name to the id and type parameters built by its parent.
 */
package com.garlavo.services.personalize.request;

import android.text.TextUtils;

import java.util.Map;

public class NLSPDeletePlaylistRequest extends NLSPDeleteUserRecordRequest {

    private String name;

    public NLSPDeletePlaylistRequest(String type, String[] ids, String name) {
        super(type, ids);
        this.name = name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getMethodName() {
        return "/playlist/delete";
    }

    @Override
    public Map<String, String> getDefaultParams() {
        Map<String, String> params = super.getDefaultParams();
        // The name is added only when non-empty, and a setName call made before the map is built
        // replaces the value given to the constructor.
        if (!TextUtils.isEmpty(name)) {
            params.put("name", name);
        }
        return params;
    }
}
