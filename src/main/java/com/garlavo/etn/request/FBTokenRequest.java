/*
 * Describes a call that links this device. It puts the device id and account device type from
 * DeviceManager into the query string of the method path, and parses the reply into an
 * FBTokenResponse.
 */
package com.garlavo.etn.request;

import com.garlavo.common.parser.error.ParseException2;
import com.garlavo.etn.application.manager.DeviceManager;
import com.garlavo.etn.response.FBTokenResponse;
import com.garlavo.services.request.BaseRequest;
import com.garlavo.services.util.ResponseParser;

import java.util.Map;

public class FBTokenRequest extends BaseRequest<FBTokenResponse> {

    @Override
    public Map<String, String> getDefaultParams() {
        return null;
    }

    @Override
    public String getMethodName() {
        // Both values are read each time the path is requested, so the path holds the device
        // values current at that moment.
        String device_id = DeviceManager.NLDevices.getDeviceId();
        String deviceType = DeviceManager.NLDevices.getAccountDeviceType();
        return "/service/prefupdate/linkdevice?deviceid=" + device_id + "&devicetype=" + deviceType;
    }

    @Override
    public FBTokenResponse parseResponse(String inputString) throws ParseException2 {
        return ResponseParser.parse(inputString, FBTokenResponse.class);
    }
}
