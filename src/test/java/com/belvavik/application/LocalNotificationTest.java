/*
 * Checks local notifications scheduled through the activity's AlarmManager. Creating one returns
 * its number, asks for the notification permission when it is not granted, and sets an alarm. When
 * the alarm fires while the activity is resumed, the engine gets the number and user data straight
 * away. While paused, a tray notification is posted instead, and its tap intent carries both
 * values to a new activity, or through onNewIntent to the running one, which also removes the
 * notification. Cancelling by number, or all at once, removes the alarms.
 */
package com.belvavik.application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import engine.standin.EngineHost;
import engine.standin.EngineJournal;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    private ActivityController<EngineJNIActivity> controller;

    private EngineJNIActivity start() throws Exception {
        // Starts the activity with its engine through EngineHost.
        controller = EngineHost.launch();
        return controller.get();
    }

    /** The alarm goes off: the receiver gets the broadcast on the main looper. */
    private static void fireAlarm(EngineJNIActivity activity) {
        ShadowAlarmManager alarms = shadowOf(activity.getAlarmManager());
        // Fires the earliest alarm, then idles the main looper so the receiver handles it.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void notificationReachesEngineWhileResumed() throws Exception {
        EngineJNIActivity activity = start();

        // The call returns the number passed as its second argument.
        assertEquals(7, activity.createLocalNotification("Come back", 7, "play", "gift"));
        // The permission is requested because the test has not granted it.
        assertEquals("[android.permission.POST_NOTIFICATIONS]", Arrays.toString(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        fireAlarm(activity);

        // Delivery to the engine is asynchronous, so the test waits up to five seconds for it.
        EngineJournal.Call call = EngineJournal.await("EngineJNILib.onNotificationReceived", 5000);
        // The engine gets the number and the last argument as user data.
        assertArrayEquals(new Object[]{7, "gift"}, call.args);
    }

    @Test
    public void notificationWhilePausedGoesToTrayAndItsTapReachesEngine() throws Exception {
        EngineJNIActivity activity = start();
        controller.pause();

        activity.createLocalNotification("Come back", 5, "play", "gift");
        fireAlarm(activity);

        NotificationManager manager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The tray notification is posted under the same number, 5.
        Notification notification = shadowOf(manager).getNotification(5);
        assertEquals("Come back", shadowOf(notification).getContentText());
        // Nothing reaches the engine while the activity is paused.
        assertEquals(0, EngineJournal.count("EngineJNILib.onNotificationReceived"));

        // The intent behind a tap on the notification.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        EngineJNIActivity launched = Robolectric.buildActivity(EngineJNIActivity.class, tap).get();
        // An activity built from that intent exposes its number and user data.
        assertEquals(5, launched.getLaunchedFromNotificationType());
        assertEquals("gift", launched.getLaunchedFromNotificationUserData());

        activity.onNewIntent(tap);
        EngineJournal.Call call = EngineJournal.await("EngineJNILib.onNotificationReceived", 5000);
        assertArrayEquals(new Object[]{5, "gift"}, call.args);
        // Delivering the tap also removes the notification from the tray.
        assertNull(shadowOf(manager).getNotification(5));
    }

    @Test
    public void cancelledNotificationsAreNotDelivered() throws Exception {
        EngineJNIActivity activity = start();
        ShadowAlarmManager alarms = shadowOf(activity.getAlarmManager());
        // With the permission granted beforehand, no request is made, as the next assert checks.
        shadowOf(activity.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        activity.createLocalNotification("One", 1, "play", "a");
        assertNull(shadowOf(activity).getLastRequestedPermission());
        activity.createLocalNotification("Two", 2, "play", "b");

        activity.cancelLocalNotification(1);
        // Cancelling number 1 leaves only the alarm for number 2.
        assertEquals(1, alarms.getScheduledAlarms().size());
        activity.cancelAllLocalNotifications();
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
