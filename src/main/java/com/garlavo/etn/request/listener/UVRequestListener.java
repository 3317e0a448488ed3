/*
 * Turns the Volley error callback into onError with a message from AppRequestErrorUtil. Unlike
 * ELRequestListener, it shows no dialog.
 */
package com.garlavo.etn.request.listener;

import com.android.volley.VolleyError;
import com.garlavo.app.core.misc.ResponseCallback2;
import com.garlavo.etn.request.AppRequestErrorUtil;

public abstract class UVRequestListener<T> implements ResponseCallback2<T>, UVRequestErrorListener {

    @Override
    public void onErrorResponse(VolleyError error) {
        onError(error, AppRequestErrorUtil.getErrorMsg(error));
    }
}
