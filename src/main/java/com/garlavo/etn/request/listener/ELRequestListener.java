/*
 * Turns the Volley error callback into onError with a message from ELRequestErrorUtil. When the
 * error is a GeoBlackoutException, it shows the geo-block dialog first. Subclasses supply onError
 * and the success callback.
 */
package com.garlavo.etn.request.listener;

import com.android.volley.VolleyError;
import com.garlavo.app.core.misc.GeoBlackoutException;
import com.garlavo.app.core.misc.ResponseCallback2;
import com.garlavo.etn.application.manager.AlertDialogManager;
import com.garlavo.etn.request.ELRequestErrorUtil;

public abstract class ELRequestListener<T> implements ResponseCallback2<T>, ELRequestErrorListener {

    @Override
    public void onErrorResponse(VolleyError error) {
        // Show alert dialog for blackout.
        if (error instanceof GeoBlackoutException) {
            AlertDialogManager.NLAlertDialog.showGeoBlockDialog();
        }
        // Blackout errors reach this line as well, so callers still get onError after the dialog
        // is shown.
        onError(error, ELRequestErrorUtil.getErrorMsg(error));
    }
}
