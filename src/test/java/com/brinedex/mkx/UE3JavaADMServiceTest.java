/*
 * Drives UE3JavaADMService as the system would: it broadcasts an ADM intent, then runs the service
 * that the manifest's receiver started. A message becomes a notification only when another
 * package's activity is on top. A registration id or error reaches the engine through
 * NativeCallback_RemoteNotificationsRegistrationDone.
 */
package com.brinedex.mkx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class UE3JavaADMServiceTest extends GameTestCase {
    /** Delivers an ADM intent as the host does: the manifest's receiver, then the service it starts. */
    UE3JavaADMService deliver(Intent intent) {
        app.sendBroadcast(intent);
        // Idling the main looper lets the receiver run and start its service before the started
        // services are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> started = shadowOf(app).getAllStartedServices();
        // The last started service is the one this broadcast caused; earlier entries, such as
        // ModMenuService from app start, are skipped.
        Intent handler = started.get(started.size() - 1);
        assertEquals(UE3JavaADMService.class.getName(), handler.getComponent().getClassName());
        // Robolectric only records started services, so the service is built and given the intent
        // by hand.
        return Robolectric.buildService(UE3JavaADMService.class, handler).create().startCommand(0, 1).get();
    }

    void topActivityPackage(String packageName) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, packageName + ".MainActivity");
        // The tests use this to put either the game or another app in front.
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(List.of(task));
    }

    List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    Intent message() {
        return new Intent("com.amazon.device.messaging.intent.RECEIVE").putExtra("Title", "Tournament").putExtra("Message", "A new tower is open");
    }

    @Test
    public void messageShowsNotificationWhenAnotherAppIsInFront() throws Exception {
        topActivityPackage("com.other.app");
        deliver(message());

        waitFor(() -> !notifications().isEmpty());
        Notification notification = notifications().get(0);
        assertEquals("Tournament", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A new tower is open", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void messageWhileGameIsInFrontShowsNothing() throws Exception {
        topActivityPackage(app.getPackageName());
        UE3JavaADMService service = deliver(message());

        // Nothing gets posted, so the test waits for the service to stop itself before checking
        // that no notification exists.
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void registrationReachesEngine() throws Exception {
        deliver(new Intent("com.amazon.device.messaging.intent.REGISTRATION").putExtra("registration_id", "amzn1.adm-registration.v3.abc"));

        assertArrayEquals(new Object[] {true, "amzn1.adm-registration.v3.abc"}, engineCall("NativeCallback_RemoteNotificationsRegistrationDone"));
    }

    @Test
    public void registrationErrorReachesEngine() throws Exception {
        deliver(new Intent("com.amazon.device.messaging.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));

        // On an error the engine gets false and an empty id.
        assertArrayEquals(new Object[] {false, ""}, engineCall("NativeCallback_RemoteNotificationsRegistrationDone"));
    }
}
