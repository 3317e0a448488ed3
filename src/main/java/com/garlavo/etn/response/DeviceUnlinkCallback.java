/*
 * Receives the results of unlinking a device and of ending a session. DeviceUnlinkError reports
 * which of those two steps failed.
 */
package com.garlavo.etn.response;

import com.garlavo.services.response.NLSDeviceUnlinkResponse;
import com.garlavo.services.response.NLSEndSessionResponse;

public interface DeviceUnlinkCallback {

    enum DeviceUnlinkError {
        DEVICE_UNLINK_ERROR,
        ENDSESSION_ERROR,
    }

    void onDeviceUnlinkResponse(NLSDeviceUnlinkResponse response);

    void onEndSession(NLSEndSessionResponse response);

    void onError(DeviceUnlinkError error);
}
