/*
 * A generic Volley request for service calls described by a ParserConfigs object. That object
 * supplies the method name, the POST and HTTPS choices and the parameters, and it parses its own
 * response type. The constructor derives the method and URL through the static helpers; GET
 * parameters travel in the query string and POST parameters through getParams. A response flagged
 * as failed geo is sent down the error path as a GeoBlackoutException after its geo info is
 * published to a process-wide observable.
 */
package com.garlavo.app.core.network;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.ParseError;
import com.garlavo.app.core.application.managers.ApiManager;
import com.garlavo.app.core.misc.GeoBlackoutException;
import com.garlavo.common.net.okhttp.ParsingRequest;
import com.garlavo.common.parser.error.ParseException2;
import com.garlavo.engine.application.configuration.ConfigurationManager;
import com.garlavo.services.ParserConfigs;
import com.garlavo.services.Response;
import com.garlavo.services.bean.NLSFailedgeoInfo;
import com.garlavo.services.personalize.request.NLSPersonalizeRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Observable;

public class NLSRequest<T extends Response> extends ParsingRequest<T> {

    private final ParserConfigs<T> request;

    @SuppressWarnings("unchecked")
    public NLSRequest(ParserConfigs<T> request, Listener<T> listener,
                      ErrorListener errorListener) {
        super(getRequestMethod(request), buildUrl(request), listener, errorListener);
        this.request = request;

        // The tag groups requests by service request class for cancellation.
        // TaggedRequester.addRequest replaces it with its own tag.
        setTag(request.getClass().getName());
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return request.isUsePost() ? request.getRequestParams() : super.getParams();
    }

    @Override
    protected T parseData(String data) throws ParseError {
        return parseResponse(data);
    }

    protected T parseResponse(String data) throws ParseError {
        try {
            // Surrounding whitespace is trimmed, and a null body is passed unchanged to
            // request.parseResponse.
            if (data != null) {
                data = data.trim();
            }
            return request.parseResponse(data);
        } catch (ParseException2 e) {
            e.printStackTrace();
            throw new ParseError(e);
        }
    }

    @Override
    protected void deliverResponse(T response) {
        deliverGeoResponse(response);
    }

    protected void deliverGeoResponse(T response) {
        // A failed-geo response never reaches the listener. Observers get the geo info first, and
        // then the error listener receives a GeoBlackoutException carrying the same info.
        if (response.isFailedGeo()) {
            GeoInfoNotifier.getInstance().notifyGeoFailed(response.getGeoInfo());
            deliverError(new GeoBlackoutException(response.getGeoInfo()));
        } else {
            super.deliverResponse(response);
        }
    }

    // Volley request methods: 1 is POST, 0 is GET.
    public static int getRequestMethod(ParserConfigs<?> request) {
        return request.isUsePost() ? 1 : 0;
    }

    public static String buildUrl(ParserConfigs<?> request) {
        String url;
        // Personalization requests use their own base URL, and they get the ApiManager label as
        // their token when it is non-empty. The token is set before the parameters are read below.
        // Other requests pick the secure or the plain app base according to isUseHttps.
        if (request instanceof NLSPersonalizeRequest) {
            url = ConfigurationManager.ConfigurationAccess.getUrl("nl.service.personalization") + request.getMethodName();
            String apikey = ApiManager.getInstance().getLabel();
            if (!TextUtils.isEmpty(apikey)) {
                ((NLSPersonalizeRequest) request).setToken(apikey);
            }
        } else if (request.isUseHttps()) {
            url = ConfigurationManager.ConfigurationAccess.getUrl("nl.service.app.secure") + request.getMethodName();
        } else {
            url = ConfigurationManager.ConfigurationAccess.getUrl("nl.service.app") + request.getMethodName();
        }


        if (!request.isUsePost()) {
            url = appendParams(url, request.getRequestParams());
        }
        return url;
    }

    public static String appendParams(String url, Map<String, String> params) {
        // A null url, null params or empty params return the url unchanged. Keys are appended raw
        // and values are URL-encoded: base "svc/m" with {q="a b"} gives "svc/m?q=a+b", and base
        // "svc/m?x=1" gives "svc/m?x=1&q=a+b".
        if (url != null && params != null && !params.isEmpty()) {
            StringBuilder sb = new StringBuilder(url);
            boolean first = true;
            if (!url.contains("?")) {
                sb.append("?");
            } else {
                sb.append("&");
            }

            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (!first) {
                    sb.append("&");
                }
                first = false;
                sb.append(entry.getKey());
                sb.append("=");
                sb.append(encodeValue(entry.getValue()));
            }
            url = sb.toString();
        }
        return url;
    }

    private static String encodeValue(String value) {
        String valueEncoded;
        try {
            // A null value becomes an empty string, so that parameter is sent as "key=".
            valueEncoded = value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            valueEncoded = URLEncoder.encode(value);
        }
        return valueEncoded;
    }

    /**
     * Holds one GeoChangeObservable per process. The nested holder class creates the instance on
     * the first getInstance call, and class initialisation makes that creation thread-safe.
     */
    private static class GeoInfoNotifier {
        private GeoChangeObservable notifier = new GeoChangeObservable();

        public static GeoInfoNotifier getInstance() {
            return NotifierHolder.instance;
        }

        public void notifyGeoFailed(NLSFailedgeoInfo geoInfo) {
            notifier.notifyGeoChanged(geoInfo);
        }

        private static class NotifierHolder {
            public static final GeoInfoNotifier instance = new GeoInfoNotifier();
        }
    }

    private static class GeoChangeObservable extends Observable {

        public void notifyGeoChanged(NLSFailedgeoInfo geoInfo) {
            // Observable.notifyObservers does nothing unless the changed flag is set, so
            // setChanged must come first.
            setChanged();
            notifyObservers(geoInfo);
        }
    }
}
