/*
 * Registration response whose success test accepts three result codes: a completed subscription,
 * an existing subscription and a failed order.
 */
package com.garlavo.etn.response;

import android.text.TextUtils;

import com.garlavo.common.parser.DataParser;
import com.garlavo.services.response.NLSRegistrationResponse;

public class BindResponse extends NLSRegistrationResponse implements DataParser.JsonObject,DataParser.ParsableObject,DataParser.XmlObject {

    public static final String VALID_SUCCESS = "subscribedsuccess";
    public static final String VALID_FAILEDHASSUBSCRIPTION = "failedhassubscription";
    public static final String VALID_FAILEDORDER = "failedorder";


    /**
     * Also treats failedhassubscription and failedorder as success. The first two codes are
     * compared case-sensitively, while the failed-order code ignores case. A null code matches
     * none of them.
     */
    @Override
    public boolean isSuccess() {
        return TextUtils.equals(getCode(), VALID_SUCCESS)
                || TextUtils.equals(getCode(), VALID_FAILEDHASSUBSCRIPTION)
                || isFailedOrder();
    }
    
    public boolean isFailedOrder() {
        return VALID_FAILEDORDER.equalsIgnoreCase(getCode());
    }
    
}
