/*
 * List-based counterpart of the content score rating response: scores arrive as a list of strings
 * through the constructor.
 */
package com.garlavo.services.personalize.response;

import java.util.List;

public class NLSPScoreRatingResponse extends NLSPersonalizeResponse {
    private List<String> scores;

    public NLSPScoreRatingResponse(List<String> scores) {
        this.scores = scores;
    }

    public List<String> getScores() {
        return scores;
    }
}
