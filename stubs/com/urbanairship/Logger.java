// Stand-in for the Urban Airship SDK's Logger (com.urbanairship), part of the push service's SDK,
// which is not served here. Writes to the platform log under the SDK's tag.
package com.urbanairship;

import android.util.Log;

public class Logger {

    private static final String TAG = "UALib";

    public static void info(String message) {
        Log.i(TAG, message);
    }
}
