// Stand-in for Google Play billing's helper library: a product's details from their JSON.
package com.android.vending.billing.util;

import org.json.JSONObject;

public class SkuDetails {
    private final JSONObject mJson;

    public SkuDetails(JSONObject json) { mJson = json; }

    public String getSku() { return mJson.optString("productId"); }
    public String getTitle() { return mJson.optString("title"); }
    public String getDescription() { return mJson.optString("description"); }
    public String getPrice() { return mJson.optString("price"); }
    public String getCurrencyCode() { return mJson.optString("price_currency_code"); }

    @Override
    public String toString() { return "SkuDetails:" + mJson; }
}
