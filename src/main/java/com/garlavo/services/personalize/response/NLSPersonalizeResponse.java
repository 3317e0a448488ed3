/*
 * Base for personalize-service results, where the single result string serves as the code, the
 * basis of the success check and the key for the error text that the subclasses shown inherit. The
 * constants name result values callers can compare against.
 */
package com.garlavo.services.personalize.response;

import android.text.TextUtils;

import com.garlavo.services.response.NLSAbsCodeResponse;
import com.garlavo.services.util.ServiceUtils;

public class NLSPersonalizeResponse extends NLSAbsCodeResponse {

    public static final String NLSP_RESULT_MSG_SUCCESS = "success";
    public static final String NLSP_RESULT_MSG_BADREQUEST = "badrequest";
    public static final String NLSP_RESULT_MSG_EXPIRED = "expired";
    public static final String NLSP_RESULT_MSG_NOTFOUND = "notfound";
    public static final String NLSP_RESULT_MSG_SERVERERROR = "servererror";
    public static final String NLSP_RESULT_MSG_UNAUTHORIZED = "unauthorized";

    private String result;

    public String getResult() {
        return result;
    }

    /**
     * Overrides the inherited code with the result field, so shared code that reads getCode sees
     * the personalize result.
     */
    @Override
    public String getCode() {
        return result;
    }

    @Override
    public boolean isSuccess() {
        // A null or empty result counts as success, so a reply with no result passes; "expired" or
        // "notfound" fail.
        return TextUtils.isEmpty(result) || TextUtils.equals(NLSP_RESULT_MSG_SUCCESS, result);
    }

    @Override
    public String getResultMsg() {
        return ServiceUtils.getErrorMessage("personalize", result);
    }
}
