package com.garlavo.common.net;

import android.text.TextUtils;

import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the cookies the CookieManager holds for a request's URL, and stores the cookies of each
 * response in it.
 */
class CookieInterceptor implements Interceptor {

    private final CookieManager cookieManager;

    CookieInterceptor(CookieManager cookieManager) {
        this.cookieManager = cookieManager;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        URI uri = request.url().uri();
        Request.Builder builder = request.newBuilder();
        Map<String, List<String>> cookies = cookieManager.get(uri, request.headers().toMultimap());
        // One header per name: "Cookie: a=1; b=2".
        for (Map.Entry<String, List<String>> entry : cookies.entrySet()) {
            if (!entry.getValue().isEmpty()) {
                builder.header(entry.getKey(), TextUtils.join("; ", entry.getValue()));
            }
        }
        Response response = chain.proceed(builder.build());
        cookieManager.put(uri, response.headers().toMultimap());
        return response;
    }
}
