// Stand-in for the Urban Airship SDK's PushManager (com.urbanairship.push), part of an outside push
// service's SDK that is not served here. It keeps the channel id (made once per installation), the
// tags and the push/sound/vibrate/user-notification switches in the app's preferences.
//
// Test code only: deliverPush(bundle) stands in for a push arriving from the push service. When
// push is enabled, the notification factory builds the notification, which is posted when user
// notifications are enabled; then the app's AirshipReceiver gets the push (broadcast
// ACTION_PUSH_RECEIVED). Opening or dismissing the posted notification (its content or delete
// intent) reaches the receiver as ACTION_NOTIFICATION_OPENED / ACTION_NOTIFICATION_DISMISSED. The
// receiver is declared in the app's manifest for these three actions.
package com.urbanairship.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import com.urbanairship.push.notifications.NotificationFactory;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PushManager {

    public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.OPENED";
    public static final String ACTION_NOTIFICATION_DISMISSED = "com.urbanairship.push.DISMISSED";
    public static final String EXTRA_PUSH_MESSAGE_BUNDLE = "com.urbanairship.push.EXTRA_PUSH_MESSAGE_BUNDLE";
    public static final String EXTRA_NOTIFICATION_ID = "com.urbanairship.push.NOTIFICATION_ID";
    public static final String EXTRA_NOTIFICATION_CONTENT_INTENT = "com.urbanairship.push.CONTENT_INTENT";
    public static final String NOTIFICATION_CHANNEL = "com.urbanairship.default";

    private static final String PREFS = "com.urbanairship.push";
    private static final String KEY_CHANNEL_ID = "channel_id";
    private static final String KEY_TAGS = "tags";
    private static final String KEY_PUSH = "push_enabled";
    private static final String KEY_SOUND = "sound_enabled";
    private static final String KEY_VIBRATE = "vibrate_enabled";
    private static final String KEY_USER_NOTIFICATIONS = "user_notifications_enabled";

    private final Context context;
    private final SharedPreferences prefs;
    private NotificationFactory notificationFactory;
    private int lastNotificationId;

    public PushManager(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getString(KEY_CHANNEL_ID, null) == null) {
            prefs.edit().putString(KEY_CHANNEL_ID, UUID.randomUUID().toString()).apply();
        }
    }

    public void setNotificationFactory(NotificationFactory factory) {
        this.notificationFactory = factory;
    }

    public String getChannelId() {
        return prefs.getString(KEY_CHANNEL_ID, null);
    }

    public void setTags(Set<String> tags) {
        prefs.edit().putStringSet(KEY_TAGS, new HashSet<>(tags)).apply();
    }

    public Set<String> getTags() {
        return new HashSet<>(prefs.getStringSet(KEY_TAGS, new HashSet<String>()));
    }

    public boolean isPushEnabled() {
        return prefs.getBoolean(KEY_PUSH, true);
    }

    public void setPushEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_PUSH, enabled).apply();
    }

    public void setSoundEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_SOUND, enabled).apply();
    }

    public void setVibrateEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_VIBRATE, enabled).apply();
    }

    public void setUserNotificationsEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_USER_NOTIFICATIONS, enabled).apply();
    }

    /**
     * Test code only (see the top of this file). A push that arrives while push is disabled is
     * dropped.
     */
    public void deliverPush(Bundle pushBundle) {
        if (!isPushEnabled()) {
            return;
        }
        PushMessage message = new PushMessage(pushBundle);
        int notificationId = ++lastNotificationId;
        Notification notification = null;
        if (notificationFactory != null && prefs.getBoolean(KEY_USER_NOTIFICATIONS, false)) {
            notification = notificationFactory.createNotification(message, notificationId);
        }
        Intent received = receiverIntent(ACTION_PUSH_RECEIVED, pushBundle);
        if (notification != null) {
            received.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
            Intent opened = receiverIntent(ACTION_NOTIFICATION_OPENED, pushBundle)
                    .putExtra(EXTRA_NOTIFICATION_ID, notificationId)
                    .putExtra(EXTRA_NOTIFICATION_CONTENT_INTENT, notification.contentIntent);
            notification.contentIntent = PendingIntent.getBroadcast(context, notificationId, opened,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Intent dismissed = receiverIntent(ACTION_NOTIFICATION_DISMISSED, pushBundle)
                    .putExtra(EXTRA_NOTIFICATION_ID, notificationId);
            notification.deleteIntent = PendingIntent.getBroadcast(context, notificationId, dismissed,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            if (prefs.getBoolean(KEY_SOUND, true)) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
            if (prefs.getBoolean(KEY_VIBRATE, true)) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= 26) {
                manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL, "Notifications",
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
            manager.notify(notificationId, notification);
        }
        context.sendBroadcast(received);
    }

    private Intent receiverIntent(String action, Bundle pushBundle) {
        return new Intent(action)
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_PUSH_MESSAGE_BUNDLE, pushBundle);
    }
}
