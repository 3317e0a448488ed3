// Stand-in for Fabric's Kit (io.fabric.sdk.android), the base of the kits handed to Fabric.with.
// Fabric is an outside SDK that is not served here.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {

    /**
     * Called once by Fabric.with with the application context.
     */
    protected void onStart(Context context) {
    }
}
