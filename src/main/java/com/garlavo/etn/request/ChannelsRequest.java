/*
 * Loads the channel list by GET, using the headers from the shared map in AppObjectRequest. The
 * body is parsed by DataParser into Channels, and a ParseException2 from the parser is rethrown as
 * a Volley ParseError.
 */
package com.garlavo.etn.request;

import com.android.volley.Response;
import com.android.volley.ParseError;
import com.android.volley.toolbox.RequestFuture;
import com.garlavo.common.parser.DataParser;
import com.garlavo.common.parser.error.ParseException2;
import com.garlavo.etn.bean.channels.Channels;

public class ChannelsRequest extends AppObjectRequest<Channels> {
    public ChannelsRequest(String url, RequestFuture<Channels> future) {
        this(url, future, future);
    }

    public ChannelsRequest(String url, Response.Listener<Channels> listener, Response.ErrorListener errorListener) {
        // 0: GET
        super(0, url, listener, errorListener);
    }

    @Override
    protected Channels parseData(String data) throws ParseError {
        Channels dataT = null;
        try {
            dataT = DataParser.parse(data, Channels.class);
        } catch (ParseException2 e) {
            throw new ParseError(e);
        }

        // A null result from DataParser is passed on as is.
        return dataT;
    }
}
