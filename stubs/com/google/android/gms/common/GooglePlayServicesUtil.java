// Stand-in for com.google.android.gms.common.GooglePlayServicesUtil of Google Play services. The
// stand-in Cast stack (stubs/com/google/android/gms/cast) plays the part of the services, so the
// check answers from whether that stack can run: it needs a context whose package is known.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        if (context == null || context.getPackageName() == null) {
            return ConnectionResult.SERVICE_INVALID;
        }
        return ConnectionResult.SUCCESS;
    }

    /**
     * A dialog telling of the error; the caller sets the message and buttons.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage("error " + errorCode)
                .create();
    }
}
