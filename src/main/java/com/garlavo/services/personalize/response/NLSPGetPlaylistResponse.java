package com.garlavo.services.personalize.response;

import com.garlavo.services.personalize.bean.NLSPUserRecord;

import java.util.List;

/**
 * Playlist entries as user records.
 */
public class NLSPGetPlaylistResponse extends NLSPersonalizeResponse {
    private List<NLSPUserRecord> contents;
}
