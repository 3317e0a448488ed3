/*
 * Read-only grouping of three string lists: programs, games and channels. Each list is null when
 * the source omitted it.
 */
package com.garlavo.services.bean;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("unused")
public class NLSMvpdSubs implements Serializable {
    private static final long serialVersionUID = -5217186077922486015L;

    private List<String> programs;
    private List<String> games;
    private List<String> channels;

    public List<String> getPrograms() {
        return this.programs;
    }

    public List<String> getGames() {
        return this.games;
    }

    public List<String> getChannels() {
        return this.channels;
    }
}
