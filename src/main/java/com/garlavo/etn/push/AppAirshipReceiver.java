/*
 * Receives Urban Airship push callbacks and logs channel registration failures, received pushes,
 * posted notifications and opens under the "AirshipManager" tag. When the body of a notification
 * is opened, the alert text is shown as a long toast through the application held by
 * AirshipManager. If the push bundle also holds a non-empty "deeplink" extra, DeeplinkActivity is
 * started with that URI, and the returned flag reports whether this code launched anything. Opens
 * through an action button and dismissals fall through to the library's own handling after
 * logging.
 */
package com.garlavo.etn.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.garlavo.etn.application.manager.AirshipManager;
import com.garlavo.etn.ui.activity.DeeplinkActivity;
import com.urbanairship.AirshipReceiver;
import com.urbanairship.push.PushMessage;

public class AppAirshipReceiver extends AirshipReceiver {
    @Override
    protected void onChannelRegistrationFailed(Context context) {
        super.onChannelRegistrationFailed(context);
        Log.i("AirshipManager", "Channel registration failed");
    }

    @Override
    protected void onPushReceived(Context context, PushMessage message, boolean notificationPosted) {
        super.onPushReceived(context, message, notificationPosted);

        Log.i("AirshipManager", "Channel onPushReceived: " + message.getAlert());
    }

    @Override
    protected void onNotificationPosted(Context context, NotificationInfo notificationInfo) {
        super.onNotificationPosted(context, notificationInfo);

        Log.i("AirshipManager", "Channel onNotificationPosted: " + notificationInfo.getMessage());
    }

    @Override
    protected boolean onNotificationOpened(Context context, NotificationInfo notificationInfo) {
        Log.i("AirshipManager", "Channel onNotificationOpened: " + notificationInfo.getMessage().getAlert());

        String alertMsg = notificationInfo.getMessage().getAlert();
        showAlertToast(alertMsg);
        boolean isHandleIntent = false;
        Bundle bundle = notificationInfo.getMessage().getPushBundle();
        String deepLink = bundle.getString("deeplink");
        if (!TextUtils.isEmpty(deepLink)) {
            Intent act = new Intent(context, DeeplinkActivity.class);
            // NEW_TASK lets a context that is not an activity, such as the receiver's, start an
            // activity. CLEAR_TOP removes any activities above an existing DeeplinkActivity in
            // that task.
            act.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            act.setData(Uri.parse(deepLink));
            context.startActivity(act);

            isHandleIntent = true;
        }

        return isHandleIntent;
    }

    @Override
    protected boolean onNotificationOpened(Context context, NotificationInfo notificationInfo, ActionButtonInfo actionButtonInfo) {
        Log.i("AirshipManager", "Channel onNotificationOpened2: " + notificationInfo.getMessage().getAlert());
        return super.onNotificationOpened(context, notificationInfo, actionButtonInfo);
    }

    @Override
    protected void onNotificationDismissed(Context context, NotificationInfo notificationInfo) {
        super.onNotificationDismissed(context, notificationInfo);
    }

    /**
     * Uses the application from AirshipManager rather than a caller's context; a null or empty
     * alert shows no toast.
     */
    private void showAlertToast(String alertMsg) {
        if (!TextUtils.isEmpty(alertMsg)) {
            Toast.makeText(AirshipManager.getDefault().getApplication(), alertMsg, Toast.LENGTH_LONG).show();
        }
    }
}
