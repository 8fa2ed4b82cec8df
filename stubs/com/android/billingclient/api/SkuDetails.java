// Stand-in for the Google Play Billing client (1.x): a product of catalog.json.
package com.android.billingclient.api;

import org.json.JSONObject;

public class SkuDetails {

    private final JSONObject product;

    SkuDetails(JSONObject product) {
        this.product = product;
    }

    public String getSku() {
        return product.optString("productId");
    }

    public String getPrice() {
        return product.optString("price");
    }

    public long getPriceAmountMicros() {
        return product.optLong("price_amount_micros");
    }

    public String getPriceCurrencyCode() {
        return product.optString("price_currency_code");
    }
}
