/*
 * Sends a "/rating/set" operation with an id, a type and an integer rating. The id and type are
 * sent only when non-empty, while the rating is always sent.
 */
package com.garlavo.services.personalize.request;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class NLSPSetRatingRequest extends NLSPersonalizeOperationRequest {
    /**
     * Inclusive bounds that the constructor applies to every rating.
     */
    public static final int NLSP_PERSONALIZE_RATING_MIN = 1;
    public static final int NLSP_PERSONALIZE_RATING_MAX = 5;

    private String id;
    private String type;
    private int rating;

    public NLSPSetRatingRequest(String type, String id, int rating) {
        this.type = type;
        this.id = id;
        // Clamps the rating into the range 1 to 5: 0 becomes 1, 7 becomes 5 and 3 stays 3, so this
        // class never sends an out-of-range value.
        this.rating = Math.min(Math.max(rating, NLSP_PERSONALIZE_RATING_MIN), NLSP_PERSONALIZE_RATING_MAX);
    }

    @Override
    public String getMethodName() {
        return "/rating/set";
    }

    @Override
    public Map<String, String> getDefaultParams() {
        Map<String, String> params = new HashMap<>();

        if (!TextUtils.isEmpty(id)) {
            params.put("id", id);
        }

        if (!TextUtils.isEmpty(type)) {
            params.put("type", type);
        }

        params.put("rating", String.valueOf(rating));

        return params;
    }
}
