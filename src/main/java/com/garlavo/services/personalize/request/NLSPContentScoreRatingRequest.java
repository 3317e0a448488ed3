/*
 * Request to /rating/contentscore for a time range starting at startTime, with an optional
 * endTime. The reply must be a JSON object; each top-level key and its value as a string are
 * copied into a map handed to NLSPContentScoreRatingResponse.
 */
package com.garlavo.services.personalize.request;

import com.garlavo.common.parser.error.ParseException2;
import com.garlavo.services.personalize.response.NLSPContentScoreRatingResponse;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NLSPContentScoreRatingRequest extends NLSPersonalizeRequest<NLSPContentScoreRatingResponse> {

    private long startTime;
    /**
     * Stays 0 until setEndTime is called.
     */
    private long endTime;

    public NLSPContentScoreRatingRequest(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    @Override
    public Map<String, String> getDefaultParams() {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("startTime", String.valueOf(startTime));

        // endTime is sent only when not before startTime: with start 1000 an unset end of 0 is
        // skipped, equal values such as 1000 and 1000 are sent, and with start 0 an unset end of 0
        // is still sent.
        if (endTime >= startTime) {
            paramMap.put("endTime", String.valueOf(endTime));
        }
        return paramMap;
    }

    @Override
    public NLSPContentScoreRatingResponse parseResponse(String responseString) throws ParseException2 {
        try {
            JSONObject jsonObj = new JSONObject(responseString);
            Map<String, String> map = new HashMap<>();

            Iterator<String> keys = jsonObj.keys();
            while(keys.hasNext()){
                String key = keys.next();
                // optString gives nested objects and arrays as JSON text and numbers in string
                // form, so every value lands in the map as a String.
                String value = jsonObj.optString(key);
                map.put(key, value);
            }
            return new NLSPContentScoreRatingResponse(map);

        } catch (JSONException e) {
            // Any reply that is not a JSON object is reported as ParseException2 wrapping the
            // JSONException.
            e.printStackTrace();
            throw new ParseException2(e);
        }
    }

    @Override
    public Class<NLSPContentScoreRatingResponse> getResponseClass() {
        return null;
    }

    @Override
    public String getMethodName() {
        return "/rating/contentscore";
    }
}
