/*
 * Base for parsing requests whose headers come from one static map shared by every instance of
 * every subclass. The static setters add to or clear that map under the class lock, and getHeaders
 * reads it under the same lock. A header set once therefore applies to all later requests until
 * cleanRequestHeader empties the map.
 */
package com.garlavo.etn.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.garlavo.common.net.okhttp.ParsingRequest;

import java.util.HashMap;
import java.util.Map;

public abstract class AppObjectRequest<T> extends ParsingRequest<T> {

    /**
     * Shared by all subclass instances. It is guarded by the AppObjectRequest class monitor, which
     * the static synchronized methods and the block in getHeaders both hold.
     */
    private static Map<String, String> mHeadsMap = new HashMap<>();

    public AppObjectRequest(String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    public AppObjectRequest(int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A non-empty map replaces the parent headers entirely, with no merge, and a copy of the
        // shared map is returned.
        synchronized (AppObjectRequest.class) {
            if (mHeadsMap.size() > 0) {
                return new HashMap<>(mHeadsMap);
            }
        }
        return super.getHeaders();
    }

    /**
     * Adds or replaces one header; a second call with the same name overwrites the earlier value.
     */
    public static synchronized void settHeader(String name, String value) {
        mHeadsMap.put(name, value);
    }

    /**
     * Merges the given map, so a name already present takes the new value and other entries stay.
     */
    public static synchronized void setHeader(Map<String, String> headersMap) {
        mHeadsMap.putAll(headersMap);

    }

    public static synchronized void cleanRequestHeader() {
        if (mHeadsMap != null) {
            mHeadsMap.clear();
        }
    }
}
