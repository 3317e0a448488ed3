/*
 * Delete request for watch-history entries, sent to /watchhistory/delete with the id and type
 * parameters built by its parent.
 */
package com.garlavo.services.personalize.request;

public class NLSPDeleteWatchHistoryRequest extends NLSPDeleteUserRecordRequest {
    public NLSPDeleteWatchHistoryRequest(String type, String[] ids) {
        super(type, ids);
    }
    
    @Override
    public String getMethodName() {
        return "/watchhistory/delete";
    }
}
