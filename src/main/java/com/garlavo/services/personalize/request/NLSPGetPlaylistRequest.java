/*
 * Fetches one playlist through /playlist/get and maps the reply to NLSPGetPlaylistResponse,
 * sending a name parameter only when setName gave a non-empty value.
 */
package com.garlavo.services.personalize.request;

import android.text.TextUtils;

import com.garlavo.services.personalize.response.NLSPGetPlaylistResponse;

import java.util.HashMap;
import java.util.Map;

public class NLSPGetPlaylistRequest extends NLSPersonalizeRequest<NLSPGetPlaylistResponse> {

    private String name;

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Map<String, String> getDefaultParams() {
        // A new map is built on each call; with no name set it is empty rather than null.
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(name)) {
            params.put("name", name);
        }
        return params;
    }

    @Override
    public Class<NLSPGetPlaylistResponse> getResponseClass() {
        return NLSPGetPlaylistResponse.class;
    }

    @Override
    public String getMethodName() {
        return "/playlist/get";
    }
}
