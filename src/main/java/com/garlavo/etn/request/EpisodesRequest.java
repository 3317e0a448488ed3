/*
 * Requests an EpisodeResponse with GET and parses the body into that bean. A body starting with
 * "[" has its outer characters removed before parsing, and both a parse error and a null result
 * reach the caller as a VolleyError.
 */
package com.garlavo.etn.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garlavo.common.parser.DataParser;
import com.garlavo.common.parser.error.ParseException2;
import com.garlavo.etn.bean.EpisodeResponse;
import com.garlavo.etn.request.listener.UVRequestListener;

public class EpisodesRequest extends AppObjectRequest<EpisodeResponse> {

    /**
     * The one listener is passed as both the success and the error listener, so UVRequestListener
     * must serve both Volley roles.
     */
    public EpisodesRequest(String url, UVRequestListener<EpisodeResponse> listener) {
        this(url, listener, listener);
    }

    public EpisodesRequest(String url, Response.Listener<EpisodeResponse> listener,
                           Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
    }

    @Override
    protected EpisodeResponse parseData(String data) throws VolleyError {
        try {
            return parseEpg((data));
        } catch (VolleyError e) {
            // The inner error is wrapped again, so the caller gets a VolleyError whose cause is
            // the error thrown by parseEpg.
            throw new VolleyError(e);
        }
    }

    private EpisodeResponse parseEpg(String data) throws VolleyError {
        EpisodeResponse programs;
        // Only the first character is checked, and the last one is dropped without a check, so
        // "[{...}]" becomes "{...}".
        try {
            // a response wrapped in a JSON array is unwrapped before parsing
            programs = DataParser.parse(data.indexOf("[") == 0 ? data.substring(1, data.length() - 1) : data, EpisodeResponse.class);
        } catch (ParseException2 e) {
            throw new VolleyError(e);
        }
        if (programs == null) {
            throw new VolleyError();
        } else {
            return programs;
        }
    }
}
