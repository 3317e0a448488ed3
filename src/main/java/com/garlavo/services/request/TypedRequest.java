package com.garlavo.services.request;

import com.garlavo.common.parser.error.ParseException2;
import com.garlavo.services.Response;
import com.garlavo.services.util.ResponseParser;

/**
 * A content read: sent as GET over plain HTTP, its reply parsed into getResponseClass().
 */
public abstract class TypedRequest<T extends Response> extends BaseRequest<T> {

    public abstract Class<T> getResponseClass();

    @Override
    public boolean isUsePost() {
        return false;
    }

    @Override
    public boolean isUseHttps() {
        return false;
    }

    @Override
    public T parseResponse(String response) throws ParseException2 {
        return ResponseParser.parse(response, getResponseClass());
    }
}
