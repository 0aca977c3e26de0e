// Stand-in for the device that hosts the game: starts UE3JavaApp under Robolectric, as Android
// starts the launcher activity, starts the service it asks for, runs the main thread for a few
// seconds and prints the app's log lines. Run it with the README's start command.
package com.brinedex.engine;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.brinedex.mkx.UE3JavaApp;
import com.lanrovo.ModMenuService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() {
        ShadowLog.stream = System.out;
        UE3JavaApp app = Robolectric.buildActivity(UE3JavaApp.class).setup().get();
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(ModMenuService.class, service).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }
}
