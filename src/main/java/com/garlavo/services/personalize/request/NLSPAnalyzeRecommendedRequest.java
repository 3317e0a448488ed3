/*
 * Request to /recommended/analyze that reuses the type and paging parameters of
 * NLSPGetUserRecordRequest and adds an optional id. Instead of naming a response class, it parses
 * the reply itself: the reply must be a JSON array, each element is read as text and handed to
 * ResponseParser as an NLSPRecommendation, and the results are wrapped in
 * NLSPAnalyzeRecommendedResponse.
 */
package com.garlavo.services.personalize.request;

import android.text.TextUtils;

import com.garlavo.common.parser.error.ParseException2;
import com.garlavo.services.personalize.bean.NLSPRecommendation;
import com.garlavo.services.personalize.response.NLSPAnalyzeRecommendedResponse;
import com.garlavo.services.util.ResponseParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class NLSPAnalyzeRecommendedRequest extends NLSPGetUserRecordRequest<NLSPAnalyzeRecommendedResponse> {
    private String recommendId;

    public NLSPAnalyzeRecommendedRequest(String type) {
        setType(type);
    }

    public void setId(String id) {
        recommendId = id;
    }

    @Override
    public NLSPAnalyzeRecommendedResponse parseResponse(String responseString) throws ParseException2 {
        try {
            JSONArray jsonArray = new JSONArray(responseString);
            List<NLSPRecommendation> recommendations = new ArrayList<>();
            NLSPRecommendation recommendation;

            for (int i = 0; i < jsonArray.length(); i++) {
                // optString gives each element as text, so an object element is turned back into
                // JSON text before ResponseParser reads it again.
                String rawJson = jsonArray.optString(i);
                recommendation = ResponseParser.parse(rawJson, NLSPRecommendation.class);
                // Elements that parse to null are skipped, so the list can be shorter than the
                // array; an empty array yields an empty list.
                if (recommendation != null) {
                    recommendations.add(recommendation);
                }
            }
            return new NLSPAnalyzeRecommendedResponse(recommendations);

        } catch (JSONException e) {
            // A reply that is not a JSON array has its stack trace printed and is rethrown as
            // ParseException2 wrapping the JSONException.
            e.printStackTrace();
            throw new ParseException2(e);
        }
    }

    @Override
    public Class<NLSPAnalyzeRecommendedResponse> getResponseClass() {
        return null;
    }

    @Override
    public Map<String, String> getDefaultParams() {
        Map<String, String> params = super.getDefaultParams();

        // The parent builds a new HashMap on each call, so adding to it touches no shared state; a
        // null or empty id leaves the type, ps and pn entries alone.
        if (!TextUtils.isEmpty(recommendId)) {
            params.put("id", recommendId);
        }

        return params;
    }

    @Override
    public String getMethodName() {
        return "/recommended/analyze";
    }
}
