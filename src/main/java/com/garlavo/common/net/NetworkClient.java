package com.garlavo.common.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import b.ab;
import b.u;
import b.w;
import b.z;

import com.android.volley.Cache;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.ImageLoader;
import com.garlavo.common.net.okhttp.OkHttpStack;
import com.garlavo.common.net.okhttp.RequestRegistry;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class NetworkClient {

    public static void init2(Context applicationContext, String userAgent, boolean trustAllSites) {
        initInternal(applicationContext, 5, userAgent, trustAllSites);
    }

    private static void initInternal(Context applicationContext, int networkThreadPools, String userAgent, boolean trustAllSites) {
        initWithClient(applicationContext, networkThreadPools, createBuilder(userAgent, trustAllSites).a());
    }

    public static void initWithClient(Context applicationContext, int networkThreadPools, w okHttpClient) {
        setQueue(applicationContext, createRequestQueue(applicationContext, networkThreadPools, okHttpClient));
    }

    private static void setQueue(Context applicationContext, RequestQueue requestQueue) {
        if (instance != null) {
            instance.requestQueue.b();
        }
        instance = new NetworkClient(applicationContext.getApplicationContext(), requestQueue);
    }

    public static RequestQueue getRequestQueue() {
        checkInitialized();
        return instance.requestQueue;
    }

    public static CookieManager getCookieManager() {
        return cookieManager;
    }

    public static ErrorCallback getErrorListener() {
        return errorListener;
    }

    private static w okHttpClient;

    public static w.a_2 createBuilder(String userAgent, boolean trustAllSites) {
        return buildClient(userAgent, trustAllSites, getInterceptors());
    }

    private static Map<String, u> getInterceptors() {
        return RequestRegistry.getInterceptors();
    }

    @SuppressWarnings("WeakerAccess")
    public static w.a_2 buildClient(String userAgent, boolean trustAllSites, Map<String, u> interceptorList) {
        // a default cookie manager that accepts all cookies
        cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
        // install it as the process-wide default
        CookieHandler.setDefault(cookieManager);

        w.a_2 builder = new w.a_2();
        builder.a(15, TimeUnit.SECONDS)
                .b(15, TimeUnit.SECONDS)
                .c(15, TimeUnit.SECONDS)
                .b(new UserAgentInterceptor(userAgent)).a(new CookieInterceptor(cookieManager));

        if (trustAllSites || (Build.VERSION.SDK_INT > 16 && Build.VERSION.SDK_INT < 22)) {
            final X509TrustManager trustManager;
            if (trustAllSites) {
                allowAllHostnames(builder);
                // Create a trust manager that does not validate certificate chains
                trustManager = createTrustAllManager();
            } else {
                // keep certificate validation on these API levels
                trustManager = getSystemTrustManager();
            }
            if (trustManager != null) {
                builder.a(createSocketFactory(trustManager), trustManager);
            }
        }

        /* add the configured interceptors into builder. */
        if (interceptorList != null && !interceptorList.isEmpty()) {
            for (Map.Entry<String, u> entry : interceptorList.entrySet()) {
                if (entry.getValue() != null) {
                    builder.a(entry.getValue());
                }
            }
        }

        return builder;
    }

    private static void checkInitialized() {
        if (instance == null) {
            throw new NullPointerException("Must call init().");
        }
    }

    // 50 MB disk cache
    private static RequestQueue createRequestQueue(Context
                                                    context, int networkThreadPools, w okHttpClient) {
        cache = new DiskBasedCache(context.getCacheDir(), 50 * 1024 * 1024);
        NetworkClient.okHttpClient = okHttpClient;
        RequestQueue requestQueue = new RequestQueue(cache, new CachePolicyNetwork(new OkHttpStack(okHttpClient)), networkThreadPools);
        requestQueue.a();
        return requestQueue;
    }

    private static void allowAllHostnames(w.a_2 builder) {
        builder.a(new HostnameVerifier() {
            @SuppressLint("BadHostnameVerifier")
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return true;
            }
        });
    }

    private static X509TrustManager createTrustAllManager() {
        return new X509TrustManager() {
            @SuppressLint("TrustAllX509TrustManager")
            @Override
            public void checkClientTrusted(X509Certificate[] chain,
                                           String authType) {
            }

            @SuppressLint("TrustAllX509TrustManager")
            @Override
            public void checkServerTrusted(X509Certificate[] chain,
                                           String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
    }

    private static X509TrustManager getSystemTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static SSLSocketFactory createSocketFactory(X509TrustManager trustManager) {
        try {
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            if (Build.VERSION.SDK_INT > 16 && Build.VERSION.SDK_INT < 22) {
                return new CompatSSLSocketFactory(sslContext.getSocketFactory());
            }
            else {
                return sslContext.getSocketFactory();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        return (SSLSocketFactory) SSLSocketFactory.getDefault();
    }

    private RequestQueue requestQueue;
    private static Cache cache;
    private static CookieManager cookieManager;
    private ImageLoader imageLoader;
    private static NetworkClient instance;
    private static ErrorCallback errorListener;

    private NetworkClient(Context context, RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
        BitmapMemoryCache mImageMemoryCache = new BitmapMemoryCache(context);
        imageLoader = new ImageLoader(this.requestQueue, mImageMemoryCache);
    }

    private static class UserAgentInterceptor implements u {
        private String userAgent = System.getProperty("http.agent");

        UserAgentInterceptor(String ua) {
            if (!TextUtils.isEmpty(ua)) {
                this.userAgent = ua;
            }
        }

        @Override
        public ab intercept(u.a_2 chain) throws IOException {
            z originalRequest = chain.a();
            z requestWithUserAgent = originalRequest.e()
                    .a("User-Agent", sanitizeUserAgent(this.userAgent))
                    .d();
            ab response = chain.a(requestWithUserAgent);
            return response;
        }

        // replaces control and non-ASCII characters with "[0x..]"
        private String sanitizeUserAgent(String ua) {
            char invalidChar;
            if ((invalidChar = findInvalidChar(ua)) != 0) {
                ua = ua.replace(String.valueOf(invalidChar), "[0x" + Integer.toHexString(invalidChar) + "]");
                return sanitizeUserAgent(ua);
            }

            return ua;
        }

        private char findInvalidChar(String ua) {
            if (TextUtils.isEmpty(ua))
                return 0;

            final int length = ua.length();
            for (int i = 0; i < length; i++) {
                char ch = ua.charAt(i);
                if ((ch <= 31 && ch != 9) || ch >= 127) {
                    return ch;
                }
            }

            return 0;
        }
    }
}
