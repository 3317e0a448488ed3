/*
 * Holds one static, insertion-ordered map of named OkHttp interceptors, which callers read and
 * change directly through getInterceptors.
 */
package com.garlavo.common.net.okhttp;

import okhttp3.Interceptor;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestRegistry {
    private static final Map<String, Interceptor> requests = new LinkedHashMap<String, Interceptor>();

    public static Map<String, Interceptor> getInterceptors() {
        return requests;
    }

}
