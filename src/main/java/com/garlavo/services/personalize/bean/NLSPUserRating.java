/*
 * User record adding a rating string, null until filled, to the fields inherited from
 * NLSPUserRecord.
 */
package com.garlavo.services.personalize.bean;

public class NLSPUserRating extends NLSPUserRecord {
    private static final long serialVersionUID = -7722981827539774184L;

    private String rating;

    public String getRating() {
        return rating;
    }
}
