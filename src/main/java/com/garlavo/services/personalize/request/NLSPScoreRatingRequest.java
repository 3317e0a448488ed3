/*
 * Asks "/rating/score" about the given ids, which are sent as one joined "ids" parameter. It
 * parses the body itself instead of going through the base class's ResponseParser. The body must
 * be a JSON array, and each element becomes a string in an unmodifiable list wrapped in
 * NLSPScoreRatingResponse.
 */
package com.garlavo.services.personalize.request;

import android.text.TextUtils;

import com.garlavo.common.parser.error.ParseException2;
import com.garlavo.services.personalize.response.NLSPScoreRatingResponse;
import com.garlavo.services.util.ServiceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class NLSPScoreRatingRequest extends NLSPersonalizeRequest<NLSPScoreRatingResponse> {
    private String ids;

    public NLSPScoreRatingRequest(String[] ids) {
        this.ids = ServiceUtils.join(ids);
    }

    @Override
    public String getMethodName() {
        return "/rating/score";
    }

    @Override
    public Map<String, String> getDefaultParams() {
        Map<String, String> params = new HashMap<>();

        if (!TextUtils.isEmpty(ids)) {
            params.put("ids", ids);
        }

        return params;
    }

    /**
     * Returns null because this class overrides parseResponse and that override never calls this
     * method.
     */
    @Override
    public Class<NLSPScoreRatingResponse> getResponseClass() {
        return null;
    }

    @Override
    public NLSPScoreRatingResponse parseResponse(String response) throws ParseException2 {
        // optString turns numeric elements into their text form. A body that is not a JSON array,
        // such as a JSON object, raises JSONException, which is rethrown as ParseException2.
        try {
            JSONArray array = new JSONArray(response);
            List<String> items = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                items.add(array.optString(i));
            }
            return new NLSPScoreRatingResponse(Collections.unmodifiableList(items));
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ParseException2(e);
        }
    }
}
