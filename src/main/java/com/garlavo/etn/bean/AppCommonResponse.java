/*
 * Extends the publish-point response and also carries four related objects as separate fields: a
 * publish-point request, a program-details response, a second publish-point response and a
 * channel-details response. Each field is set and read through plain accessors with no validation,
 * so any of them is null until a caller sets it. Nothing here links the inherited state to the
 * held publish-point response.
 */
package com.garlavo.etn.bean;

import com.garlavo.etn.response.AppProgramDetailsResponse;
import com.garlavo.services.request.PublishPointRequest;
import com.garlavo.services.response.NLSChannelDetailsResponse;
import com.garlavo.services.response.NLSPublishPointResponse;

public class AppCommonResponse extends NLSPublishPointResponse
{
    private PublishPointRequest publishPointRequest;

    private AppProgramDetailsResponse programDetailsResponse;

    /**
     * This field is separate from the inherited publish-point state, so setting it does not change
     * what the inherited getters return.
     */
    private NLSPublishPointResponse publishPointResponse;

    private NLSChannelDetailsResponse channelDetailsResponse;


    public PublishPointRequest getPublishPointRequest()
    {
        return publishPointRequest;
    }

    public void setPublishPointRequest(PublishPointRequest publishPointRequest)
    {
        this.publishPointRequest = publishPointRequest;
    }

    public AppProgramDetailsResponse getProgramDetailsResponse()
    {
        return programDetailsResponse;
    }

    public void setProgramDetailsResponse(AppProgramDetailsResponse programDetailsResponse)
    {
        this.programDetailsResponse = programDetailsResponse;
    }

    public NLSPublishPointResponse getPublishPointResponse()
    {
        return publishPointResponse;
    }

    public void setPublishPointResponse(NLSPublishPointResponse publishPointResponse)
    {
        this.publishPointResponse = publishPointResponse;
    }

    public NLSChannelDetailsResponse getChannelDetailsResponse() {
        return channelDetailsResponse;
    }

    public void setChannelDetailsResponse(NLSChannelDetailsResponse channelDetailsResponse) {
        this.channelDetailsResponse = channelDetailsResponse;
    }
}
