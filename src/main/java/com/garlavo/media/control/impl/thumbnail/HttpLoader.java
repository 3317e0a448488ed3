package com.garlavo.media.control.impl.thumbnail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import b.ab;
import b.u;
import b.w;
import b.z;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

class HttpLoader {
    private w client;

    static HttpLoader getInstance() {
        return InstanceHolder.INSTANCE;
    }

    static w getClient() {
        return getInstance().client;
    }


    static byte[] fetchBytes(String url)  throws IOException {
        z.a builder = new z.a();
        builder.a(url);
        ab response = getClient().a(builder.d()).a();
        return  response.e().e();
    }

    static Bitmap fetchBitmap(String url) throws IOException {
        z.a builder = new z.a();
        builder.a(url);
        ab response = getClient().a(builder.d()).a();
        InputStream is = response.e().c();
        return  BitmapFactory.decodeStream(is);
    }

    private HttpLoader() {
        w.a builder = new w.a();
        builder.a(100000, TimeUnit.MILLISECONDS)
                .b(100000, TimeUnit.MILLISECONDS)
                .b(new UserAgentInterceptor(System.getProperty("http.agent")));
        client = builder.a();
    }

    private static class UserAgentInterceptor implements u {
        private String userAgent = "Android";

        UserAgentInterceptor(String ua) {
            if (!TextUtils.isEmpty(ua)) {
                userAgent = ua;
            }
        }

        @Override
        public ab intercept(a chain) throws IOException {
            z originalRequest = chain.a();
            z requestWithUserAgent = originalRequest.e()
                    .a("User-Agent", userAgent)
                    .d();
            return chain.a(requestWithUserAgent);
        }
    }

    private static class InstanceHolder {
        private static final HttpLoader INSTANCE = new HttpLoader();
    }
}
