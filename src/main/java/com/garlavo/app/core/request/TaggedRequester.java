/*
 * Queues Volley requests on the shared NetworkClient queue under a per-instance tag made of the
 * class name and hash code, and cancelAll cancels by that tag.
 */
package com.garlavo.app.core.request;

import com.android.volley.Request;
import com.garlavo.common.net.NetworkClient;

public class TaggedRequester {

    protected final String tag = getClass().getName() + "@" + Integer.toHexString(hashCode());

    public Request<?> addRequest(Request<?> request) {
        request.setTag(tag);
        return NetworkClient.getRequestQueue().add(request);
    }

    public void cancelAll() {
        NetworkClient.getRequestQueue().cancelAll(tag);
    }
}
