/*
 * Queues a request for a category's programs on the inherited requester. The same callback object
 * serves as both the success listener and the error listener.
 */
package com.garlavo.etn.playback;

import com.garlavo.app.core.misc.ResponseCallback2;
import com.garlavo.app.core.network.NLSRequest;
import com.garlavo.app.core.request.TaggedRequester;
import com.garlavo.etn.request.AppSeoCategoryProgramsRequest;
import com.garlavo.etn.response.AppCategoryProgramsResponse;

public class CategoryLoader extends TaggedRequester {

    public void loadCategoryPrograms(AppSeoCategoryProgramsRequest request, ResponseCallback2<AppCategoryProgramsResponse> responseListener) {
        addRequest(new NLSRequest<AppCategoryProgramsResponse>(request, responseListener, responseListener));
    }
}
