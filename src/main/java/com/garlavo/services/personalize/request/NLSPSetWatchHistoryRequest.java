/*
 * Records watch progress through "/watchhistory/set" for one item identified by type and id, with
 * a completed flag and an optional position string. The three-argument constructor leaves position
 * null, which drops the "position" parameter.
 */
package com.garlavo.services.personalize.request;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class NLSPSetWatchHistoryRequest extends NLSPersonalizeOperationRequest {
    private String type;
    private String id;
    private boolean completed;
    private String position;

    public NLSPSetWatchHistoryRequest(String type, String id, boolean completed) {
        this(type, id, completed, null);
    }

    public NLSPSetWatchHistoryRequest(String type, String id, boolean completed, String position) {
        this.type = type;
        this.id = id;
        this.completed = completed;
        this.position = position;
    }

    @Override
    public String getMethodName() {
        return "/watchhistory/set";
    }

    @Override
    public Map<String, String> getDefaultParams() {
        Map<String, String> params = new HashMap<>();

        if (!TextUtils.isEmpty(id)) {
            params.put("id", id);
        }

        if (!TextUtils.isEmpty(type)) {
            params.put("type", type);
        }

        // Position is sent as the text it was given, with no format check.
        if (!TextUtils.isEmpty(position)) {
            params.put("position", position);
        }

        // Always sent, as "true" or "false" from String.valueOf, unlike the string fields, which
        // are skipped when empty.
        params.put("completed", String.valueOf(completed));

        return params;
    }
}
