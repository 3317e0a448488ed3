/*
 * Performs blocking HTTP GETs through one lazily created OkHttpClient: fetchBytes returns a whole
 * response body and fetchBitmap decodes the body stream into a Bitmap. The holder class builds the
 * client on first use, with 100-second connect and read timeouts and a network interceptor that
 * sets the User-Agent header on every request. Both fetch methods run on the caller's thread, so
 * they must be called off the Android main thread.
 */
package com.garlavo.media.control.impl.thumbnail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

class HttpLoader {
    private OkHttpClient client;

    static HttpLoader getInstance() {
        return InstanceHolder.INSTANCE;
    }

    static OkHttpClient getClient() {
        return getInstance().client;
    }


    static byte[] fetchBytes(String url)  throws IOException {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        // execute() blocks until the response arrives; bytes() reads the full body into memory and
        // closes it.
        Response response = getClient().newCall(builder.build()).execute();
        return  response.body().bytes();
    }

    static Bitmap fetchBitmap(String url) throws IOException {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        Response response = getClient().newCall(builder.build()).execute();
        try {
            InputStream is = response.body().byteStream();
            // decodeStream returns null when the body is not a decodable image; the finally block
            // closes the response in that case too.
            return  BitmapFactory.decodeStream(is);
        } finally {
            response.close();
        }
    }

    private HttpLoader() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(100000, TimeUnit.MILLISECONDS)
                .readTimeout(100000, TimeUnit.MILLISECONDS)
                .addNetworkInterceptor(new UserAgentInterceptor(System.getProperty("http.agent")));
        client = builder.build();
    }

    private static class UserAgentInterceptor implements Interceptor {
        private String userAgent = "Android";

        UserAgentInterceptor(String ua) {
            if (!TextUtils.isEmpty(ua)) {
                userAgent = ua;
            }
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request originalRequest = chain.request();
            Request requestWithUserAgent = originalRequest.newBuilder()
                    .header("User-Agent", userAgent)
                    .build();
            return chain.proceed(requestWithUserAgent);
        }
    }

    /**
     * Initialization-on-demand holder: the JVM creates INSTANCE once, thread-safely, on the first
     * getInstance call.
     */
    private static class InstanceHolder {
        private static final HttpLoader INSTANCE = new HttpLoader();
    }
}
