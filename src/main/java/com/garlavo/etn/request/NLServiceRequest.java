/*
 * Turns a ParserConfigs description into a Volley request. The constructor takes the HTTP method
 * and URL from the static helpers, which read only the description because the field is not yet
 * set. GET parameters go into the query string and POST parameters into the form body, and the
 * description's headers are merged over the shared ones. Parsing is delegated to the description.
 * A reply flagged as failed-geo is broadcast to every registered AppGeoWatcher through one shared
 * observable and then delivered as a FailedGeoException instead of a result.
 */
package com.garlavo.etn.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.garlavo.common.parser.error.ParseException2;
import com.garlavo.etn.support.FailedGeoException;
import com.garlavo.engine.application.configuration.ConfigurationManager;
import com.garlavo.services.ParserConfigs;
import com.garlavo.services.bean.NLSFailedgeoInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Description: 发送NLService
 */
public class NLServiceRequest<T extends com.garlavo.services.Response> extends AppObjectRequest<T> {

    private final ParserConfigs<T> mNLSRequest;

    public NLServiceRequest(ParserConfigs<T> request, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(generateMethod(request), generateFeed(request), listener, errorListener);
        mNLSRequest = request;
        // Tagging with the description's class name lets every request built from one description
        // class be cancelled together through the queue.
        setTag(request.getClass().getName());
    }

    public NLServiceRequest(ParserConfigs<T> request, RequestFuture<T> listener) {
        super(generateMethod(request), generateFeed(request), listener, listener);
        mNLSRequest = request;
        setTag(request.getClass().getName());
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Only POST requests send the description's parameters as a body; GET requests already
        // carry them in the URL built by generateFeed.
        return mNLSRequest.isUsePost() ? mNLSRequest.getRequestParams() : super.getParams();
    }

    /**
     * The description's own headers are added to the shared ones.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = mNLSRequest.getHeaders();
        if (headers == null) {
            return super.getHeaders();
        }
        // The shared headers are copied, so the map from super is not changed, and putAll runs
        // second, so a key in both maps keeps the description's value.
        Map<String, String> all = new HashMap<>(super.getHeaders());
        all.putAll(headers);
        return all;
    }

    @Override
    protected T parseData(String data) throws VolleyError {
        try {
            // Surrounding whitespace is removed before parsing, and a null body is passed on
            // unchanged.
            if (data != null) data = data.trim();
            return mNLSRequest.parseResponse(data);
        } catch (ParseException2 e) {
            e.printStackTrace();
            throw new VolleyError(e);
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (response != null) {
            // Watchers are notified before the error listener runs. A null response reaches
            // neither listener.
            if (response.isFailedGeo()) {
                AppGeoHelper.getInstance().notifyAppGeo(response.getGeoInfo());
                deliverError(new FailedGeoException(response.getGeoInfo()));
            } else {
                super.deliverResponse(response);
            }
        }
    }

    public static int generateMethod(ParserConfigs<?> request) {
        return (request.isUsePost()) ? Method.POST : Method.GET;
    }

    /**
     * The base URL comes from configuration under the secure or plain key, depending on
     * isUseHttps, and the method name is appended directly.
     */
    public static String generateFeed(ParserConfigs<?> request) {
        String feed;
        if (request.isUseHttps()) {
            feed = ConfigurationManager.ConfigurationAccess.getUrl("nl.service.app.secure") + request.getMethodName();
        } else {
            feed = ConfigurationManager.ConfigurationAccess.getUrl("nl.service.app") + request.getMethodName();
        }

        // GET requests carry their parameters in the query string
        if (!request.isUsePost()) {
            feed = appendParams(feed, request.getRequestParams());
        }

        return feed;
    }


    public static String appendParams(String feed, Map<String, String> params) {
        if (feed != null && params != null && params.size() != 0) {
            StringBuilder sbUrl = new StringBuilder(feed);
            if (!feed.contains("?")) {
                sbUrl.append("?");
            } else {
                sbUrl.append("&");
            }
            boolean first = true;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (!first) sbUrl.append("&");
                first = false;
                sbUrl.append(entry.getKey()).append("=").append(encodeUTF8(entry.getValue()));
            }
            feed = sbUrl.toString();
        }
        return feed;
    }

    private static String encodeUTF8(String str) {
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // The fallback encodes with the platform default charset.
            return URLEncoder.encode(str);
        }
    }

    /**
     * java.util.Observable ignores a watcher that is already registered, and a watcher stays
     * registered until deleteAppGeoObserver is called with it.
     */
    public static void addAppGeoObserver(AppGeoWatcher watcher) {
        AppGeoHelper.getInstance().addObserver(watcher);
    }

    public static void deleteAppGeoObserver(AppGeoWatcher watcher) {
        AppGeoHelper.getInstance().deleteObserver(watcher);
    }

    private static class AppGeoObservable extends Observable {
        public void notifyAppGeo(NLSFailedgeoInfo info) {
            // Observable notifies only when the changed flag is set, and it clears the flag
            // afterwards, so it must be set on each broadcast.
            this.setChanged();
            super.notifyObservers(info);
        }
    }

    public abstract static class AppGeoWatcher implements Observer {

        @Override
        public void update(Observable observable, Object o) {
            NLSFailedgeoInfo info = null;
            if (o != null) {
                // A missing argument stays null, so onAppBlackout must accept null info.
                info = (NLSFailedgeoInfo) o;
            }
            onAppBlackout(info);
        }

        public abstract void onAppBlackout(NLSFailedgeoInfo info);
    }

    /**
     * Holds the one observable shared by all NLServiceRequest instances. The holder class creates
     * it on the first call to getInstance.
     */
    private static class AppGeoHelper {

        private AppGeoObservable mAppGeo = new AppGeoObservable();

        public static AppGeoHelper getInstance() {
            return SingletonHolder.instance;
        }

        public void addObserver(AppGeoWatcher o) {
            this.mAppGeo.addObserver(o);
        }

        public void deleteObserver(AppGeoWatcher o) {
            this.mAppGeo.deleteObserver(o);
        }

        public void notifyAppGeo(NLSFailedgeoInfo info) {
            this.mAppGeo.notifyAppGeo(info);
        }

        private static class SingletonHolder {
            public static final AppGeoHelper instance = new AppGeoHelper();
        }
    }
}
