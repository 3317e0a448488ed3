/*
 * Extends the device-link callback with a registration result and a connection error that takes no
 * arguments.
 */
package com.garlavo.etn.response;

import com.garlavo.services.response.NLSRegistrationResponse;

public interface RegisterCallback extends DeviceLinkCallback {

    public void onRegisterResponse(NLSRegistrationResponse response);

    public void onConnectionError();

}
