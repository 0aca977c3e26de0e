package com.brinedex.mkx;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.brinedex.engine.Engine;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Starts UE3JavaApp as Android does, with the engine stand-in's record emptied. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestCase {
    protected UE3JavaApp app;

    @Before
    public void startGame() {
        Engine.calls.clear();
        UE3JavaSwrve.CachedResource = null;
        UE3JavaSwrve.CachedABTestResource = null;
        app = Robolectric.buildActivity(UE3JavaApp.class).setup().get();
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }

    /** Waits for the engine's first call of that name and gives its arguments. */
    protected static Object[] engineCall(String name) throws InterruptedException {
        waitFor(() -> !Engine.calls(name).isEmpty());
        return Engine.calls(name).get(0);
    }

    /** Configures Swrve as the engine does, on a device with an ANDROID_ID. */
    protected void configureSwrve() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        UE3JavaSwrve.Configure("api-key", 1234, "sender");
    }

    /** Gives Swrve these user resources and has the game fetch them. */
    protected void swrveResources(String json) throws Exception {
        writeFile("swrve/user_resources.json", json);
        configureSwrve();
        UE3JavaSwrve.GetUserResources();
    }

    /** Writes a file under the app's files directory. */
    protected void writeFile(String path, String text) throws Exception {
        File file = new File(app.getFilesDir(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }
}
