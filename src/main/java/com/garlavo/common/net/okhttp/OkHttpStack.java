package com.garlavo.common.net.okhttp;

import android.text.TextUtils;

import b.aa;
import b.ab;
import b.ac;
import b.s;
import b.v;
import b.w;
import b.z;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Volley http stack that runs each request through the given client.
 */
public class OkHttpStack extends BaseHttpStack {

    private final w okHttpClient;

    public OkHttpStack(w okHttpClient) {
        this.okHttpClient = okHttpClient;
    }

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        // A request with a non-default timeout gets a client configured with that timeout.
        int timeoutMs = request.getTimeoutMs();
        w client;
        // 15000 matches BaseRequest's initial timeout, so first attempts reuse the shared client.
        // A retried request (30000 ms after one backoff), or one with another policy, gets its own
        // client for this call.
        if (timeoutMs != 15000){
            w.a_2 clientBuilder = okHttpClient.z();
            clientBuilder.a(timeoutMs, TimeUnit.MILLISECONDS);
            clientBuilder.b(timeoutMs, TimeUnit.MILLISECONDS);
            clientBuilder.c(timeoutMs, TimeUnit.MILLISECONDS);
            client = clientBuilder.a();
        } else {
            client = okHttpClient;
        }
        z.a_2 okHttpRequestBuilder = new z.a_2();
        okHttpRequestBuilder.a(request.getUrl());
        Map<String, String> headers = request.getHeaders();
        // The request's own headers are applied before Volley's additional headers.
        for (final String name : headers.keySet()) {
            okHttpRequestBuilder.b(name, headers.get(name));
        }
        for (final String name : additionalHeaders.keySet()) {
            okHttpRequestBuilder.a(name, additionalHeaders.get(name));
        }

        setRequestBody(okHttpRequestBuilder, request);

        z okHttpRequest = okHttpRequestBuilder.d();
        b.e okHttpCall = client.a(okHttpRequest);
        ab okHttpResponse = okHttpCall.a();

        ac body = okHttpResponse.e();
        // Without a body, the response carries only the status and headers.
        return null != body ?
                new HttpResponse(okHttpResponse.b(),
                        parseHeaders(okHttpResponse.d()),
                        (int) body.b(),
                        body.c()) :
                new HttpResponse(okHttpResponse.b(),
                        parseHeaders(okHttpResponse.d()));
    }

    /**
     * Each value of a repeated header becomes its own Header. Headers with an empty name are
     * dropped.
     */
    private static List<Header> parseHeaders(s headers) {
        final List<Header> headerList = new ArrayList<Header>(headers.a());
        for (String name : headers.b()) {
            if (!TextUtils.isEmpty(name)) {
                for (String value : headers.b(name)) {
                    headerList.add(new Header(name, value));
                }
            }
        }
        return headerList;
    }

    /**
     * Sets the method and body of the OkHttp request from the Volley request.
     */
    private static void setRequestBody(z.a_2 builder, Request<?> request)
            throws IOException, AuthFailureError {

        // Methods not listed here throw IllegalStateException.
        switch (request.getMethod()) {
            case Request.Method.GET:
                builder.a();
                break;
            case Request.Method.DELETE:
                builder.c();
                break;
            case Request.Method.POST:
                builder.a(createRequestBody(request));
                break;
            case Request.Method.PUT:
                builder.c(createRequestBody(request));
                break;
            case Request.Method.HEAD:
                builder.b();
                break;
            case Request.Method.OPTIONS:
                builder.a("OPTIONS", (aa) null);
                break;
            case Request.Method.TRACE:
                builder.a("TRACE", (aa) null);
                break;
            case Request.Method.PATCH:
                builder.d(createRequestBody(request));
                break;
            // -1 is Volley's deprecated GET-or-POST method, which takes the post body. With no
            // post body, nothing is set here.
            case -1:
                byte[] postBody = request.getPostBody();
                if (postBody != null) {
                    builder.a(aa.a(v.b
                            (request.getPostBodyContentType()), postBody));
                }
                break;
            default:
                throw new IllegalStateException("Unknown method type.");
        }
    }

    private static aa createRequestBody(Request<?> r)
            throws AuthFailureError {
        // Null when the request has no body, for example a BaseRequest without parameters.
        final byte[] body = r.getBody();
        if (body == null) {
            return null;
        }

        return aa.a(v.b(r.getBodyContentType()), body);

    }

}
