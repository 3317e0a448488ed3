/*
 * Fetches one program by id with a GET over plain HTTP and parses the reply in two steps: first
 * into the response fields, then again as program detail.
 */
package com.garlavo.services.request;

import com.garlavo.common.parser.error.ParseException2;
import com.garlavo.services.response.NLSProgramDetailsResponse;
import com.garlavo.services.util.ResponseParser;

import java.util.HashMap;
import java.util.Map;

public class ProgramDetailsRequest extends BaseRequest<NLSProgramDetailsResponse> {

    private String id;

    public ProgramDetailsRequest(String id) {
        this.id = id;
    }

    /**
     * Sent as GET over plain HTTP.
     */
    @Override
    public boolean isUsePost() {
        return false;
    }

    @Override
    public boolean isUseHttps() {
        return false;
    }

    @Override
    public Map<String, String> getDefaultParams() {
        Map<String, String> params = new HashMap<>();
        // The id is put even when it is null or empty, because HashMap accepts a null value.
        // Requests that skip unset values behave differently.
        params.put("id", id);
        return params;
    }

    @Override
    public String getMethodName() {
        return "/service/program";
    }

    /**
     * The reply is the program itself, so it is parsed again by parseDetail.
     */
    @Override
    public NLSProgramDetailsResponse parseResponse(String inputString) throws ParseException2 {
        NLSProgramDetailsResponse response = ResponseParser.parse(inputString, NLSProgramDetailsResponse.class);
        // parseDetail receives the same raw string that was just passed to ResponseParser.
        response.parseDetail(inputString);
        return response;
    }
}
