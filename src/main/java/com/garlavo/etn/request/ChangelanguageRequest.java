/*
 * Sends a GET request to a language-change URL where only completion matters. parseData always
 * returns null, so the body is discarded and the success listener receives null.
 */
package com.garlavo.etn.request;

import com.android.volley.Response;
import com.android.volley.ParseError;
import com.garlavo.common.net.okhttp.ParsingRequest;
import com.garlavo.etn.request.listener.ELRequestListener;

public class ChangelanguageRequest extends ParsingRequest<String> {
    /**
     * The single ELRequestListener serves as both the success listener and the error listener.
     */
    public ChangelanguageRequest(String url, ELRequestListener<String> listener) {
        this(url, listener, listener);
    }

    public ChangelanguageRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // 0: GET
        super(0, url, listener, errorListener);
    }

    @Override
    protected String parseData(String data) throws ParseError {
        return null;
    }


}
