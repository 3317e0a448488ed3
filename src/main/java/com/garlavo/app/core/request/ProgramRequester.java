/*
 * Issues program-related service calls: search, category listing, related programs and program
 * details. Each method wraps its service request in an NLSRequest with the callback as both
 * listener and error listener. It then queues the request under this requester's tag, so cancelAll
 * cancels every one still pending. Failed-geo responses reach the callback's error side as a
 * GeoBlackoutException.
 */
package com.garlavo.app.core.request;

import com.garlavo.app.core.misc.ResponseCallback2;
import com.garlavo.app.core.network.NLSRequest;
import com.garlavo.services.request.CategoryProgramsRequest;
import com.garlavo.services.request.ProgramDetailsRequest;
import com.garlavo.services.request.RelatedProgramsRequest;
import com.garlavo.services.request.SearchRequest;
import com.garlavo.services.response.NLSCategoryProgramsResponse;
import com.garlavo.services.response.NLSProgramDetailsResponse;
import com.garlavo.services.response.NLSRelatedProgramsResponse;
import com.garlavo.services.response.NLSSearchResponse;

public class ProgramRequester extends TaggedRequester {

    public void loadSearch(SearchRequest request, ResponseCallback2<NLSSearchResponse> callback) {
        addRequest(new NLSRequest<>(request, callback, callback));
    }

    public void loadCategoryPrograms(CategoryProgramsRequest request,
                                     ResponseCallback2<NLSCategoryProgramsResponse> callback) {
        addRequest(new NLSRequest<>(request, callback, callback));
    }

    public void loadRelatedPrograms(RelatedProgramsRequest request,
                                    ResponseCallback2<NLSRelatedProgramsResponse> callback) {
        addRequest(new NLSRequest<>(request, callback, callback));
    }

    public void loadProgramDetails(String programId,
                                   ResponseCallback2<NLSProgramDetailsResponse> callback) {
        // Only the program id is needed here, because the details service request is built from
        // it.
        addRequest(new NLSRequest<>(new ProgramDetailsRequest(programId), callback, callback));
    }
}
