package com.garlavo.services.personalize.request;

import com.garlavo.services.personalize.response.NLSPersonalizeResponse;

/**
 * A personalization change whose reply is the plain result.
 */
public abstract class NLSPersonalizeOperationRequest extends NLSPersonalizeRequest<NLSPersonalizeResponse> {

    @Override
    public Class<NLSPersonalizeResponse> getResponseClass() {
        return NLSPersonalizeResponse.class;
    }
}
