/*
 * Personalize result that pairs keys with score strings in a map, which is passed in through the
 * constructor rather than filled field by field.
 */
package com.garlavo.services.personalize.response;

import java.util.Map;

public class NLSPContentScoreRatingResponse extends NLSPersonalizeResponse {
    private Map<String, String> scores;

    public NLSPContentScoreRatingResponse(Map<String, String> scores) {
        this.scores = scores;
    }

    public Map<String, String> getScores() {
        return scores;
    }
}
