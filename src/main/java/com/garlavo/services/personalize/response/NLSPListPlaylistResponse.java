/*
 * Personalize result carrying playlists as plain strings, with no paging data.
 */
package com.garlavo.services.personalize.response;

import java.util.List;

public class NLSPListPlaylistResponse extends NLSPersonalizeResponse {
    private List<String> playlists;

    public List<String> getPlaylists() {
        return playlists;
    }
}
