/*
 * Common base for the personalize requests: they always use HTTPS and never use POST. When the
 * full parameter map is requested, an optional token is added ahead of the subclass's
 * getDefaultParams. Default parsing hands the body and getResponseClass to ResponseParser.parse.
 */
package com.garlavo.services.personalize.request;

import android.text.TextUtils;

import com.garlavo.common.parser.error.ParseException2;
import com.garlavo.services.ParserConfigs;
import com.garlavo.services.personalize.response.NLSPersonalizeResponse;
import com.garlavo.services.util.ResponseParser;

import java.util.Map;

public abstract class NLSPersonalizeRequest<T extends NLSPersonalizeResponse> extends ParserConfigs<T> {
    private String token;

    public void setToken(String token) {
        this.token = token;
    }

    protected String getToken() {
        return token;
    }

    @Override
    public boolean isUseHttps() {
        return true;
    }

    @Override
    public boolean isUsePost() {
        return false;
    }

    /**
     * Each call writes the token, when it is non-empty, and then the subclass defaults into the
     * inherited parameter store before returning the parent's map. The values are therefore those
     * held at the time of the call.
     */
    @Override
    public Map<String, String> getRequestParams() {
        if (!TextUtils.isEmpty(token)) {
            putParam("token", token);
        }
        putParams(getDefaultParams());
        return super.getRequestParams();
    }

    public abstract Map<String, String> getDefaultParams();

    public abstract Class<T> getResponseClass();

    /**
     * Subclasses whose getResponseClass returns null, such as the score rating request, must
     * override this method.
     */
    @Override
    public T parseResponse(String response) throws ParseException2 {
        Class<T> clz = getResponseClass();
        return ResponseParser.parse(response, clz);
    }
}
