/*
 * Tests UE3JavaGoogleStore with its catalogue and owned purchases taken from billing/store.json in
 * the app's files directory. What the store reports is read from the Engine call record. It covers
 * the product list, and an owned but unverified consumable under the default and Allow offline
 * policies. It also covers a purchase whose validation fails, a purchase before the store is
 * created, and restoring owned products.
 */
package com.brinedex.mkx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brinedex.engine.Engine;
import com.brinedex.util.PlatformInterfaceDelegateResult;
import com.brinedex.util.PlatformInterfaceDelegateResult.EMicroTransactionDelegate;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class UE3JavaGoogleStoreTest extends GameTestCase {
    static final String COINS = "{\"productId\":\"com.wb.coins\",\"type\":\"inapp\",\"title\":\"Coins (MKX)\",\"description\":\"A bag of coins\","
            + "\"price\":\"$1.99\",\"price_amount_micros\":1990000,\"price_currency_code\":\"USD\"}";
    static final String GEMS = "{\"productId\":\"com.wb.gems\",\"type\":\"inapp\",\"title\":\"Gems\",\"description\":\"Gems\","
            + "\"price\":\"4,99 €\",\"price_amount_micros\":4990000,\"price_currency_code\":\"EUR\"}";
    static final String OWNED_COINS = "{\"orderId\":\"GPA.1234\",\"packageName\":\"com.wb.goog.mkx\",\"productId\":\"com.wb.coins\","
            + "\"purchaseTime\":1700000000000,\"purchaseState\":0,\"developerPayload\":\"dp\",\"purchaseToken\":\"token-1\"}";

    /**
     * Each call overwrites the file; an empty string gives an empty array.
     */
    void store(String skus, String purchases) throws Exception {
        writeFile("billing/store.json", "{\"skus\":[" + skus + "],\"purchases\":[" + purchases + "]}");
    }

    @Test
    public void productListReachesEngine() throws Exception {
        store(COINS + "," + GEMS, "");
        // Three names are requested: one unknown, and one differing only in case from a SKU.
        app.Store.CreateStore("key", new String[] {"Com.WB.Coins", "com.wb.missing", "com.wb.gems"}, new boolean[] {true, false, false});

        Object[] list = engineCall("NativeCallback_ProcessProductList");
        // Two products are found, yet each array keeps the request's length of 3, with found
        // products first and null after.
        assertEquals(2, list[0]);
        assertArrayEquals(new String[] {"com.wb.coins", "com.wb.gems", null}, (String[]) list[1]);
        // The title loses its trailing parenthesised part: "Coins (MKX)" becomes "Coins " with the
        // space kept.
        assertArrayEquals(new String[] {"Coins ", "Gems", null}, (String[]) list[2]);
        assertArrayEquals(new String[] {"A bag of coins", "Gems", null}, (String[]) list[3]);
        assertArrayEquals(new String[] {"$1.99", "4,99 €", null}, (String[]) list[4]);
        assertArrayEquals(new String[] {"USD", "EUR", null}, (String[]) list[5]);
        // The last array is price_amount_micros divided by a million: 1990000 gives 1.99.
        assertArrayEquals(new String[] {"1.99", "4.99", null}, (String[]) list[6]);
        assertTrue(Engine.calls("NativeCallback_PurchaseComplete").isEmpty());
    }

    @Test
    public void unverifiedConsumableFailsUnderDefaultWaitPolicy() throws Exception {
        store(COINS, OWNED_COINS);
        app.Store.CreateStore("key", new String[] {"Com.WB.Coins"}, new boolean[] {true});

        // With no Swrve resources the offline policy is Wait, so the owned consumable is reported
        // as not successful.
        Object[] purchase = engineCall("NativeCallback_PurchaseComplete");
        assertEquals(false, purchase[0]);
        // The product keeps the requested spelling, and the receipt slot holds the orderId.
        assertEquals("Com.WB.Coins", purchase[1]);
        assertEquals("GPA.1234", purchase[2]);
        // The purchase was not consumed: its token is still in the store file.
        assertTrue(new String(Files.readAllBytes(storeFile().toPath())).contains("token-1"));
    }

    @Test
    public void unverifiedConsumableIsConsumedUnderAllowPolicy() throws Exception {
        // Loaded before CreateStore, so the owned purchase is judged under the Allow offline
        // policy.
        swrveResources("[{\"uid\":\"MKXMobileGame.SwrveReceiptValidationHelper\",\"OfflinePurchasePolicyConfig\":\"EOPP_Allow\"}]");
        store(COINS, OWNED_COINS);
        app.Store.CreateStore("key", new String[] {"com.wb.coins"}, new boolean[] {true});

        Object[] purchase = engineCall("NativeCallback_PurchaseComplete");
        assertEquals(true, purchase[0]);
        assertEquals("com.wb.coins", purchase[1]);
        assertEquals("GPA.1234", purchase[2]);
        JSONObject payload = new JSONObject((String) purchase[3]);
        // The payload is JSON whose base64Json field decodes to the purchase's JSON, with a digest
        // field beside it.
        assertEquals(new JSONObject(OWNED_COINS).toString(), new String(Base64.getDecoder().decode(payload.getString("base64Json"))));
        assertTrue(payload.has("digest"));
        assertEquals("token-1", purchase[4]);
        // Consumed under Allow, so the token is gone from the store file.
        assertFalse(new String(Files.readAllBytes(storeFile().toPath())).contains("token-1"));
    }

    @Test
    public void purchaseWithUnreachableServerFails() throws Exception {
        // No store file is written; waiting for the product list makes sure the store is set up
        // before the purchase.
        app.Store.CreateStore("key", new String[] {"com.wb.coins"}, new boolean[] {true});
        engineCall("NativeCallback_ProcessProductList");
        app.Store.RequestPurchase("com.wb.coins", true);

        engineCall("NativeCallback_PurchaseComplete");
        List<String> seen = new ArrayList<String>();
        for (Object[] call : Engine.calls) {
            if (call[0].equals("NativeCallback_MicroTransactionDelegate")) {
                seen.add(call[1] + ":" + ((PlatformInterfaceDelegateResult) call[2]).Successful);
            } else if (call[0].equals("NativeCallback_PurchaseComplete")) {
                seen.add(call[1] + ":" + call[2] + ":" + call[3] + call[4] + call[5]);
            }
        }
        // Expected order: heartbeat started, heartbeat complete with false, then a failed purchase
        // whose receipt, payload and token are all empty.
        assertEquals(List.of(EMicroTransactionDelegate.MTD_HeartbeatStarted.valueOf() + ":true",
                EMicroTransactionDelegate.MTD_HeartbeatComplete.valueOf() + ":false", "false:com.wb.coins:"), seen);
    }

    @Test
    public void purchaseBeforeConnectingFailsAtOnce() {
        app.Store.RequestPurchase("com.wb.coins", true);

        // Without CreateStore the purchase fails at once, with no heartbeat, as the only engine
        // call.
        assertEquals(1, Engine.calls.size());
        assertArrayEquals(new Object[] {false, "com.wb.coins", "", "", ""}, Engine.calls("NativeCallback_PurchaseComplete").get(0));
    }

    @Test
    public void restoreGivesOwnedSkus() throws Exception {
        store(COINS, OWNED_COINS);
        app.Store.CreateStore("key", new String[] {"com.wb.coins"}, new boolean[] {false});
        engineCall("NativeCallback_ProcessProductList");
        app.Store.RestorePreviousPurchase(new String[] {"com.wb.coins"});

        assertArrayEquals(new String[] {"com.wb.coins"}, (String[]) engineCall("NativeCallback_RestoreItems")[0]);
    }

    @Test
    public void restoreWithoutBillingHelperGivesEmptyList() throws Exception {
        app.Store.RestorePreviousPurchase(new String[] {"com.wb.coins"});

        // Before CreateStore, restore still answers, with an empty array.
        assertEquals(0, ((String[]) engineCall("NativeCallback_RestoreItems")[0]).length);
    }

    File storeFile() {
        return new File(app.getFilesDir(), "billing/store.json");
    }
}
