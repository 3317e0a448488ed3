/*
 * Turns a response into a typed result in two steps: BaseRequest.toString decodes the body with
 * its charset and without a UTF-8 BOM, and the subclass's parseData converts that text. A
 * successful parse is paired with cache headers from HttpHeaderParser, and a VolleyError thrown by
 * parseData becomes an error response. The URL-only constructor uses GET.
 */
package com.garlavo.common.net.okhttp;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

public abstract class ParsingRequest<T> extends BaseRequest<T> {

    public ParsingRequest(String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(Method.GET, url, listener, errorListener);
    }

    public ParsingRequest(int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    protected Response<T> onParseNetworkResponse(NetworkResponse response) {
        String dataString = toString(response);
        Response<T> result = null;
        try {
            // parseCacheHeaders builds Volley's cache entry from the response headers, so the
            // parsed value can be cached.
            result = Response.success(parseData(dataString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (VolleyError e) {
            result = Response.error(e);
        }
        return result;
    }

    protected abstract T parseData(String dataString) throws VolleyError;
}
