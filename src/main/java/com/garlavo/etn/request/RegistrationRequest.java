/*
 * Holds the payment details for the "/secure/register" call and sends only those that are set as
 * its default parameters. Callers fill the fields through the setters before the parameters are
 * read. The reply type is given as BindResponse through getResponseClass.
 */
package com.garlavo.etn.request;

import android.text.TextUtils;

import com.garlavo.common.parser.error.ParseException2;
import com.garlavo.etn.response.BindResponse;
import com.garlavo.services.ValidationException;
import com.garlavo.services.request.BaseRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * Description： Registration
 * </p>
 */
public class RegistrationRequest extends BaseRequest<BindResponse> {

    private String payType;

    private String sku;

    private String receipt;

    /**
     * This flag has a getter and a setter but is not read by getDefaultParams.
     */
    private boolean device;

    private boolean googleplayautorenew;

    private String googleplaysignature;

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getReceipt() {
        return receipt;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    public boolean isDevice() {
        return device;
    }

    public void setDevice(boolean device) {
        this.device = device;
    }

    @Override
    public Map<String, String> getDefaultParams() {
        // A new map is built on each call from the current field values. TextUtils.isEmpty is true
        // for null and "", so for example payType "card" with sku "" gives only {paytype=card}.
        Map<String, String> paramsMap = new HashMap<String, String>();
        if (!TextUtils.isEmpty(payType)) {
            paramsMap.put("paytype", payType);
        }
        if (!TextUtils.isEmpty(sku)) {
            paramsMap.put("sku", sku);
        }
        if (!TextUtils.isEmpty(receipt)) {
            paramsMap.put("receipt", receipt);
        }
        // The renewal flag is sent only as "true"; when it is false, the key is left out rather
        // than sent as "false".
        if (googleplayautorenew) {
            paramsMap.put("googleplayautorenew", "true");
        }
        if (!TextUtils.isEmpty(googleplaysignature)) {
            paramsMap.put("googleplaysignature", googleplaysignature);
        }
        return paramsMap;
    }

    @Override
    public String getMethodName() {
        return "/secure/register";
    }

    public void validate() throws ValidationException {

    }

    @Override
    public BindResponse parseResponse(String inputString) throws ParseException2 {
        return null;
    }

    /**
     * Uses a raw Class type, so callers receive BindResponse.class without a generic check.
     */
    public Class getResponseClass() {
        return BindResponse.class;
    }

    public void setGoogleplaysignature(String googleplaysignature) {
        this.googleplaysignature = googleplaysignature;
    }

    public void setGoogleplayautorenew(boolean googleplayautorenew) {
        this.googleplayautorenew = googleplayautorenew;
    }

}
