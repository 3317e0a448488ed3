/*
 * Receives device-link and subscribe results, and reports which of those two steps hit a
 * connection error.
 */
package com.garlavo.etn.response;

public interface DeviceLinkCallback {

    enum DeviceLinkError {
        DEVICE_LINK_ERROR,
        SUBSCRIBE_ERROR
    }

    void onDeviceLinkResponse(DeviceLinkResponse response);

    void onSubscribeResponse(SubscribeResponse response);

    void onConnectionError(DeviceLinkError error);
}
