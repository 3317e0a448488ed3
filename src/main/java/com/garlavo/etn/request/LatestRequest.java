/*
 * Requests a Latestes bean with GET, using the same array unwrapping as the episodes request. A
 * ParseException2 is printed rather than rethrown, so a failed parse leaves the result null and
 * reaches the caller as a VolleyError with no cause.
 */
package com.garlavo.etn.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garlavo.common.parser.DataParser;
import com.garlavo.common.parser.error.ParseException2;
import com.garlavo.etn.bean.latest.Latestes;
import com.garlavo.etn.request.listener.UVRequestListener;

public class LatestRequest extends AppObjectRequest<Latestes> {

    public LatestRequest(String url, UVRequestListener<Latestes> listener) {
        this(url, listener, listener);
    }

    public LatestRequest(String url, Response.Listener<Latestes> listener,
                         Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
    }

    @Override
    protected Latestes parseData(String data) throws VolleyError {
        try {
            return parseEpg((data));
        } catch (VolleyError e) {
            // Wrapping again gives the caller a VolleyError whose cause is the one from parseEpg.
            throw new VolleyError(e);
        }
    }

    private Latestes parseEpg(String data) throws VolleyError {
        // Starting at null lets a failed parse fall through to the null check below.
        Latestes programs = null;
        try {
            // a response wrapped in a JSON array is unwrapped before parsing
            programs = DataParser.parse(data.indexOf("[") == 0 ? data.substring(1, data.length() - 1) : data, Latestes.class);
        } catch (ParseException2 e) {
            e.printStackTrace();
        }
        if (programs == null) {
            throw new VolleyError();
        } else {
            return programs;
        }
    }
}
