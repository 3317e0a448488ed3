/*
 * Checks the session's geo status over Volley and yields true when the response reports a failed
 * geo check. The service request is chosen once from configuration. Its HTTP method, its URL and,
 * for POST, its body parameters all come from that same object through the NLSRequest helpers.
 * Parsing also stores the response's current date, which getCurrentDate returns once a response
 * has been handled.
 */
package com.garlavo.app.core.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.ParseError;
import com.android.volley.toolbox.RequestFuture;
import com.garlavo.common.net.okhttp.ParsingRequest;
import com.garlavo.common.parser.error.ParseException2;
import com.garlavo.engine.application.configuration.ConfigurationManager;
import com.garlavo.services.ParserConfigs;
import com.garlavo.services.bean.NLSFailedgeoInfo;
import com.garlavo.services.request.GamesSessionCheckRequest;
import com.garlavo.services.request.SessionCheckRequest;
import com.garlavo.services.response.NLSSessionCheckResponse;
import com.garlavo.services.util.ResponseParser;
import com.garlavo.util.ValueParser;

import java.util.Map;

public class GeoCheckRequest extends ParsingRequest<Boolean> {

    private final ParserConfigs request;
    private String currentDate;
    private NLSFailedgeoInfo geoInfo;

    public GeoCheckRequest(RequestFuture<Boolean> future) {
        // createServiceRequest runs once here, so the method, URL and params all come from one
        // service request instance.
        this(createServiceRequest(), future, future);
    }

    private GeoCheckRequest(ParserConfigs request, Listener<Boolean> listener,
                            ErrorListener errorListener) {
        super(NLSRequest.getRequestMethod(request), NLSRequest.buildUrl(request),
                listener, errorListener);
        this.request = request;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // For POST, the service request's parameters become the form body. For GET they are
        // already in the URL built by NLSRequest.buildUrl.
        return request.isUsePost() ? request.getRequestParams() : super.getParams();
    }

    @Override
    protected Boolean parseData(String data) throws ParseError {
        return parseSessionCheck(data);
    }

    /**
     * The date and geo info are stored before returning, so getCurrentDate stays null until a
     * response has been parsed. Parse errors are rethrown as ParseError so they reach the error listener.
     */
    protected Boolean parseSessionCheck(String data) throws ParseError {
        try {
            NLSSessionCheckResponse response = ResponseParser.parse(data, NLSSessionCheckResponse.class);
            this.geoInfo = response.getGeoInfo();
            this.currentDate = response.getCurrentDate();
            // The Boolean is true for a failed geo check, and it is stored only after geoInfo and
            // currentDate are set.
            return response.isFailedGeo();
        } catch (ParseException2 e) {
            e.printStackTrace();
            throw  new ParseError(e);
        }
    }

    public String getCurrentDate(){
        return currentDate;
    }

    private static ParserConfigs createServiceRequest() {
        // true is passed to ValueParser as the fallback value. Only a false result selects the
        // plain SessionCheckRequest.
        if(ValueParser.parseBoolean(ConfigurationManager.ConfigurationAccess.resolveKey("useCheckGames"), true)) {
            return new GamesSessionCheckRequest();
        } else {
            return new SessionCheckRequest();
        }
    }
}
