/*
 * Requests the live event list with GET and parses it with ResponseParser into NLSLiveEvents. A
 * ParseException2 becomes a VolleyError that carries it as its cause.
 */
package com.garlavo.etn.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.garlavo.common.parser.error.ParseException2;
import com.garlavo.services.bean.NLSLiveEvents;
import com.garlavo.services.util.ResponseParser;

public class LiveEventsRequest extends AppObjectRequest<NLSLiveEvents> {

	/**
	 * A RequestFuture acts as both listener and error listener, so the caller can block on it for
	 * the parsed result.
	 */
	public LiveEventsRequest(String url, RequestFuture<NLSLiveEvents> listener) {
		this(url, listener, listener);
	}

	public LiveEventsRequest(String url, Response.Listener<NLSLiveEvents> listener, Response.ErrorListener errorListener) {
		super(Method.GET, url, listener, errorListener);
	}

    @Override
    protected NLSLiveEvents parseData(String data) throws VolleyError {
        try {
            return ResponseParser.parse(data, NLSLiveEvents.class);
        } catch (ParseException2 e) {
            throw new VolleyError(e);
        }
    }
}
