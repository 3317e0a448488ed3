/*
 * Personalization reply that carries a list of recommendations, which only its constructor sets.
 */
package com.garlavo.services.personalize.response;

import com.garlavo.services.personalize.bean.NLSPRecommendation;

import java.util.List;

public class NLSPAnalyzeRecommendedResponse extends NLSPersonalizeResponse {

    private List<NLSPRecommendation> recommendation;

    public NLSPAnalyzeRecommendedResponse(List<NLSPRecommendation> recommendation) {
        this.recommendation = recommendation;
    }

    /**
     * Returns the list passed to the constructor itself, not a copy.
     */
    public List<NLSPRecommendation> getRecommendation() {
        return recommendation;
    }
}
