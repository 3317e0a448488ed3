/*
 * Describes a registration request to "/secure/register" that binds a purchase, with payment type,
 * SKU, receipt, Google Play auto-renew flag and signature as optional parameters. Each string is
 * sent only when it is non-empty, and the auto-renew flag only when it is true. The reply is
 * parsed by DataParser into BindResponse.
 */
package com.garlavo.etn.request;

import android.text.TextUtils;

import com.garlavo.common.parser.DataParser;
import com.garlavo.common.parser.error.ParseException2;
import com.garlavo.etn.response.BindResponse;
import com.garlavo.services.ServiceException;
import com.garlavo.services.request.RegistrationRequest;

import java.util.HashMap;
import java.util.Map;

public class BindRequest extends RegistrationRequest {

    private String payType;
    private String sku;
    private String receipt;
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

    public void setGoogleplayautorenew(boolean googleplayautorenew) {
        this.googleplayautorenew = googleplayautorenew;
    }

    public void setGoogleplaysignature(String googleplaysignature) {
        this.googleplaysignature = googleplaysignature;
    }

    /**
     * Accepts any state of the request and never throws, so no field is required before sending.
     */
    public void validate() throws ServiceException {}

    @Override
    public Map<String, String> getDefaultParams() {
        // A new map is built on each call. For example, with only sku "a1" set and auto-renew
        // true, the result is {sku=a1, googleplayautorenew=true}, and with nothing set it is
        // empty.
        Map<String, String> paramsMap = new HashMap<>();
        if(!TextUtils.isEmpty(payType)){
            paramsMap.put("paytype", payType);
        }
        if(!TextUtils.isEmpty(sku)){
            paramsMap.put("sku", sku);
        }
        if(!TextUtils.isEmpty(receipt)){
            paramsMap.put("receipt", receipt);
        }
        // False is never sent: the key is either "true" or absent.
        if(googleplayautorenew){
            paramsMap.put("googleplayautorenew", "true");
        }
        if(!TextUtils.isEmpty(googleplaysignature)){
            paramsMap.put("googleplaysignature", googleplaysignature);
        }

        return paramsMap;
    }

    @Override
    public String getMethodName() {
        return "/secure/register";
    }

    @Override
    public BindResponse parseResponse(String inputString) throws ParseException2 {
        BindResponse response = DataParser.parse(inputString, BindResponse.class);
        return response;
    }

    /**
     * Names the same class that parseResponse returns.
     */
    public Class getResponseClass() {
        return BindResponse.class;
    }
}
