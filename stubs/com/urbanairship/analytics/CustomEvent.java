// Stand-in for the Urban Airship SDK's CustomEvent (com.urbanairship.analytics), part of an outside
// push service's SDK that is not served here: a named event for Analytics.addEvent.
package com.urbanairship.analytics;

public class CustomEvent {

    final String eventName;

    private CustomEvent(String eventName) {
        this.eventName = eventName;
    }

    public static class Builder {

        private final String eventName;

        public Builder(String eventName) {
            this.eventName = eventName;
        }

        public CustomEvent create() {
            return new CustomEvent(eventName);
        }
    }
}
