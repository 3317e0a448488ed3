// Stand-in for the Urban Airship SDK's ActionRunRequest (com.urbanairship.actions), part of an
// outside push service's SDK that is not served here: runs a registered action, by name, with a
// situation and a value, on the calling thread.
package com.urbanairship.actions;

import com.urbanairship.UAirship;

public class ActionRunRequest {

    private final String actionName;
    private int situation;
    private String value;

    private ActionRunRequest(String actionName) {
        this.actionName = actionName;
    }

    public static ActionRunRequest createRequest(String actionName) {
        return new ActionRunRequest(actionName);
    }

    public ActionRunRequest setSituation(int situation) {
        this.situation = situation;
        return this;
    }

    public ActionRunRequest setValue(String value) {
        this.value = value;
        return this;
    }

    public void run() {
        ActionRegistry.Entry entry = UAirship.shared().getActionRegistry().getEntry(actionName);
        if (entry != null) {
            entry.run(new ActionArguments(situation, new ActionValue(value)));
        }
    }
}
