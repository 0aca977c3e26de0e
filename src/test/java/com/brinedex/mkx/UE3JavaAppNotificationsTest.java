/*
 * Checks UE3JavaAppNotifications. ScheduleNotification sets an RTC_WAKEUP alarm whose
 * PendingIntent broadcasts the NOTIFY action back to the receiver. The receiver then posts an
 * auto-cancelling notification on MKX_CHANNEL that reopens UE3JavaApp with the title and keys. Any
 * other action posts nothing, and CancelAllNotifications removes the alarm.
 */
package com.brinedex.mkx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.wb.goog.mkx.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.List;

public class UE3JavaAppNotificationsTest extends GameTestCase {
    ScheduledAlarm nextAlarm() {
        return shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
    }

    List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void scheduledNotificationIsPostedWhenItsAlarmGoesOff() throws Exception {
        long now = System.currentTimeMillis();
        // The last argument is a delay in seconds: 3600 gives a trigger near now + 3,600,000 ms.
        UE3JavaAppNotifications.ScheduleNotification(app, 0, "Daily reward", "Come back for your koins", new String[] {"reward", "koins"}, 3600);

        ScheduledAlarm alarm = nextAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The 5 s tolerance covers the time between reading now and scheduling.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - (now + 3600 * 1000L)) < 5000);
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("com.brinedex.mkx.NOTIFY", broadcast.getAction());
        assertEquals(UE3JavaAppNotifications.class.getName(), broadcast.getComponent().getClassName());

        // Sending the PendingIntent by hand and idling the looper delivers the broadcast as the
        // alarm going off would.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        Notification notification = notifications().get(0);
        assertEquals("Daily reward", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back for your koins", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.smallicon, notification.getSmallIcon().getResId());
        assertEquals("MKX_CHANNEL", notification.getChannelId());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Intent launch = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(UE3JavaApp.class.getName(), launch.getComponent().getClassName());
        // The launch intent carries the notification's data as a bundle under NotificationLaunch,
        // which is how the opened activity can tell which notification was tapped.
        Bundle info = launch.getBundleExtra("NotificationLaunch");
        assertEquals("Daily reward", info.getString("Title"));
        assertArrayEquals(new String[] {"reward", "koins"}, info.getStringArray("KeysAndParams"));
    }

    @Test
    public void otherActionPostsNothing() {
        // The receiver is called directly with an action it does not handle.
        new UE3JavaAppNotifications().onReceive(app, new Intent("com.brinedex.mkx.OTHER"));

        assertTrue(notifications().isEmpty());
    }

    @Test
    public void cancelRemovesTheAlarm() {
        UE3JavaAppNotifications.ScheduleNotification(app, 0, "Title", "Message", new String[0], 60);
        UE3JavaAppNotifications.CancelAllNotifications();

        assertNull(nextAlarm());
    }
}
