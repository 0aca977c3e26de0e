// Stand-in for Google Play billing's helper library: an owned item from its purchase JSON
// (unsigned, since no store signs it here).
package com.android.vending.billing.util;

import org.json.JSONObject;

public class Purchase {
    private final JSONObject mJson;

    public Purchase(JSONObject json) { mJson = json; }

    public String getItemType() { return "inapp"; }
    public String getOrderId() { return mJson.optString("orderId"); }
    public String getPackageName() { return mJson.optString("packageName"); }
    public String getSku() { return mJson.optString("productId"); }
    public long getPurchaseTime() { return mJson.optLong("purchaseTime"); }
    public int getPurchaseState() { return mJson.optInt("purchaseState"); }
    public String getDeveloperPayload() { return mJson.optString("developerPayload"); }
    public String getToken() { return mJson.optString("purchaseToken"); }
    public String getOriginalJson() { return mJson.toString(); }
    public String getSignature() { return ""; }
}
