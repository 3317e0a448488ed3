// Stand-in for the Urban Airship SDK's AirshipReceiver (com.urbanairship), part of an outside push
// service's SDK that is not served here: the app's receiver of push events, declared in the app's
// manifest for PushManager.ACTION_PUSH_RECEIVED, ACTION_NOTIFICATION_OPENED and
// ACTION_NOTIFICATION_DISMISSED (sent by PushManager and by the notifications it posts).
// On an open, after onNotificationOpened, the push's actions run in situation 2 (push opened); then
// the notification's own content intent is sent, or, when there is none and the app did not handle
// the open, the app's launcher activity starts.
package com.urbanairship;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.urbanairship.actions.ActionRunRequest;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class AirshipReceiver extends BroadcastReceiver {

    private static final int SITUATION_PUSH_OPENED = 2;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle pushBundle = intent.getBundleExtra(PushManager.EXTRA_PUSH_MESSAGE_BUNDLE);
        if (pushBundle == null) {
            return;
        }
        PushMessage message = new PushMessage(pushBundle);
        int notificationId = intent.getIntExtra(PushManager.EXTRA_NOTIFICATION_ID, -1);
        NotificationInfo info = new NotificationInfo(message);
        String action = intent.getAction();
        if (PushManager.ACTION_PUSH_RECEIVED.equals(action)) {
            onPushReceived(context, message, notificationId != -1);
            if (notificationId != -1) {
                onNotificationPosted(context, info);
            }
        } else if (PushManager.ACTION_NOTIFICATION_OPENED.equals(action)) {
            boolean handled = onNotificationOpened(context, info);
            runActions(message);
            PendingIntent contentIntent = intent.getParcelableExtra(PushManager.EXTRA_NOTIFICATION_CONTENT_INTENT);
            if (contentIntent != null) {
                try {
                    contentIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    Log.w("UALib", "Content intent of notification " + notificationId + " was cancelled");
                }
            } else if (!handled) {
                Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                if (launch != null) {
                    launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(launch);
                }
            }
        } else if (PushManager.ACTION_NOTIFICATION_DISMISSED.equals(action)) {
            onNotificationDismissed(context, info);
        }
    }

    private void runActions(PushMessage message) {
        String actions = message.getPushBundle().getString(PushMessage.EXTRA_ACTIONS);
        if (actions == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(actions);
            Iterator<String> names = json.keys();
            while (names.hasNext()) {
                String name = names.next();
                ActionRunRequest.createRequest(name).setSituation(SITUATION_PUSH_OPENED).setValue(json.optString(name)).run();
            }
        } catch (JSONException e) {
            Log.w("UALib", "Push actions are not a JSON object: " + actions);
        }
    }

    /**
     * The channel is made on this device, so its registration never fails here.
     */
    protected void onChannelRegistrationFailed(Context context) {
    }

    protected void onPushReceived(Context context, PushMessage message, boolean notificationPosted) {
    }

    protected void onNotificationPosted(Context context, NotificationInfo notificationInfo) {
    }

    /**
     * Returns whether the app handled the open itself.
     */
    protected boolean onNotificationOpened(Context context, NotificationInfo notificationInfo) {
        return false;
    }

    /**
     * The notifications posted here have no action buttons, so this is not called.
     */
    protected boolean onNotificationOpened(Context context, NotificationInfo notificationInfo, ActionButtonInfo actionButtonInfo) {
        return false;
    }

    protected void onNotificationDismissed(Context context, NotificationInfo notificationInfo) {
    }

    public static class NotificationInfo {

        private final PushMessage message;

        NotificationInfo(PushMessage message) {
            this.message = message;
        }

        public PushMessage getMessage() {
            return message;
        }
    }

    public static class ActionButtonInfo {
    }
}
