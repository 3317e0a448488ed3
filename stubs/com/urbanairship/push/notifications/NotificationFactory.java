// Stand-in for the Urban Airship SDK's NotificationFactory (com.urbanairship.push.notifications),
// part of an outside push service's SDK that is not served here. It builds the notification shown
// for a push: the app's name as title, the alert as text, with the colour and icons set on it. A
// push without an alert shows no notification.
package com.urbanairship.push.notifications;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushMessage;

public class NotificationFactory {

    private final Context context;
    private int color;
    private int smallIconId;
    private int largeIcon;

    public NotificationFactory(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setSmallIconId(int smallIconId) {
        this.smallIconId = smallIconId;
    }

    public void setLargeIcon(int largeIcon) {
        this.largeIcon = largeIcon;
    }

    public Notification createNotification(PushMessage message, int notificationId) {
        if (TextUtils.isEmpty(message.getAlert())) {
            return null;
        }
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, PushManager.NOTIFICATION_CHANNEL)
                : new Notification.Builder(context);
        builder.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(message.getAlert())
                .setSmallIcon(smallIconId)
                .setAutoCancel(true);
        if (Build.VERSION.SDK_INT >= 21) {
            builder.setColor(color);
        }
        if (largeIcon != 0) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), largeIcon);
            if (bitmap != null) {
                builder.setLargeIcon(bitmap);
            }
        }
        return builder.build();
    }
}
