// Stand-in for com.google.android.gms.common.api.GoogleApiClient of Google Play services: the
// connection of this app to one Cast device (see stubs/com/google/android/gms/cast).
package com.google.android.gms.common.api;

import com.google.android.gms.cast.CastDevice;

public class GoogleApiClient {
    private final CastDevice device;
    private boolean connected;

    public GoogleApiClient(CastDevice device) {
        this.device = device;
    }

    public CastDevice getDevice() {
        return device;
    }

    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }
}
