/*
 * Mutable holder that gathers the results of several account operations in one object:
 * registration, session end, device unlink, device link, subscriptions and social link. Each field
 * has a plain getter and setter. Nothing is validated or derived, and any field that was never set
 * reads as null.
 */
package com.garlavo.etn.response;

import com.garlavo.services.response.NLSDeviceUnlinkResponse;
import com.garlavo.services.response.NLSEndSessionResponse;
import com.garlavo.services.response.NLSRegistrationResponse;
import com.garlavo.services.response.NLSSocialLinkResponse;

public class AccountResponse {
    
    private NLSRegistrationResponse registrationResponse;
    private NLSEndSessionResponse endSessionResponse;
    private NLSDeviceUnlinkResponse deviceUnlinkResponse;
    /**
     * Uses the app's own DeviceLinkResponse, so isHasFreeTrial and loginFailed are reachable
     * through this holder.
     */
    private DeviceLinkResponse deviceLinkResponse;
    private SubscribeResponse subscriptionsResponse;
    /**
     * Result of the social link call, exposed as getFbLinkResult.
     */
    private NLSSocialLinkResponse fbLinkResult;

    public NLSRegistrationResponse getRegistrationResponse() {
        return registrationResponse;
    }

    public void setRegistrationResponse(NLSRegistrationResponse result) {
        this.registrationResponse = result;
    }

    public NLSEndSessionResponse getEndSessionResponse() {
        return endSessionResponse;
    }

    public void setEndSessionResponse(NLSEndSessionResponse result) {
        this.endSessionResponse = result;
    }

    public NLSDeviceUnlinkResponse getDeviceUnlinkResponse() {
        return deviceUnlinkResponse;
    }

    public void setDeviceUnlinkResponse(NLSDeviceUnlinkResponse result) {
        this.deviceUnlinkResponse = result;
    }

    public DeviceLinkResponse getDeviceLinkResponse() {
        return deviceLinkResponse;
    }

    public void setDeviceLinkResponse(DeviceLinkResponse result) {
        this.deviceLinkResponse = result;
    }

    public SubscribeResponse getSubscriptionsResponse() {
        return subscriptionsResponse;
    }

    public void setSubscriptionsResponse(SubscribeResponse result) {
        this.subscriptionsResponse = result;
    }

    public NLSSocialLinkResponse getFbLinkResult() {
        return fbLinkResult;
    }

    public void setFbLinkResult(NLSSocialLinkResponse fbLinkResult) {
        this.fbLinkResult = fbLinkResult;
    }
}
