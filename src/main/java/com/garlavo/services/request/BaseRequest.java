package com.garlavo.services.request;

import com.garlavo.services.ParserConfigs;
import com.garlavo.services.Response;

import java.util.Map;

/**
 * A request of the NLS app server; its parameters are the subclass's defaults.
 */
public abstract class BaseRequest<T extends Response> extends ParserConfigs<T> {

    public abstract Map<String, String> getDefaultParams();

    @Override
    public Map<String, String> getRequestParams() {
        putParams(getDefaultParams());
        return super.getRequestParams();
    }
}
