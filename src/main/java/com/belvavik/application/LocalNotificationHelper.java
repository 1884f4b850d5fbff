/*
 * Schedules engine notifications as alarms and posts them to the tray. createNotification builds a
 * broadcast for LocalNotificationReceiver carrying type, user data and body, and wraps it in a
 * PendingIntent keyed by the id. It sets an alarm for the current time and remembers the
 * PendingIntent, so cancel and cancelAll can withdraw both the alarm and any tray entry with that
 * id. showNotification and handleLaunchIntent are static so they work without an instance;
 * handleLaunchIntent reaches the activity through a weak reference that the last constructed
 * helper sets.
 */
package com.belvavik.application;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Local notifications of the engine. A created notification goes through the activity's
 * AlarmManager to LocalNotificationReceiver, which hands its extras to
 * EngineJNIActivity.deliverNotification. The notification's id is also its notificationType, so
 * the tray notification posted for it carries the same id.
 */
public class LocalNotificationHelper {
    private static final String CHANNEL_ID = "local_notifications";
    static final String EXTRA_TYPE = "notificationType";
    static final String EXTRA_USER_DATA = "notificationUserData";
    static final String EXTRA_BODY = "notificationBody";

    // Built in the activity's field initialiser, so the constructor only keeps the reference; the
    // context is used once the activity is created.
    private static WeakReference<EngineJNIActivity> owner;
    private final EngineJNIActivity activity;
    /**
     * Tracks only alarms set through this instance; entries leave only through cancel or
     * cancelAll, not when an alarm fires.
     */
    private final HashMap<Integer, PendingIntent> scheduled = new HashMap<>();

    public LocalNotificationHelper(EngineJNIActivity activity) {
        this.activity = activity;
        owner = new WeakReference<>(activity);
    }

    public int createNotification(String body, int id, String action, String data) {
        Intent intent = new Intent(activity, LocalNotificationReceiver.class);
        intent.setAction(action);
        intent.putExtra(EXTRA_TYPE, id);
        intent.putExtra(EXTRA_USER_DATA, data);
        intent.putExtra(EXTRA_BODY, body);
        // The id is the request code, so a second call with the same id and action reuses the same
        // PendingIntent and FLAG_UPDATE_CURRENT replaces its extras.
        PendingIntent pending = PendingIntent.getBroadcast(activity, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The trigger time is now, so the alarm fires as soon as the system delivers it; set lets
        // the system defer delivery.
        activity.getAlarmManager().set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), pending);
        scheduled.put(id, pending);
        // The id comes back unchanged as the handle that callers later pass to cancel.
        return id;
    }

    public void cancel(int id) {
        PendingIntent pending = scheduled.remove(id);
        if (pending != null) {
            activity.getAlarmManager().cancel(pending);
        }
        // Removing the tray entry by this id works because showNotification posts with the type,
        // which is the same number.
        notificationManager(activity).cancel(id);
    }

    public void cancelAll() {
        for (PendingIntent pending : scheduled.values()) {
            activity.getAlarmManager().cancel(pending);
        }
        scheduled.clear();
        notificationManager(activity).cancelAll();
    }

    /**
     * Posts the notification to the tray; tapping it opens EngineJNIActivity with the bundle's
     * extras.
     */
    public static void showNotification(Context context, Bundle bundle, int type) {
        NotificationManager manager = notificationManager(context);
        // Channels exist only from SDK 26, and creating the same channel id again on every post is
        // allowed.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(context, EngineJNIActivity.class);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // type is also the request code, so each type gets its own content PendingIntent, and a
        // repeat of the same type updates its extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, type, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.app_icon)
                .setContentText(bundle.getString(EXTRA_BODY))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // Posting again with the same type replaces the earlier tray entry rather than adding a
        // second one.
        manager.notify(type, builder.build());
    }

    /**
     * Clears the tray notification that launched the activity, if the intent came from one.
     */
    public static void handleLaunchIntent(Intent intent) {
        EngineJNIActivity activity = owner != null ? owner.get() : null;
        if (activity != null && intent != null && intent.hasExtra(EXTRA_TYPE)) {
            // The type extra doubles as the tray id, so this removes the entry the user tapped.
            notificationManager(activity).cancel(intent.getIntExtra(EXTRA_TYPE, 0));
        }
    }

    private static NotificationManager notificationManager(Context context) {
        return (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
