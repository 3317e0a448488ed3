/*
 * Builds the parameters for the secure device-unlink call and parses its reply. Each constructor
 * sets only its own field, so an instance names the device by a link token or by the device id
 * read from the Context, never both. A device type can be added before the parameters are read.
 */
package com.garlavo.services.request;

import android.content.Context;
import android.text.TextUtils;

import com.garlavo.common.parser.error.ParseException2;
import com.garlavo.services.response.NLSDeviceUnlinkResponse;
import com.garlavo.services.util.ResponseParser;
import com.garlavo.services.util.ServiceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlinks this device, named by the link token or by the device id.
 */
public class DeviceUnlinkRequest extends BaseRequest<NLSDeviceUnlinkResponse> {
    private String token;
    private String deviceid;
    private String devicetype;

    /**
     * Leaves deviceid null, so only the token and any device type are sent.
     */
    public DeviceUnlinkRequest(String token) {
        this.token = token;
    }

    /**
     * Leaves token null. If the id lookup gives null or an empty string, no deviceid is sent.
     */
    public DeviceUnlinkRequest(Context context) {
        this.deviceid = ServiceUtils.getDeviceId(context);
    }

    public void setDeviceType(String devicetype) {
        this.devicetype = devicetype;
    }

    @Override
    public String getMethodName() {
        return "/secure/deviceunlink";
    }

    @Override
    public NLSDeviceUnlinkResponse parseResponse(String inputString) throws ParseException2 {
        return ResponseParser.parse(inputString, NLSDeviceUnlinkResponse.class);
    }

    @Override
    public Map<String, String> getDefaultParams() {
        Map<String, String> params = new HashMap<>();
        // Each value is sent only when set.
        if (!TextUtils.isEmpty(token)) {
            params.put("token", token);
        }
        if (!TextUtils.isEmpty(deviceid)) {
            params.put("deviceid", deviceid);
        }
        if (!TextUtils.isEmpty(devicetype)) {
            params.put("devicetype", devicetype);
        }
        return params;
    }
}
