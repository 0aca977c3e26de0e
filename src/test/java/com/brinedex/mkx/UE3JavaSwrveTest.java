/*
 * Tests the game's Swrve bridge, UE3JavaSwrve, under Robolectric by checking the engine callbacks
 * it makes, which the engine shadow records in Engine.calls. configureSwrve, engineCall,
 * swrveResources and writeFile come from GameTestCase. The tests reach the SDK's private listeners
 * by reflection, read the event batch the SDK writes under the app's files directory, and advance
 * the main looper's clock to step past the six-second wait for user resources.
 */
package com.brinedex.mkx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.swrve.sdk.messaging.ISwrveCustomButtonListener;
import com.swrve.sdk.messaging.ISwrveInstallButtonListener;

import com.brinedex.engine.Engine;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.List;

public class UE3JavaSwrveTest extends GameTestCase {
    /**
     * One resource with one attribute; the lookups below find it only by this exact uid and this
     * exact attribute name.
     */
    static final String RESOURCES = "[{\"uid\":\"MKXMobileGame.Store\",\"Discount\":\"20\"}]";
    /**
     * One A/B test diff in which the price attribute goes from 100 to 80; the test expects
     * getABTestValue to answer with the new value.
     */
    static final String DIFF = "[{\"uid\":\"price_test\",\"diff\":{\"price\":{\"old\":\"100\",\"new\":\"80\"}}}]";

    /**
     * Running the main looper six seconds ahead runs every task posted for that span, including
     * the resources timeout, which falls at 6000 ms.
     */
    void sixSecondsPass() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    /**
     * Reads the static field swrve (get(null) works only because it is static), then a field
     * declared directly on that object's runtime class. configureSwrve must have run first;
     * otherwise sdk is null and getClass throws.
     */
    static Object sdkField(String name) throws Exception {
        Field swrve = UE3JavaSwrve.class.getDeclaredField("swrve");
        swrve.setAccessible(true);
        Object sdk = swrve.get(null);
        Field field = sdk.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(sdk);
    }

    @Test
    public void configureSendsAppVersionAndKeepsButtonListeners() throws Exception {
        configureSwrve();

        // Configuring alone sends the app version "1.0" to the engine.
        assertArrayEquals(new Object[] {"1.0"}, engineCall("NativeCallback_SwrveSetAppVersion"));
        ((ISwrveCustomButtonListener) sdkField("customButtonListener")).onAction("give_koins");
        ((ISwrveCustomButtonListener) sdkField("customButtonListener")).onAction("");
        // Two actions were fired, but only one reached the engine, so an empty custom action is
        // dropped.
        assertEquals(1, Engine.calls("NativeCallback_SwrveGEngineCmd").size());
        assertArrayEquals(new Object[] {"give_koins"}, engineCall("NativeCallback_SwrveGEngineCmd"));

        ISwrveInstallButtonListener install = (ISwrveInstallButtonListener) sdkField("installButtonListener");
        // An empty install link returns false and opens nothing.
        assertFalse(install.onAction(""));
        assertNull(shadowOf(app).getNextStartedActivity());
        // A store link opens as an ACTION_VIEW intent on that exact URI.
        install.onAction("market://details?id=com.wb.other");
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.wb.other", store.getDataString());
    }

    @Test
    public void eventsAreSentForTheDeviceUser() throws Exception {
        configureSwrve();
        // The event is queued and then flushed; the file is then expected to hold one batch per
        // line.
        UE3JavaSwrve.OnEvent("match_won");
        UE3JavaSwrve.SendCachedEvents();

        List<String> batches = Files.readAllLines(new File(app.getFilesDir(), "swrve/events.json").toPath());
        assertEquals(1, batches.size());
        JSONObject batch = new JSONObject(batches.get(0));
        assertEquals("match_won", batch.getJSONArray("data").getJSONObject(0).getString("name"));
        // The user id is expected to be the MD5 of this device id string written as 32 lowercase
        // hex digits. BigInteger(1, …) reads the digest as positive, and %032x keeps leading
        // zeros, so a digest starting 0x0a gives "0a…".
        byte[] md5 = MessageDigest.getInstance("MD5").digest("9774d56d682e549c".getBytes());
        assertEquals(String.format("%032x", new BigInteger(1, md5)), batch.getString("user"));
    }

    @Test
    public void userResourcesReachEngineAndAnswerResourceValues() throws Exception {
        // Until resources arrive, every lookup gives null.
        assertNull(UE3JavaSwrve.getResourceValue("MKXMobileGame.Store", "Discount"));
        swrveResources(RESOURCES);

        // The resources JSON reaches the engine unchanged.
        assertArrayEquals(new Object[] {RESOURCES}, engineCall("NativeCallback_OnGetUserResourcesComplete"));
        assertEquals("20", UE3JavaSwrve.getResourceValue("MKXMobileGame.Store", "Discount"));
        assertNull(UE3JavaSwrve.getResourceValue("MKXMobileGame.Unknown", "Discount"));
        // Attribute names are matched case-sensitively, so "discount" is not found.
        assertNull(UE3JavaSwrve.getResourceValue("MKXMobileGame.Store", "discount"));
        // Once resources have been reported, the timeout adds no second report.
        sixSecondsPass();
        assertEquals(1, Engine.calls("NativeCallback_OnGetUserResourcesComplete").size());
    }

    @Test
    public void missingOrEmptyResourcesGiveAnEmptyReportAfterSixSeconds() throws Exception {
        configureSwrve();
        // With no resources at all, nothing is reported at 5900 ms and an empty string is reported
        // at 6000 ms.
        UE3JavaSwrve.GetUserResources();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5900));
        assertTrue(Engine.calls("NativeCallback_OnGetUserResourcesComplete").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertArrayEquals(new Object[] {""}, engineCall("NativeCallback_OnGetUserResourcesComplete"));

        // An empty resources string adds exactly one more report within six seconds, and the
        // lookups stay null.
        swrveResources("");
        sixSecondsPass();
        assertEquals(2, Engine.calls("NativeCallback_OnGetUserResourcesComplete").size());
        assertNull(UE3JavaSwrve.getResourceValue("MKXMobileGame.Store", "Discount"));
    }

    @Test
    public void resourcesDiffReachesEngineAndAnswersABTestValues() throws Exception {
        // The diff file is written before configureSwrve, so it exists when the SDK is set up and
        // the diff is requested.
        writeFile("swrve/user_resources_diff.json", DIFF);
        configureSwrve();
        UE3JavaSwrve.GetUserResourcesDiff();

        assertArrayEquals(new Object[] {DIFF}, engineCall("NativeCallback_OnGetUserResourcesDiffComplete"));
        assertEquals("80", UE3JavaSwrve.getABTestValue("price_test", "Price"));
        // A test name with no diff entry gives null.
        assertNull(UE3JavaSwrve.getABTestValue("other_test", "Price"));
    }
}
