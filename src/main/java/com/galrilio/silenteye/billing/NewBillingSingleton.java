/*
 * Wraps the Play Billing client in one shared instance that connects on first use and reconnects
 * on disconnect; after a good connection it restores owned purchases and fetches the ad-free
 * price. Results of purchaseItem's billing flow arrive in onPurchasesUpdated, which consumes
 * donations and records ad-free ownership. Ownership is kept in preference flags rather than in
 * memory, and isAdsPurchased ORs three of them, so a flag set by any of the three setters grants
 * ad-free. Progress is announced through the PriceFetched and OnAdsFreePurchasedBrodcast local
 * broadcasts and through toasts.
 */
package com.galrilio.silenteye.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.galrilio.silenteye.Perference.PreferenceUtils;
import com.galrilio.silenteye.R;
import com.galrilio.silenteye.Utility;
import com.galrilio.silenteye.application.SilentEyeApplication;

import java.util.ArrayList;
import java.util.List;

public class NewBillingSingleton implements PurchasesUpdatedListener {
    private static Context mContext;
    public static final String OnAdsFreePurchasedBrodcast = "OnAdsFreePurchasedBrodcast";

    private final static NewBillingSingleton ourInstance = new NewBillingSingleton();

    /**
     * Every call reconnects while billingResCode is not OK, so asking for the instance again also
     * retries a failed setup. The context argument is ignored; mContext is always taken from the
     * application instance.
     */
    public static NewBillingSingleton getInstance(Context context) {
        mContext = SilentEyeApplication.getApplication();
        if (ourInstance.billingResCode != BillingClient.BillingResponse.OK) {
            ourInstance.setup();
        }
        return ourInstance;
    }

    private NewBillingSingleton() {

    }

    /**
     * toString returns the Play product id (SKU) used by queries, purchase flows and the SKU
     * comparisons below, so renaming the constants leaves the SKUs unchanged.
     */
    public enum ProductType {
        AddFree {
            @Override

            public String toString() {
                return "com.silenteye.adfree";
            }
        },

        Donation {
            @Override

            public String toString() {
                return "com.silenteye.donation";
            }
        };
    }

    /**
     * Holds the latest setup response code. It starts at 1, which differs from BillingResponse.OK
     * (0), so the first getInstance call triggers setup.
     */
    public int billingResCode = 1;
    private List<SkuDetails> skuDetails;
    private BillingClient mBillingClientMethod;


