// Stand-in for the Google Play Billing client (old 1.x API): lists catalog.json, sells nothing
// unless a test adds a purchase; what is bought stays owned until it is consumed.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;

public class BillingClient {

    public interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static Purchase testPurchase;
    private static final List<Purchase> owned = new ArrayList<>();
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored, and build() accepts a null listener, which the real builder
        // rejects.
        return new Builder();
    }

    /** For tests only: the next purchase flow or purchase query hands back a purchase of sku. */
    public static void addPurchaseForTest(String sku) {
        testPurchase = new Purchase(sku, "GPA.TEST-" + UUID.randomUUID(), UUID.randomUUID().toString());
    }

    /** For tests only: forgets every purchase that a test added. */
    public static void clearPurchasesForTest() {
        testPurchase = null;
        owned.clear();
    }

    public void startConnection(BillingClientStateListener listener) {
        // Reports OK at once on the calling thread; the real client answers asynchronously after
        // binding to the Play service.
        listener.onBillingSetupFinished(BillingResponse.OK);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> found = new ArrayList<>();
        try (Scanner in = new Scanner(BillingClient.class.getResourceAsStream("catalog.json"), "UTF-8")) {
            JSONArray catalog = new JSONObject(in.useDelimiter("\\A").next()).getJSONArray("products");
            for (int i = 0; i < catalog.length(); i++) {
                JSONObject product = catalog.getJSONObject(i);
                if (params.getSkusList().contains(product.getString("productId"))) {
                    found.add(new SkuDetails(product));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(BillingResponse.OK, found);
            }
        });
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Ignores the activity and shows no purchase screen, unlike the real client, which
        // launches Google Play's purchase UI.
        final Purchase bought = testPurchase != null && testPurchase.getSku().equals(params.getSku()) ? testPurchase : null;
        if (bought != null) {
            owned.add(bought);
            testPurchase = null;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (bought != null) {
                    listener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(bought));
                } else {
                    listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
                }
            }
        });
        return BillingResponse.OK;
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener listener) {
        owned.removeIf(purchase -> purchase.getPurchaseToken().equals(purchaseToken));
        // Answers synchronously, whereas the real client calls back later.
        listener.onConsumeResponse(BillingResponse.OK, purchaseToken);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (testPurchase != null) {
            owned.add(testPurchase);
            testPurchase = null;
        }
        return new Purchase.PurchasesResult(new ArrayList<>(owned));
    }
}
