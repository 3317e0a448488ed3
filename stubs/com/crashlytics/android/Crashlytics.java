// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics), the crash-reporting kit started
// through Fabric.with. Crash reports go to an outside service that is not reachable here, so once
// started it only notes that crash reporting is local.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    @Override
    protected void onStart(Context context) {
        Log.i("Crashlytics", "started for " + context.getPackageName() + "; crashes stay in the local log");
    }
}
