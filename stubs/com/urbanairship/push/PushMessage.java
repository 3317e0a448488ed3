// Stand-in for the Urban Airship SDK's PushMessage (com.urbanairship.push), part of an outside push
// service's SDK that is not served here: one push as a bundle of extras; the alert text is under
// "com.urbanairship.push.ALERT" and the actions to run on open, as a JSON object of action name to
// value, under "com.urbanairship.actions".
package com.urbanairship.push;

import android.os.Bundle;

public class PushMessage {

    public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";
    public static final String EXTRA_ACTIONS = "com.urbanairship.actions";

    private final Bundle pushBundle;

    public PushMessage(Bundle pushBundle) {
        this.pushBundle = pushBundle;
    }

    public String getAlert() {
        return pushBundle.getString(EXTRA_ALERT);
    }

    public Bundle getPushBundle() {
        return pushBundle;
    }

    @Override
    public String toString() {
        return "PushMessage: " + getAlert();
    }
}
