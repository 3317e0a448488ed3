/*
 * Volley HTTP stack that runs each Volley request synchronously through OkHttp. executeRequest
 * picks a client for the request's timeout and copies the request headers, then the additional
 * headers. setRequestBody and createRequestBody map the Volley method and body onto the OkHttp
 * builder. The call runs on the caller's thread, and status, flattened headers and the body stream
 * are wrapped in Volley's HttpResponse for Volley to read.
 */
package com.garlavo.common.net.okhttp;

import android.text.TextUtils;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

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

public class OkHttpStack extends BaseHttpStack {

    private final OkHttpClient okHttpClient;

    public OkHttpStack(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
    }

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        // A request with a non-default timeout gets a client configured with that timeout.
        int timeoutMs = request.getTimeoutMs();
        OkHttpClient client;
        // 15000 ms matches the initial timeout that BaseRequest sets, so first attempts share the
        // injected client. A retry whose timeout grew (for example to 30000) or any other timeout
        // gets a client derived with newBuilder, with connect, read and write timeouts all set to
        // that value.
        if (timeoutMs != 15000){
            OkHttpClient.Builder clientBuilder = okHttpClient.newBuilder();
            clientBuilder.connectTimeout(timeoutMs, TimeUnit.MILLISECONDS);
            clientBuilder.readTimeout(timeoutMs, TimeUnit.MILLISECONDS);
            clientBuilder.writeTimeout(timeoutMs, TimeUnit.MILLISECONDS);
            client = clientBuilder.build();
        } else {
            client = okHttpClient;
        }
        okhttp3.Request.Builder okHttpRequestBuilder = new okhttp3.Request.Builder();
        okHttpRequestBuilder.url(request.getUrl());
        Map<String, String> headers = request.getHeaders();
        for (final String name : headers.keySet()) {
            // addHeader appends, so the request's own headers are added as given.
            okHttpRequestBuilder.addHeader(name, headers.get(name));
        }
        for (final String name : additionalHeaders.keySet()) {
            // header() replaces any value already set under that name, so an additional header
            // overrides a request header with the same name.
            okHttpRequestBuilder.header(name, additionalHeaders.get(name));
        }

        setRequestBody(okHttpRequestBuilder, request);

        okhttp3.Request okHttpRequest = okHttpRequestBuilder.build();
        okhttp3.Call okHttpCall = client.newCall(okHttpRequest);
        // Blocks until the response headers arrive. An IOException propagates to Volley, where the
        // request's retry policy decides whether another attempt is made.
        Response okHttpResponse = okHttpCall.execute();

        ResponseBody body = okHttpResponse.body();
        // contentLength is -1 when the length is unknown. The byte stream is left open for Volley
        // to read and close.
        return null != body ?
                new HttpResponse(okHttpResponse.code(),
                        parseHeaders(okHttpResponse.headers()),
                        (int) body.contentLength(),
                        body.byteStream()) :
                new HttpResponse(okHttpResponse.code(),
                        parseHeaders(okHttpResponse.headers()));
    }

    /**
     * Each value of a multi-valued header becomes its own Header, so two Set-Cookie values give
     * two entries. Empty header names are skipped.
     */
    private static List<Header> parseHeaders(Headers headers) {
        final List<Header> headerList = new ArrayList<Header>(headers.size());
        for (String name : headers.names()) {
            if (!TextUtils.isEmpty(name)) {
                for (String value : headers.values(name)) {
                    headerList.add(new Header(name, value));
                }
            }
        }
        return headerList;
    }

    /**
     * Sets the method and body of the OkHttp request from the Volley request.
     */
    private static void setRequestBody(okhttp3.Request.Builder builder, Request<?> request)
            throws IOException, AuthFailureError {

        // GET, DELETE and HEAD are sent without a body. OPTIONS and TRACE go through method() with
        // a null body. POST, PUT and PATCH always get a body from createRequestBody.
        switch (request.getMethod()) {
            case Request.Method.GET:
                builder.get();
                break;
            case Request.Method.DELETE:
                builder.delete();
                break;
            case Request.Method.POST:
                builder.post(createRequestBody(request));
                break;
            case Request.Method.PUT:
                builder.put(createRequestBody(request));
                break;
            case Request.Method.HEAD:
                builder.head();
                break;
            case Request.Method.OPTIONS:
                builder.method("OPTIONS", (RequestBody) null);
                break;
            case Request.Method.TRACE:
                builder.method("TRACE", (RequestBody) null);
                break;
            case Request.Method.PATCH:
                builder.patch(createRequestBody(request));
                break;
            // Volley's deprecated GET-or-POST value. It becomes a POST only when getPostBody
            // returns bytes; otherwise the builder keeps OkHttp's default GET.
            case -1:
                byte[] postBody = request.getPostBody();
                if (postBody != null) {
                    builder.post(RequestBody.create(MediaType.parse
                            (request.getPostBodyContentType()), postBody));
                }
                break;
            default:
                // Any other method value aborts the request before a call is made.
                throw new IllegalStateException("Unknown method type.");
        }
    }

    private static RequestBody createRequestBody(Request<?> r)
            throws AuthFailureError {
        // An empty body when the request has none, for example a BaseRequest without parameters.
        final byte[] body = r.getBody();
        if (body == null) {
            return RequestBody.create(null, new byte[0]);
        }

        // The media type comes from the request's getBodyContentType.
        return RequestBody.create(MediaType.parse(r.getBodyContentType()), body);

    }

}
