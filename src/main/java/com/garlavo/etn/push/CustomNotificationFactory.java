/*
 * Builds the system notification for an Airship push with a grey accent color, the app's small
 * notification icon and the launcher icon as large icon. When the push bundle carries a non-empty
 * "deeplink", the notification's tap intent is replaced by an activity PendingIntent for that URI.
 */
package com.garlavo.etn.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.garlavo.etn.R;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushMessage;
import com.urbanairship.push.notifications.NotificationFactory;

public class CustomNotificationFactory extends NotificationFactory {
    public CustomNotificationFactory(Context context) {
        super(context);
    }

    @Override
    public Notification createNotification(PushMessage message, int notificationId) {
        Notification notification = null;
        // A null message, or one without a push bundle, makes this return null and builds nothing.
        if (null != message && null != message.getPushBundle()) {
            // These setters run before the super call so the notification it builds uses them.
            setColor(0xff888888);
            setSmallIconId(R.drawable.ic_notification);
            setLargeIcon(R.mipmap.ic_launcher);

            notification = super.createNotification(message, notificationId);
            String deepLink = message.getPushBundle().getString("deeplink");
            if (!TextUtils.isEmpty(deepLink)) {
                UAirship.shared();
                Context appContext = UAirship.getApplicationContext();
                // The intent names no component, so the system resolves the target activity from
                // the URI alone. CLEAR_TOP is set, but NEW_TASK is not.
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setData(Uri.parse(deepLink));

                Log.d("AirshipManager", "PendingIntent deeplink=" + deepLink);
                // With request code 0 and FLAG_CANCEL_CURRENT, an existing PendingIntent matching
                // an equal intent is cancelled before this one is created.
                PendingIntent contentIntent = PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                notification.contentIntent = contentIntent;
            }

        }
        return notification;
    }
}
