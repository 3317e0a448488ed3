/*
 * Loads the Configs bean by GET, using the headers from the shared map in AppObjectRequest. The
 * body is parsed with DataParser, and a ParseException2 is wrapped in a Volley ParseError.
 */
package com.garlavo.etn.request;

import com.android.volley.Response;
import com.android.volley.ParseError;
import com.android.volley.toolbox.RequestFuture;
import com.garlavo.common.parser.DataParser;
import com.garlavo.common.parser.error.ParseException2;
import com.garlavo.etn.bean.Configs;

public class ConfigsRequest extends AppObjectRequest<Configs> {
    public ConfigsRequest(String url, RequestFuture<Configs> future) {
        this(url, future, future);
    }

    public ConfigsRequest(String url, Response.Listener<Configs> listener, Response.ErrorListener errorListener) {
        // 0: GET
        super(0, url, listener, errorListener);
    }

    @Override
    protected Configs parseData(String data) throws ParseError {
        Configs dataT = null;
        try {
            dataT = DataParser.parse(data, Configs.class);
        } catch (ParseException2 e) {
            throw new ParseError(e);
        }

        // A null parse result is passed on unchanged, with no error raised.
        return dataT;
    }
}
