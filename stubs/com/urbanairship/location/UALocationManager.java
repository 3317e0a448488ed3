// Stand-in for the Urban Airship SDK's location manager (com.urbanairship.location), part of an
// outside push service's SDK that is not served here. It keeps the two switches the app sets; with
// no push service to report to, no location updates are requested.
package com.urbanairship.location;

public class UALocationManager {

    private boolean locationUpdatesEnabled;
    private boolean backgroundLocationAllowed;

    public void setLocationUpdatesEnabled(boolean enabled) {
        locationUpdatesEnabled = enabled;
    }

    public void setBackgroundLocationAllowed(boolean allowed) {
        backgroundLocationAllowed = allowed;
    }
}
