package com.garlavo.services.personalize.response;

import com.garlavo.services.personalize.bean.NLSRecommendation;

import java.util.List;

/**
 * Personalization response holding a recommendation list; the constructor keeps the passed
 * reference as is, including null.
 */
public class NLSAnalyzeRecommendedResponse extends NLSPersonalizeResponse {

    private List<NLSRecommendation> recommendation;

    public NLSAnalyzeRecommendedResponse(List<NLSRecommendation> recommendation) {
        this.recommendation = recommendation;
    }

    public List<NLSRecommendation> getRecommendation() {
        return recommendation;
    }
}
