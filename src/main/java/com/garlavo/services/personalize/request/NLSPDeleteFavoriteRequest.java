/*
 * Delete request for favorites that keeps the inherited id and type parameters and names only the
 * /favorite/delete method.
 */
package com.garlavo.services.personalize.request;

public class NLSPDeleteFavoriteRequest extends NLSPDeleteUserRecordRequest {

    public NLSPDeleteFavoriteRequest(String type, String[] ids) {
        super(type, ids);
    }

    @Override
    public String getMethodName() {
        return "/favorite/delete";
    }
}
