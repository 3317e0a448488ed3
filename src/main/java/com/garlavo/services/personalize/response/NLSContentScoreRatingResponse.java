package com.garlavo.services.personalize.response;

import java.util.Map;

/**
 * Scores keyed by string; the passed map is stored as is, not copied.
 */
public class NLSContentScoreRatingResponse extends NLSPersonalizeResponse {
    private Map<String, String> scores;

    public NLSContentScoreRatingResponse(Map<String, String> scores) {
        this.scores = scores;
    }

    public Map<String, String> getScores() {
        return scores;
    }
}
