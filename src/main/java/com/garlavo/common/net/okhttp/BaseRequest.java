/*
 * Volley request base that installs a retry policy, records the most recent NetworkResponse on
 * both the success and error paths, and supplies cache-key, form-encoding and body-decoding
 * helpers. Volley calls parseNetworkResponse, which stores the response and then delegates to the
 * subclass's onParseNetworkResponse, so getStatusCode, getResponseHeaders and isNotModified can
 * read it afterwards. deliverError runs Volley's error listener, replaces the stored response with
 * the error's, and reports url, error and status code to the callback from
 * NetworkClient.getErrorListener when one is set. The cache mode is only stored here, for readers
 * of CacheModeRequest.
 */
package com.garlavo.common.net.okhttp;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.garlavo.common.net.CacheModeRequest;
import com.garlavo.common.net.ErrorCallback;
import com.garlavo.common.net.NetworkClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.regex.Pattern;

public abstract class BaseRequest<T> extends Request<T> implements CacheModeRequest {
    /**
     * The lookbehind limits matches to "t=" directly after "?" or "&", so "?cat=5" is left alone,
     * while "?t=" with no digits is still removed.
     */
    private final Pattern mTimestampPattern = Pattern.compile("(?<=[?&])t=[0-9]*");

    private final Response.Listener<T> mListener;
    /**
     * Stays 0 until setRequestCacheMode is called.
     */
    private int mRequestCacheMode = 0;
    /**
     * The byte order mark character that removeUTF8BOM strips from decoded UTF-8 text.
     */
    private static final String UTF8_BOM = "\uFEFF";
    private static final String CHARSETNAME_UTF8 = "UTF-8";
    private NetworkResponse mNetworkResponse;

    public BaseRequest(int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        RetryPolicy retryPolicy;
        // openNLRetryPolicy is called from this constructor, so a subclass override runs before
        // the subclass's own fields are assigned and must not depend on them.
        if(openNLRetryPolicy()){
            // Both policies start at 15000 ms with one retry and multiplier 1, so a retried
            // attempt waits 15000 + 15000 * 1 = 30000 ms. OkHttpStack treats 15000 as its default
            // and builds a separate client for the 30000 ms attempt. With BackoffRetryPolicy a 401
            // response is thrown without a retry.
            retryPolicy = new BackoffRetryPolicy(15000, 1, 1f);
        } else {
            retryPolicy = new DefaultRetryPolicy(15_000,1, 1f);
        }
        setRetryPolicy(retryPolicy);
        mListener = listener;
    }

    /**
     * Query urls are cached without their timestamp parameter.
     */
    @Override
    public String getCacheKey() {
        // For a url with a query, every "t" parameter ("t=" after "?" or "&") and its digits are removed. So "a?id=1&t=123" and
        // "a?id=1&t=456" share the key "a?id=1&". Urls without "?" use the default key.
        String url = this.getUrl();
        return !TextUtils.isEmpty(url) && url.contains("?") ? mTimestampPattern.matcher(url).replaceAll("") : super.getCacheKey();
    }

    private static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    /**
     * Final, so a subclass cannot skip recording the response before its own parsing runs.
     */
    @Override
    protected final Response<T> parseNetworkResponse(NetworkResponse response) {
        this.mNetworkResponse = response;
        return onParseNetworkResponse(response);
    }

    /**
     * Returning false switches the constructor to Volley's DefaultRetryPolicy, which has the same
     * timeout, retry count and multiplier.
     */
    protected boolean openNLRetryPolicy() {
        return true;
    }

    protected abstract Response<T> onParseNetworkResponse(NetworkResponse response);

    @Override
    protected void deliverResponse(T response) {
        // With no listener, a successful result is dropped without notice.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        // Volley's error listener is notified before the recorded response changes and before the
        // global callback runs.
        super.deliverError(error);
        // Overwrites any earlier response. When the error has no network response, as with a
        // timeout, the getters afterwards report 0, null and false.
        this.mNetworkResponse = error.networkResponse;

        ErrorCallback callback = NetworkClient.getErrorListener();

        if (callback != null) {
            // 0 is reported to the callback when there is no HTTP status.
            int code = 0;
            if (!(mNetworkResponse == null)) {
                code = mNetworkResponse.statusCode;
            }
            callback.onError(getUrl(), error, code);
        }

    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // A null or empty parameter map gives a null body, which OkHttpStack.createRequestBody
        // turns into an empty request body.
        Map<String, String> params = getParams();
        return params != null && params.size() > 0 ? encodeParameters(params, getParamsEncoding()) : null;
    }

    @Override
    public byte[] getPostBody() throws AuthFailureError {
        // Read by OkHttpStack only for Volley's deprecated GET-or-POST method value.
        Map<String, String> postParams = getPostParams();
        return postParams != null && postParams.size() > 0 ? encodeParameters(postParams, getPostParamsEncoding()) : null;
    }

    /**
     * Joins URL-encoded key=value pairs with "&" in the map's iteration order. For {a: "x y", b:
     * "1"} in UTF-8 the result is "a=x+y&b=1". The map must hold at least one entry, because the
     * first entry is read before the loop; both callers check size first.
     */
    private byte[] encodeParameters(Map<String, String> params, String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();
        try {

            Map.Entry<String, String>[] entries = new Map.Entry[params.size()];

            Map.Entry<String, String>[] entries1 = params.entrySet().toArray(entries);

            encodedParams.append(URLEncoder.encode(entries1[0].getKey(), paramsEncoding));
            encodedParams.append('=');
            encodedParams.append(URLEncoder.encode(entries1[0].getValue(), paramsEncoding));
            for (int i = 1; i < entries1.length; i++) {
                encodedParams.append('&');
                encodedParams.append(URLEncoder.encode(entries1[i].getKey(), paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entries1[i].getValue(), paramsEncoding));
            }
            return encodedParams.toString().getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            // The checked encoding exception is rethrown unchecked, so it escapes getBody and
            // getPostBody.
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }

    public void setRequestCacheMode(int cacheMode) {
        this.mRequestCacheMode = cacheMode;
    }

    @Override
    public int getRequestCacheMode() {
        return this.mRequestCacheMode;
    }

    public NetworkResponse getNetworkResponse() {
        return mNetworkResponse;
    }

    public int getStatusCode() {
        return null != mNetworkResponse ? mNetworkResponse.statusCode : 0;
    }

    public Map<String, String> getResponseHeaders() {
        return null != mNetworkResponse ? mNetworkResponse.headers : null;
    }

    public boolean isNotModified() {
        return null != mNetworkResponse ? mNetworkResponse.notModified : false;
    }

    /**
     * The charset comes from the Content-Type header and defaults to UTF-8. If Java doesn't
     * support that charset, the bytes are decoded with the platform default and no BOM is removed.
     */
    public static String toString(NetworkResponse response) {
        String dataString;
        try {
            String charsetName = HttpHeaderParser.parseCharset(response.headers, CHARSETNAME_UTF8);
            dataString = new String(response.data, charsetName);
            dataString = removeUTF8BOM(dataString, charsetName);
        } catch (UnsupportedEncodingException e) {
            dataString = new String(response.data);
        }
        return dataString;
    }

    private static String removeUTF8BOM(String data, String charsetName) {
        // Only one leading BOM character is removed, and only when the charset name is UTF-8
        // ignoring case. Text decoded as ISO-8859-1 keeps it.
        if (CHARSETNAME_UTF8.equalsIgnoreCase(charsetName) && data.startsWith(UTF8_BOM)) {
            data = data.substring(1);
        }
        return data;
    }
}
