/*
 * Delete request for ratings that reuses the inherited id and type parameters and names only the
 * /rating/delete method.
 */
package com.garlavo.services.personalize.request;

public class NLSPDeleteRatingRequest extends NLSPDeleteUserRecordRequest {

    public NLSPDeleteRatingRequest(String type, String[] ids) {
        super(type, ids);
    }

    @Override
    public String getMethodName() {
        return "/rating/delete";
    }
}
