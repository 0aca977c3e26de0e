// Stand-in for Google Play billing's helper library. Google Play can't be had here: the store is
// the file billing/store.json in the app's files directory,
// {"skus":[product details JSON...], "purchases":[purchase JSON...]}, and nothing is ever paid
// for: every purchase flow ends as cancelled by the user.
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
    public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inv); }
    public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase info); }
    public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }

    private final File mStoreFile;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    boolean mAsyncInProgress = false;

    public IabHelper(Context ctx, String base64PublicKey) {
        mStoreFile = new File(ctx.getFilesDir(), "billing/store.json");
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void dispose() {
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
    }

    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        try {
            Inventory inv = new Inventory();
            JSONObject store = readStore();
            JSONArray skus = store.optJSONArray("skus");
            for (int i = 0; querySkuDetails && skus != null && i < skus.length(); i++) {
                SkuDetails details = new SkuDetails(skus.getJSONObject(i));
                inv.mSkuMap.put(details.getSku(), details);
            }
            JSONArray purchases = store.optJSONArray("purchases");
            for (int i = 0; purchases != null && i < purchases.length(); i++) {
                Purchase purchase = new Purchase(purchases.getJSONObject(i));
                inv.mPurchaseMap.put(purchase.getSku(), purchase);
            }
            return inv;
        } catch (Exception e) {
            throw new IabException("Error reading " + mStoreFile, e);
        }
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener) {
        runAsync(new Runnable() {
            public void run() {
                Inventory inv = null;
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                try {
                    inv = queryInventory(querySkuDetails, moreSkus);
                } catch (IabException e) {
                    result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, e.getMessage());
                }
                listener.onQueryInventoryFinished(result, inv);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        runAsync(new Runnable() {
            public void run() {
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
                try {
                    JSONObject store = readStore();
                    JSONArray purchases = store.optJSONArray("purchases");
                    for (int i = 0; purchases != null && i < purchases.length(); i++) {
                        if (purchases.getJSONObject(i).optString("purchaseToken").equals(purchase.getToken())) {
                            purchases.remove(i--);
                        }
                    }
                    Files.write(mStoreFile.toPath(), store.toString().getBytes(StandardCharsets.UTF_8));
                } catch (Exception e) {
                    result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Error consuming sku " + purchase.getSku() + ": " + e);
                }
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    // The async calls answer later on the main thread, one at a time
    private void runAsync(final Runnable work) {
        mAsyncInProgress = true;
        mHandler.post(new Runnable() {
            public void run() {
                mAsyncInProgress = false;
                work.run();
            }
        });
    }

    private JSONObject readStore() throws Exception {
        if (!mStoreFile.exists()) {
            return new JSONObject();
        }
        return new JSONObject(new String(Files.readAllBytes(mStoreFile.toPath()), StandardCharsets.UTF_8));
    }
}
