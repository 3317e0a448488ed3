// Stand-in for the Urban Airship SDK's ActionArguments (com.urbanairship.actions), part of an
// outside push service's SDK that is not served here: the situation an action runs in (0 run by
// the app, 2 a push opened) and its value.
package com.urbanairship.actions;

public class ActionArguments {

    private final int situation;
    private final ActionValue value;

    ActionArguments(int situation, ActionValue value) {
        this.situation = situation;
        this.value = value;
    }

    public int getSituation() {
        return situation;
    }

    public ActionValue getValue() {
        return value;
    }
}
