// Stand-in for com.google.android.gms.cast.CastDevice of Google Play services: a Cast device found
// on the network (here the one SimulatedReceiver).
package com.google.android.gms.cast;

public final class CastDevice {
    private final String deviceId;
    private final String friendlyName;

    public CastDevice(String deviceId, String friendlyName) {
        this.deviceId = deviceId;
        this.friendlyName = friendlyName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CastDevice && deviceId.equals(((CastDevice) o).deviceId);
    }

    @Override
    public int hashCode() {
        return deviceId.hashCode();
    }

    @Override
    public String toString() {
        return "CastDevice{" + friendlyName + " (" + deviceId + ")}";
    }
}
