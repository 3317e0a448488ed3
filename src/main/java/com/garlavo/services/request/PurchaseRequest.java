/*
 * Adds purchase fields on top of the parameters built by RegisterRequest and parses the reply into
 * NLSPurchaseResponse. Each field is added only when set, except "device", which is always sent.
 */
package com.garlavo.services.request;

import android.text.TextUtils;

import com.garlavo.common.parser.error.ParseException2;
import com.garlavo.services.Response;
import com.garlavo.services.response.NLSPurchaseResponse;
import com.garlavo.services.util.ResponseParser;

import java.util.ArrayList;
import java.util.Map;

public class PurchaseRequest extends RegisterRequest {

    /**
     * DEFAULT carries an empty value. The checks in getDefaultParams treat it like null, so no
     * renew key is sent for it.
     */
    public enum AutoRenewSetting {
        ENABLE("true"),
        DISABLE("false"),
        DEFAULT("");

        private String value;

        AutoRenewSetting(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum PaymentType {

        GOOGLEPLAY("googleplay"),
        AMAZON("amazon"),
        ROKU("roku");

        private String value;

        private PaymentType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private String sku;
    private String productId;
    private ArrayList<String> productIds;
    private String promoCode;
    private AutoRenewSetting autoRenew;
    private AutoRenewSetting optInRenew;
    private String referUrl;
    private boolean gift;
    private PaymentType paymentType;
    private String receipt;
    private String googlePlaySignature;
    private String amazonUid;
    private AutoRenewSetting googlePlayAutoRenew;
    private AutoRenewSetting rokuAutoRenew;

    /**
     * Sent as "true" or "false" on every call. Left unset, it is "false".
     */
    private boolean deviceType;

    @Override
    public Response parseResponse(String inputString) throws ParseException2 {
        return parsePurchaseResponse(inputString);
    }

    public NLSPurchaseResponse parsePurchaseResponse(String inputString) throws ParseException2 {
        return ResponseParser.parse(inputString, NLSPurchaseResponse.class);
    }

    @Override
    public Map<String, String> getDefaultParams() {
        // Starts from the parent's map, so parent keys are kept. Any key put below with the same
        // name replaces the parent's value.
        Map<String, String> values = super.getDefaultParams();
        if (!TextUtils.isEmpty(sku)) {
            values.put("sku", sku);
        }
        if (!TextUtils.isEmpty(productId)) {
            values.put("id", productId);
        }
        // Ids are joined with a comma after each one, trailing comma included. For example,
        // ["a","b"] becomes "a,b,".
        if (productIds != null && !productIds.isEmpty()) {
            StringBuilder accumulator = new StringBuilder();
            for (String string : productIds) {
                accumulator.append(string).append(",");
            }
            values.put("ids", accumulator.toString());
        }
        if (!TextUtils.isEmpty(promoCode)) {
            values.put("promo", promoCode);
        }
        // The empty-value test skips DEFAULT. googlePlayAutoRenew and rokuAutoRenew below reach
        // the same result by comparing to DEFAULT directly.
        if (autoRenew != null && !TextUtils.isEmpty(autoRenew.getValue())) {
            values.put("autorenew", autoRenew.getValue());
        }
        if (optInRenew != null && !TextUtils.isEmpty(optInRenew.getValue())) {
            values.put("optinrenew", optInRenew.getValue());
        }
        if (!TextUtils.isEmpty(referUrl)) {
            values.put("referurl", referUrl);
        }
        if (gift) {
            values.put("gift", "true");
        }

        if (paymentType != null) {
            values.put("paytype", paymentType.getValue());
        }
        if (!TextUtils.isEmpty(receipt)) {
            values.put("receipt", receipt);
        }
        if (!TextUtils.isEmpty(googlePlaySignature)) {
            values.put("googleplaysignature", googlePlaySignature);
        }
        if (!TextUtils.isEmpty(amazonUid)) {
            values.put("amazonuid", amazonUid);
        }
        if (googlePlayAutoRenew != null
                && googlePlayAutoRenew != AutoRenewSetting.DEFAULT) {
            values.put("googleplayautorenew", googlePlayAutoRenew.getValue());
        }
        if (rokuAutoRenew != null
                && rokuAutoRenew != AutoRenewSetting.DEFAULT) {
            values.put("rokuautorenew", rokuAutoRenew.getValue());
        }

        values.put("device", String.valueOf(deviceType));

        return values;
    }

}
