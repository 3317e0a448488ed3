/*
 * Callback contract for a failed request, given the error and its message.
 */
package com.garlavo.etn.request.listener;

import com.android.volley.VolleyError;

public interface UVRequestErrorListener {

    public void onError(VolleyError error, String errorMessage);

}
