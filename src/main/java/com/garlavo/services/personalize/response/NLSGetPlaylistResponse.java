package com.garlavo.services.personalize.response;

import com.garlavo.services.personalize.bean.NLSUserRecord;

import java.util.List;

/**
 * Playlist entries as user records; getContents returns null when the field was never populated.
 */
public class NLSGetPlaylistResponse extends NLSPersonalizeResponse {
    private List<NLSUserRecord> contents;

    public List<NLSUserRecord> getContents() {
        return contents;
    }
}
