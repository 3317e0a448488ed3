/*
 * Describes a GET request to "/service/channel" over plain HTTP for one channel. The id is sent as
 * "id", or as "extid" after setExternalId(true). The response text is parsed into
 * AppChannelDetailResponse, and the same raw text is then passed to parseDetail.
 */
package com.garlavo.etn.request;

import com.garlavo.common.parser.error.ParseException2;
import com.garlavo.etn.response.AppChannelDetailResponse;
import com.garlavo.services.request.BaseRequest;
import com.garlavo.services.util.ResponseParser;

import java.util.HashMap;
import java.util.Map;

public class AppChannelDetailRequest extends BaseRequest<AppChannelDetailResponse> {
    private String id;

    /**
     * Chooses the query key used in getDefaultParams, so it must be set before the params are
     * read.
     */
    private boolean isExternalId = false;

    public AppChannelDetailRequest(String id) {
        this.id = id;
    }

    public void setExternalId(boolean isExternalId) {
        this.isExternalId = isExternalId;
    }

    public String getId() {
        return id;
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
        // Exactly one key is sent. For example, id "42" gives {extid=42} when the flag is true and
        // {id=42} when it is false.
        if (isExternalId) {
            params.put("extid", id);
        } else {
            params.put("id", id);
        }
        return params;
    }

    @Override
    public String getMethodName() {
        return "/service/channel";
    }

    @Override
    public AppChannelDetailResponse parseResponse(String inputString) throws ParseException2 {
        AppChannelDetailResponse response = ResponseParser.parse(inputString, AppChannelDetailResponse.class);
        response.parseDetail(inputString);
        return response;
    }
}