    private void setup() {
        try {
            mContext = SilentEyeApplication.getApplication();
            mBillingClientMethod = BillingClient.newBuilder(mContext).setListener(this).build();
            // A disconnect calls setup again, which builds a new client and connects. Only an OK
            // response runs the purchase restore and the price fetch.
            mBillingClientMethod.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(int billingResponseCode) {
                    billingResCode = billingResponseCode;
                    if (billingResponseCode == BillingClient.BillingResponse.OK) {
                        ourInstance.setupPurchaseItem();
                        ourInstance.downloadProductDetails();
                        // The BillingClient is setup successfully
                    }

                }

                @Override
                public void onBillingServiceDisconnected() {
                    setup();
                }
            });
        } catch (Exception e) {

        }

    }

    private void downloadProductDetails() {
        try {
            SkuDetailsParams.Builder skuparams = SkuDetailsParams.newBuilder();
            List<String> skuList = new ArrayList<String>();

            // Only the ad-free SKU is queried, so productDetailOfProduct never finds Donation.
            skuList.add(ProductType.AddFree.toString());

            skuparams.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
            mBillingClientMethod.querySkuDetailsAsync(skuparams.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                    if (responseCode == BillingClient.BillingResponse.OK) {
                        // On success, the list replaces skuDetails and isPriceFetched becomes true
                        // before PriceFetched is broadcast, so receivers can read the price at
                        // once. A failed query changes nothing and sends nothing.
                        skuDetails = skuDetailsList;
                        isPriceFetched = true;
                        Intent intent = new Intent("PriceFetched");
                        LocalBroadcastManager.getInstance(SilentEyeApplication.getApplication()).sendBroadcast(intent);
                    }
                }
            });
        } catch (Exception e) {

        }

    }


    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        try {
            // The purchase list may be null even when the response is OK, hence the check;
            // purchases with any other SKU are skipped without notice.
            if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {

                for (Purchase purchase : purchases) {
                    if (purchase.getSku().equals(ProductType.Donation.toString())) {
                        handleDonationPurchase(purchase);
                    } else if (purchase.getSku().equals(ProductType.AddFree.toString())) {
                        handleAdsFreePurchase(purchase);
                    }
                }
            } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
                // Handle an error caused by a user cancelling the purchase flow.
                showErrorToast();
            } else {
                showErrorToast();
            }
        } catch (Exception e) {
            showErrorToast();
        }

    }

    /**
     * This retry budget for failed consumes is shared by every donation in the process. Each
     * failure uses one unit, giving at most four retries in total, and nothing resets it.
     */
    private int consumeTried = 4;

    private void handleDonationPurchase(final Purchase purchase) {
        try {
            // A purchase that lacks either a non-empty order id or a purchase token gets the error
            // toast instead of being consumed.
            if (purchase.getOrderId() != null && purchase.getOrderId().length() != 0 &&
                    (purchase.getPurchaseToken() != null && purchase.getPurchaseToken().length() != 0)) {

                // Consuming makes the donation purchasable again. On failure, the whole handler
                // runs again with the same purchase, which rechecks the ids and issues another
                // consumeAsync.
                ConsumeResponseListener listener = new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(int responseCode, String outToken) {
                        if (responseCode == BillingClient.BillingResponse.OK) {
                            showDonationThankyouToast();
                        } else {
                            if (consumeTried > 0) {
                                consumeTried--;
                                handleDonationPurchase(purchase);
                            }
                        }

                    }
                };
                mBillingClientMethod.consumeAsync(purchase.getPurchaseToken(), listener);
            } else {
                showErrorToast();
            }
        } catch (Exception e) {
            showErrorToast();
        }
    }

    private void handleAdsFreePurchase(final Purchase purchase) {

        try {
            // This is the same order-id and token check used for donations. The ad-free item is
            // never consumed, so it stays owned and setupPurchaseItem can restore it from
            // queryPurchases.
            if (purchase.getOrderId() != null && purchase.getOrderId().length() != 0 &&
                    (purchase.getPurchaseToken() != null && purchase.getPurchaseToken().length() != 0)) {

                onAdFreePurchased();
            } else {
                showErrorToast();
            }
        } catch (Exception e) {
            showErrorToast();
        }


    }

    private void onAdFreePurchased() {
        // The flag is saved before the broadcast, so receivers that call isAdsPurchased already
        // see true.
        setAdsFreePurchased(true);
        showPurchaseThankyouToast();
        Intent intent = new Intent(OnAdsFreePurchasedBrodcast);
        LocalBroadcastManager.getInstance(SilentEyeApplication.getApplication()).sendBroadcast(intent);
    }

    private void showErrorToast() {
        // Toasts use mContext, which getInstance and setup set to the application, so they can be
        // shown without an Activity.
        Toast.makeText(mContext, mContext.getResources().getString(R.string.in_app_error),
                Toast.LENGTH_SHORT).show();
    }

    private void showDonationThankyouToast() {
        Toast.makeText(mContext, "Thanks",
                Toast.LENGTH_SHORT).show();
    }

    public void showPurchaseThankyouToast() {
        Toast.makeText(mContext, mContext.getResources().getString(R.string.purchase_thanks),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * The return value tells only whether the billing screen launched; the actual outcome arrives
     * later in onPurchasesUpdated. Any exception, including one from a client that was never
     * built, shows the error toast and returns false.
     */
    public boolean purchaseItem(Activity activity, ProductType productType) {
        try {
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSku(productType.toString())
                    .setType(BillingClient.SkuType.INAPP)
                    .build();
            int responseCode = mBillingClientMethod.launchBillingFlow(activity, flowParams);
            return responseCode == BillingClient.BillingResponse.OK;
        } catch (Exception e) {
            showErrorToast();
        }
        return false;
    }

    /**
     * Rebuilds the store-backed flag: it is cleared first and set again only when an ad-free
     * purchase is listed, so a missing purchase leaves it false. Owned donations found here are
     * consumed. Before a successful connection, this method does nothing.
     */
    public void setupPurchaseItem() {
        if (mBillingClientMethod != null &&
                (billingResCode == BillingClient.BillingResponse.OK)) {
            try {
                setAdsFreePurchased(false);
                Purchase.PurchasesResult purchasesResult = mBillingClientMethod.queryPurchases(BillingClient.SkuType.INAPP);
                List<Purchase> purchases = purchasesResult.getPurchasesList();
                for (Purchase purchase : purchases) {
                    if (purchase.getSku().equals(ProductType.Donation.toString())) {
                        handleDonationPurchase(purchase);
                    } else if (purchase.getSku().equals(ProductType.AddFree.toString())) {
                        setAdsFreePurchased(true);
                    }
                }
            } catch (Exception e) {

            }


        }
    }

    /**
     * Searches skuDetails by SKU one by one and returns null until the price query has succeeded,
     * or for a product the query did not return.
     */
    public SkuDetails productDetailOfProduct(ProductType productType) {
        if (skuDetails != null && !skuDetails.isEmpty()) {
            for (SkuDetails skuDetails : skuDetails) {
                if (skuDetails.getSku().equals(productType.toString())) {
                    return skuDetails;
                }
            }
        }
        return null;
    }

    public boolean isPriceFetched = false;

    public boolean isAdsPurchased() {
        // Any one of the three stored flags grants ad-free, so clearing the store-backed flag
        // alone does not restore ads if either of the other two is true.
        return PreferenceUtils.getInstance().getBoolean("areNewAdsPurchased")||
                PreferenceUtils.getInstance().getBoolean("arePayuNewAdsPurchased")||
                PreferenceUtils.getInstance().getBoolean("areServerAdsPurchased");
    }

    public void setAdsFreePurchased(boolean isPurchased) {
        PreferenceUtils.getInstance().putPreference("areNewAdsPurchased", isPurchased);
        // Only the true case updates the email address, so the clear done in setupPurchaseItem
        // skips it. The two setters below call it for both values.
        if(isPurchased){
            Utility.updateEmailAddress();
        }
    }

    public void setAdsPurchaseByPayU(boolean isPurchased) {
        PreferenceUtils.getInstance().putPreference("arePayuNewAdsPurchased", isPurchased);
        Utility.updateEmailAddress();
    }

    public void setAdsPurchaseByServer(boolean isPurchased) {
        PreferenceUtils.getInstance().putPreference("areServerAdsPurchased", isPurchased);
        Utility.updateEmailAddress();
    }
}
