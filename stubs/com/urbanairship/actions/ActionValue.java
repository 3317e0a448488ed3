// Stand-in for the Urban Airship SDK's ActionValue (com.urbanairship.actions), part of an outside
// push service's SDK that is not served here: the value an action runs with.
package com.urbanairship.actions;

public class ActionValue {

    private final String value;

    ActionValue(String value) {
        this.value = value;
    }

    public String getString() {
        return value;
    }
}
