package com.garlavo.services.request;

import android.content.Context;
import android.text.TextUtils;

import com.garlavo.services.response.NLSDeviceLinkResponse;
import com.garlavo.services.util.ServiceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Authenticate request in three modes chosen by constructor: credentials, token or purchase. Token
 * mode sends nothing but the token.
 */
public abstract class DeviceLinkBaseRequest<T extends NLSDeviceLinkResponse> extends BaseRequest<T> {

    private String username;
    private String password;
    private String token;
    private boolean byToken;

    private String deviceid;
    private String devicename;
    /**
     * Default device type; sent in every non-token request unless replaced through setDevicetype.
     */
    private String devicetype = "8";
    private PurchaseRequest.PaymentType paytype;

    private String receipt;
    private String googleplaysignature;
    private String amazonuid;
    private PurchaseRequest.AutoRenewSetting googleplayautorenew;

    /**
     * Instantiates a new linked device registration request.
     *
     * @param context  the context used to read the device id
     * @param username The user name.
     * @param password The password.
     */
    public DeviceLinkBaseRequest(Context context, String username, String password) {
        super();
        this.deviceid = ServiceUtils.getDeviceId(context);
        this.username = username;
        this.password = password;
        this.byToken = false;
    }

    /**
     * Instantiates a new linked device registration by token request. When we
     * use this constructor, only the token is sent, without username and password.
     *
     * @param token A string representing the token.
     */
    public DeviceLinkBaseRequest(String token) {
        super();
        // Leaves deviceid null; token mode never sends it.
        this.token = token;
        this.byToken = true;
    }


    /**
     * Instantiates a new linked device registration request by purchase receipt.
     *
     * @param context     Context
     * @param paymentType the payment type
     */
    public DeviceLinkBaseRequest(Context context, PurchaseRequest.PaymentType paymentType) {
        super();
        this.deviceid = ServiceUtils.getDeviceId(context);
        // byToken stays false and username and password stay null, so only device and purchase
        // fields are sent. Receipt, signature and auto-renew come from the setters.
        this.paytype = paymentType;
    }

    /**
     * @return username
     */
    public String getUsername() {
        return username;
    }

    /**
     * @return password
     */
    public String getPassword() {
        return password;
    }

    /**
     * Gets the token.
     *
     * @return A string containing the token.
     */
    public String getToken() {
        return token;
    }

    /**
     * Checks whether this request is the linked device registration by token.
     *
     * @return {@code true}, this is a linked device registration by token;
     * {@code false}, registers the linked device with the other parameters.
     */
    public boolean isByToken() {
        return byToken;
    }

    /**
     * @return the device name
     * @see #setDevicename(String)
     */
    public String getDevicename() {
        return devicename;
    }

    /**
     * @param devicename the device name
     */
    public void setDevicename(String devicename) {
        this.devicename = devicename;
    }

    /**
     * @return the device type default is 8 !
     * @see #setDevicetype(String)
     */
    public String getDevicetype() {
        return devicetype;
    }

    /**
     * @param devicetype the device type ID
     */
    public void setDevicetype(String devicetype) {
        this.devicetype = devicetype;
    }

    /**
     * @return the payment type
     */
    public PurchaseRequest.PaymentType getPaytype() {
        return paytype;
    }

    /**
     * @return purchase receipt
     * @see #setReceipt(String)
     */
    public String getReceipt() {
        return receipt;
    }

    /**
     * @param receipt the receipt to set
     */
    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    /**
     * @return the Google Play signature
     * @see #setGoogleplaysignature(String)
     */
    public String getGoogleplaysignature() {
        return googleplaysignature;
    }

    /**
     * @param googleplaysignature the Google Play signature to set
     */
    public void setGoogleplaysignature(String googleplaysignature) {
        this.googleplaysignature = googleplaysignature;
    }

    /**
     * @return the amazon uid
     * @see #setAmazonuid(String)
     */
    public String getAmazonuid() {
        return amazonuid;
    }

    /**
     * @param amazonuid the amazon uid
     */
    public void setAmazonuid(String amazonuid) {
        this.amazonuid = amazonuid;
    }

    /**
     * @return the google play status of auto renew
     * @see #setGoogleplayautorenew(PurchaseRequest.AutoRenewSetting)
     */
    public PurchaseRequest.AutoRenewSetting getGoogleplayautorenew() {
        return googleplayautorenew;
    }

    /**
     * Sets the Google Play auto renew setting; it is not sent when it is DEFAULT.
     *
     * @param googleplayautorenew the auto renew setting
     */
    public void setGoogleplayautorenew(PurchaseRequest.AutoRenewSetting googleplayautorenew) {
        this.googleplayautorenew = googleplayautorenew;
    }

    @Override
    public String getMethodName() {
        return "/secure/authenticate";
    }

    @Override
    public Map<String, String> getDefaultParams() {
        Map<String, String> params = new HashMap<>();
        // Token mode sends only "token", even if other fields were set.
        if (byToken) {
            params.put("token", token);
        } else {
            // Null and empty strings are left out rather than sent as blank values.
            if (!TextUtils.isEmpty(username)) {
                params.put("username", username);
            }
            if (!TextUtils.isEmpty(password)) {
                params.put("password", password);
            }
            if (paytype != null) {
                params.put("paytype", paytype.getValue());
            }
            if (!TextUtils.isEmpty(receipt)) {
                params.put("receipt", receipt);
            }
            if (!TextUtils.isEmpty(googleplaysignature)) {
                params.put("googleplaysignature", googleplaysignature);
            }
            if (!TextUtils.isEmpty(amazonuid)) {
                params.put("amazonuid", amazonuid);
            }

            // Null and DEFAULT both leave the key out; only a non-default setting is sent.
            if (googleplayautorenew != null) {
                if (googleplayautorenew != PurchaseRequest.AutoRenewSetting.DEFAULT) {
                    params.put("googleplayautorenew", googleplayautorenew.getValue());
                }
            }
            // Always put outside token mode; both non-token constructors fill deviceid from
            // ServiceUtils.
            params.put("deviceid", deviceid);
            params.put("devicetype", devicetype);
            if (!TextUtils.isEmpty(devicename)) {
                params.put("devicename", devicename);
            }
        }
        return params;
    }
}
