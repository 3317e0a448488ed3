/*
 * Provides one shared OkHttpClient with 100-second connect and read timeouts, whose interceptor
 * stamps a User-Agent header on every request. The header comes from the http.agent system
 * property, with control characters other than tab, DEL and all non-ASCII characters rewritten as
 * "[0x..]" text so OkHttp accepts the value.
 */
package com.garlavo.android.tracking.core.assist;

import android.text.TextUtils;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * HTTP辅助类
 */

public class NLTHttpUtil {
    private static final int DEFAULT_TIMEOUT_MILLIS = 100000;

    private OkHttpClient mOkHttpClient;

    public static NLTHttpUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Returns the shared client; the holder class builds it on the first call.
     */
    public static OkHttpClient getOkHttpClient() {
        NLTHttpUtil hu = getInstance();
        return hu.mOkHttpClient;
    }

    private NLTHttpUtil() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(DEFAULT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                .readTimeout(DEFAULT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                .addInterceptor(new UserAgentInterceptor(rebuildUserAgent(System.getProperty("http.agent"))));

        mOkHttpClient = builder.build();
    }

    private static String rebuildUserAgent(String userAgent) {
        char ch = NLTHttpUtil.findInvalidChar(userAgent);
        if (ch != 0) {
            // Each pass replaces every occurrence of the first bad character, then recurses until
            // none remain. Example: "é" becomes "[0xe9]".
            return rebuildUserAgent(userAgent.replace(String.valueOf(ch), "[0x" + Integer.toHexString(ch) + "]"));
        }

        return userAgent;
    }

    /**
     * 检查普通HTTP请求是否合法， 允许的最小值0x20,但\t除外(0x9)，同时排除0x7f
     * 同时中文字符也包括在内
     *
     * @return 发现非法字符则返回该字符，否则返回'\0'
     */
    private static char findInvalidChar(String str) {
        if (!TextUtils.isEmpty(str)) {
            int size = str.length();
            for (int i = 0; i < size; i++) {
                char ch = str.charAt(i);
                if (ch <= 0x1f && ch != 0x9 || ch >= 0x7f) {
                    return ch;
                }
            }
        }
        return 0;
    }

    private static class UserAgentInterceptor implements Interceptor {
        private String mUserAgent = "Android";

        UserAgentInterceptor(String userAgent) {
            // A null or empty agent keeps the "Android" default.
            if (!TextUtils.isEmpty(userAgent)) {
                this.mUserAgent = userAgent;
            }
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request originalRequest = chain.request();
            // header() replaces any User-Agent the caller already set.
            Request requestWithUserAgent = originalRequest.newBuilder()
                    .header("User-Agent", mUserAgent)
                    .build();

            return chain.proceed(requestWithUserAgent);
        }
    }

    private static class SingletonHolder {
        /**
         * The JVM initializes this holder on first access, so the instance is built lazily and
         * once.
         */
        private static final NLTHttpUtil INSTANCE = new NLTHttpUtil();
    }
}
