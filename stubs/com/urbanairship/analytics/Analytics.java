// Stand-in for the Urban Airship SDK's Analytics (com.urbanairship.analytics), part of an outside
// push service's SDK that is not served here. Events cannot be uploaded, so each one is logged.
package com.urbanairship.analytics;

import com.urbanairship.Logger;

public class Analytics {

    public void addEvent(CustomEvent event) {
        Logger.info("Analytics event: " + event.eventName);
    }
}
