/*
 * Lists playlists through /playlist/list and maps the reply to NLSPListPlaylistResponse;
 * getDefaultParams returns null, so this request adds no parameters.
 */
package com.garlavo.services.personalize.request;

import com.garlavo.services.personalize.response.NLSPListPlaylistResponse;

import java.util.Map;

public class NLSPListPlaylistRequest extends NLSPersonalizeRequest<NLSPListPlaylistResponse> {

    @Override
    public Map<String, String> getDefaultParams() {
        return null;
    }

    @Override
    public Class<NLSPListPlaylistResponse> getResponseClass() {
        return NLSPListPlaylistResponse.class;
    }

    @Override
    public String getMethodName() {
        return "/playlist/list";
    }
}
