/*
 * Reuses the parent's type-and-ids parameters with a one-element ids array and changes only the
 * method path to "/recommended/show".
 */
package com.garlavo.services.personalize.request;

public class NLSPShowRecommendedRequest extends NLSPDeleteUserRecordRequest {

    public NLSPShowRecommendedRequest(String type, String id) {
        super(type, new String[]{id});
    }

    @Override
    public String getMethodName() {
        return "/recommended/show";
    }
}
