/*
 * Serializable base for per-user records holding an id, a lastUpdated long, a type and a position,
 * extended by the history, rating and personalization records. The three constants hold the type
 * strings program, channel and game.
 */
package com.garlavo.services.personalize.bean;

import java.io.Serializable;

public class NLSPUserRecord implements Serializable {

    private static final long serialVersionUID = 1561163028072496480L;

    public static final String NLS_PERSONALIZE_TYPE_PROGRAM = "program";
    public static final String NLS_PERSONALIZE_TYPE_CHANNEL = "channel";
    public static final String NLS_PERSONALIZE_TYPE_GAME = "game";

    private String id;

    private long lastUpdated;

    private String type;

    private String position;

    public String getId() {
        return id;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public String getType() {
        return type;
    }

    /**
     * Subclasses may override this; NLSPUserPersonalization returns its own position field instead
     * of this one.
     */
    public String getPosition() {
        return position;
    }
}
