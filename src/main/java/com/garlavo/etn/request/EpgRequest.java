/*
 * Loads an EPG program listing by GET into Programs. The body may be a single object or an array
 * around it. parseEpg strips the array's outer brackets before parsing, and turns parser failures
 * and null results into ParseError.
 */
package com.garlavo.etn.request;

import com.android.volley.Response;
import com.android.volley.ParseError;
import com.garlavo.common.parser.DataParser;
import com.garlavo.common.parser.error.ParseException2;
import com.garlavo.etn.bean.epg.Programs;
import com.garlavo.etn.request.listener.UVRequestListener;

public class EpgRequest extends AppObjectRequest<Programs>{
    public EpgRequest(String url, UVRequestListener<Programs> listener) {
        this(url, listener, listener);
    }

    public EpgRequest(String url, Response.Listener<Programs> listener, Response.ErrorListener errorListener) {
        // 0: GET
        super(0, url, listener, errorListener);
    }

    @Override
    protected Programs parseData(String data) throws ParseError {
        Programs dataT = null;
        try {
            dataT = parseEpg(data);
        } catch (ParseError e) {
            throw new ParseError(e);
        }

        return dataT;
    }

    private Programs parseEpg(String data) throws ParseError {
        Programs tPrograms = null;

        //由于epg服务可能返回 对象也有可能返回数组， 对象为期望数据类型
        try {
            // Only a body whose first character is "[" is trimmed, by dropping its first and last
            // characters. For example, "[{"a":1}]" becomes "{"a":1}", while a body starting with
            // "{" is parsed as is.
            tPrograms = DataParser.parse(data.indexOf("[") == 0 ? data.substring(1, data.length() - 1) : data, Programs.class);
        } catch (ParseException2 e) {
            throw new ParseError(e);
        }

        // A null parse result becomes a ParseError, so the listener never receives null.
        if(null == tPrograms){
            throw new ParseError();
        }

        return tPrograms;
    }
}
