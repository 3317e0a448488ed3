/*
 * Personalization reply that holds a list of user records; getContents returns the field itself.
 */
package com.garlavo.services.personalize.response;

import com.garlavo.services.personalize.bean.NLSPUserRecord;

import java.util.List;

public class NLSPGetPlaylistResponse extends NLSPersonalizeResponse {
    private List<NLSPUserRecord> contents;

    public List<NLSPUserRecord> getContents() {
        return contents;
    }
}
