/*
 * Process-wide networking setup that runs Volley over OkHttp. init builds an OkHttp client with
 * timeouts, a user-agent header, cookie handling, optional TLS adjustments and registered
 * interceptors. It wraps that client in a started Volley RequestQueue with a disk cache and the
 * cache-fallback network, then stores the queue in a singleton together with an image loader.
 * Calling init again stops the previous queue before replacing it. getRequestQueue throws until
 * init has run, and the cookie manager is only set once a builder has been built.
 */
package com.garlavo.common.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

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

    public static void init(Context applicationContext, String userAgent, boolean trustAllSites) {
        // Uses five network dispatcher threads.
        initInternal(applicationContext, 5, userAgent, trustAllSites);
    }

    private static void initInternal(Context applicationContext, int networkThreadPools, String userAgent, boolean trustAllSites) {
        initWithClient(applicationContext, networkThreadPools, createBuilder(userAgent, trustAllSites).build());
    }

    /**
     * Takes a caller-supplied client; this path never calls buildClient, so the cookie manager and
     * the default CookieHandler are left as they were.
     */
    public static void initWithClient(Context applicationContext, int networkThreadPools, OkHttpClient okHttpClient) {
        setQueue(applicationContext, createRequestQueue(applicationContext, networkThreadPools, okHttpClient));
    }

    private static void setQueue(Context applicationContext, RequestQueue requestQueue) {
        // Stops the old queue's dispatcher threads so two queues never run at once; requests still
        // pending on it are not carried over to the new one.
        if (instance != null) {
            instance.requestQueue.stop();
        }
        // getApplicationContext keeps the singleton from holding on to a shorter-lived context
        // passed in by the caller.
        instance = new NetworkClient(applicationContext.getApplicationContext(), requestQueue);
    }

    public static RequestQueue getRequestQueue() {
        checkInitialized();
        return instance.requestQueue;
    }

    /**
     * Null until buildClient has run at least once.
     */
    public static CookieManager getCookieManager() {
        return cookieManager;
    }

    public static ErrorCallback getErrorListener() {
        return errorListener;
    }

    /**
     * The last client handed to createRequestQueue.
     */
    private static OkHttpClient okHttpClient;

    public static OkHttpClient.Builder createBuilder(String userAgent, boolean trustAllSites) {
        return buildClient(userAgent, trustAllSites, getInterceptors());
    }

    private static Map<String, Interceptor> getInterceptors() {
        return RequestRegistry.getInterceptors();
    }

    /**
     * Each call creates a new accept-all cookie manager and installs it as the process default, so
     * getCookieManager and CookieUtils then read the new, empty store.
     */
    @SuppressWarnings("WeakerAccess")
    public static OkHttpClient.Builder buildClient(String userAgent, boolean trustAllSites, Map<String, Interceptor> interceptorList) {
        // a default cookie manager that accepts all cookies
        cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
        // install it as the process-wide default
        CookieHandler.setDefault(cookieManager);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The user-agent interceptor is a network interceptor, so OkHttp runs it on every network
        // request, including redirects. The cookie interceptor and the registered interceptors are
        // application interceptors that run once per call.
        builder.connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .addNetworkInterceptor(new UserAgentInterceptor(userAgent)).addInterceptor(new CookieInterceptor(cookieManager));

        // On API 17 to 21 a custom socket factory is installed even when trustAllSites is false,
        // using the system trust manager. Outside that range, and without trustAllSites, OkHttp's
        // default TLS setup is kept.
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
            // If no system trust manager could be found, the builder keeps OkHttp's default socket
            // factory.
            if (trustManager != null) {
                builder.sslSocketFactory(createSocketFactory(trustManager), trustManager);
            }
        }

        /* add the configured interceptors into builder. */
        if (interceptorList != null && !interceptorList.isEmpty()) {
            // Added after the cookie interceptor, in the map's iteration order; entries with null
            // values are skipped.
            for (Map.Entry<String, Interceptor> entry : interceptorList.entrySet()) {
                if (entry.getValue() != null) {
                    builder.addInterceptor(entry.getValue());
                }
            }
        }

        return builder;
    }

    private static void checkInitialized() {
        // getRequestQueue fails here with a message instead of dereferencing a null singleton.
        if (instance == null) {
            throw new NullPointerException("Must call init().");
        }
    }

    // 50 MB disk cache
    private static RequestQueue createRequestQueue(Context
                                                    context, int networkThreadPools, OkHttpClient okHttpClient) {
        // 50 MB in the app cache directory; a new cache is created on every init and replaces the
        // static reference.
        cache = new DiskBasedCache(context.getCacheDir(), 50 * 1024 * 1024);
        NetworkClient.okHttpClient = okHttpClient;
        RequestQueue requestQueue = new RequestQueue(cache, new CachePolicyNetwork(new OkHttpStack(okHttpClient)), networkThreadPools);
        // The queue is already dispatching before setQueue stores it in the singleton.
        requestQueue.start();
        return requestQueue;
    }

    private static void allowAllHostnames(OkHttpClient.Builder builder) {
        builder.hostnameVerifier(new HostnameVerifier() {
            @SuppressLint("BadHostnameVerifier")
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return true;
            }
        });
    }

    /**
     * Both checks are empty, so every certificate chain is accepted; getAcceptedIssuers returns an
     * empty array rather than null.
     */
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

    /**
     * Initialising the factory with a null KeyStore loads the platform's default trust store.
     * Returns the first X509 trust manager found, or null if none is found or setup throws.
     */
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
            // Same API 17 to 21 range as in buildClient, so on those levels the context's factory
            // is wrapped in CompatSSLSocketFactory.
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
        // Reached only when TLS context setup throws; the platform default factory does not use
        // the given trust manager.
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
        // Each instance builds its own screen-sized bitmap cache, so after a re-init the image
        // loader starts with an empty cache.
        BitmapMemoryCache mImageMemoryCache = new BitmapMemoryCache(context);
        imageLoader = new ImageLoader(this.requestQueue, mImageMemoryCache);
    }

    private static class UserAgentInterceptor implements Interceptor {
        /**
         * Default taken from the http.agent system property, kept when the constructor gets a null
         * or empty user agent.
         */
        private String userAgent = System.getProperty("http.agent");

        UserAgentInterceptor(String ua) {
            if (!TextUtils.isEmpty(ua)) {
                this.userAgent = ua;
            }
        }

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request originalRequest = chain.request();
            // header() replaces any User-Agent already on the request rather than adding a second
            // one.
            Request requestWithUserAgent = originalRequest.newBuilder()
                    .header("User-Agent", sanitizeUserAgent(this.userAgent))
                    .build();
            Response response = chain.proceed(requestWithUserAgent);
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
                // Tab (9) is allowed, while other control characters, DEL (127) and everything
                // above ASCII are rejected; the method returns 0 when nothing invalid is found.
                if ((ch <= 31 && ch != 9) || ch >= 127) {
                    return ch;
                }
            }

            return 0;
        }
    }
}
