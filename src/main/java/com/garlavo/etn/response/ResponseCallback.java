/*
 * Generic callback for a typed response, a Volley error, or a no-connection case that carries a
 * message.
 */
package com.garlavo.etn.response;

import com.android.volley.VolleyError;

public interface ResponseCallback<T> {

    public void onError(VolleyError error);

    public void onResponse(T response);

    public void onNoConnectionError(String message);
}
