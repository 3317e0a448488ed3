/*
 * User record adding favorite, recommended, rating and completed values to NLSPUserRecord, with
 * position and completed both tied to the watchHistory alias.
 */
package com.garlavo.services.personalize.bean;

import com.garlavo.common.parser.annotation.ParsedField;

public class NLSPUserPersonalization extends NLSPUserRecord {
    private static final long serialVersionUID = -8612382031219577646L;

    private boolean favorite;

    private boolean recommended;

    private String rating;

    /**
     * This field hides the parent's private position, and the getPosition override returns this
     * one, so the parent's value is never returned for this type.
     */
    @ParsedField(aliases = "watchHistory") // reuse watchHistory
    private String position;

    @ParsedField(aliases = "watchHistory") // reuse watchHistory
    private int completed;

    public boolean isFavorite() {
        return favorite;
    }

    public boolean isRecommended() {
        return recommended;
    }

    public String getRating() {
        return rating;
    }

    @Override
    public String getPosition() {
        return position;
    }

    public int getCompleted() {
        return completed;
    }
}
