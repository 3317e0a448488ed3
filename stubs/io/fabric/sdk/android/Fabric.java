// Stand-in for Fabric (io.fabric.sdk.android.Fabric), the outside SDK that starts kits such as
// Crashlytics. It keeps one instance and starts each kind of kit once, as the SDK does.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class Fabric {

    private static Fabric singleton;

    private final Map<Class<? extends Kit>, Kit> kits = new LinkedHashMap<>();

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
        }
        for (Kit kit : kits) {
            if (!singleton.kits.containsKey(kit.getClass())) {
                singleton.kits.put(kit.getClass(), kit);
                kit.onStart(context.getApplicationContext());
            }
        }
        return singleton;
    }
}
