/*
 * Authenticates a device at the base class's "/secure/authenticate" method in one of three ways:
 * by username and password, by token, or by a purchase receipt. The reply is parsed into
 * DeviceLinkResponse.
 */
package com.garlavo.etn.request;

import android.content.Context;

import com.garlavo.common.parser.error.ParseException2;
import com.garlavo.etn.response.DeviceLinkResponse;
import com.garlavo.services.request.DeviceLinkBaseRequest;
import com.garlavo.services.request.PurchaseRequest;
import com.garlavo.services.util.ResponseParser;

public class DeviceLinkRequest extends DeviceLinkBaseRequest<DeviceLinkResponse> {
    /**
     * {@link DeviceLinkBaseRequest#DeviceLinkBaseRequest(Context, String, String)}
     */
    public DeviceLinkRequest(Context context, String username, String password) {
        super(context, username, password);
    }

    /**
     * {@link DeviceLinkBaseRequest#DeviceLinkBaseRequest(String)}
     */
    public DeviceLinkRequest(String token) {
        super(token);
    }

    /**
     * Sets auto-renew to ENABLE, which is sent because only DEFAULT is left out. The receipt and
     * signature go out only when non-empty, and since no username or password is set, neither key
     * is sent.
     */
    public DeviceLinkRequest(Context context, PurchaseRequest.PaymentType paymentType, String receipt, String singature) {
        super(context, paymentType);

        setReceipt(receipt);
        setGoogleplayautorenew(PurchaseRequest.AutoRenewSetting.ENABLE);
        setGoogleplaysignature(singature);
    }

    @Override
    public DeviceLinkResponse parseResponse(String inputString) throws ParseException2 {
        return ResponseParser.parse(inputString, DeviceLinkResponse.class);
    }
}
