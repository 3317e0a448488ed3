/*
 * Describes a GET request to "/service/program" over plain HTTP for one program id, with an option
 * to ask for its categories. The parameters are built from the id and the categories flag. The
 * response text is parsed into AppProgramDetailsResponse and then passed again to parseDetail.
 */
package com.garlavo.etn.request;

import com.garlavo.common.parser.error.ParseException2;
import com.garlavo.etn.response.AppProgramDetailsResponse;
import com.garlavo.services.request.BaseRequest;
import com.garlavo.services.util.ResponseParser;

import java.util.HashMap;
import java.util.Map;

public class AppProgramDetailRequest extends BaseRequest<AppProgramDetailsResponse> {

    private String id;
    /**
     * When true, getDefaultParams adds categories=true; when false, the key is left out rather
     * than sent as false.
     */
    private boolean categories;

    public AppProgramDetailRequest(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public boolean isCategories() {
        return categories;
    }

    public void setCategories(boolean categories) {
        this.categories = categories;
    }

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
        // For example, id "7" with categories set gives {id=7, categories=true}.
        params.put("id", id);
        if (isCategories()) {
            params.put("categories", String.valueOf(true));
        }
        return params;
    }

    @Override
    public String getMethodName() {
        return "/service/program";
    }

    @Override
    public AppProgramDetailsResponse parseResponse(String inputString) throws ParseException2 {
        AppProgramDetailsResponse response = ResponseParser.parse(inputString, AppProgramDetailsResponse.class);
        response.parseDetail(inputString);
        return response;
    }
}
