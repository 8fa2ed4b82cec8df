/*
 * Manages full-screen interstitial ads from three sources: two Google interstitials (a standard
 * unit and a high unit), AATKit's fullscreen placement, and IronSource. One shared instance keeps
 * the Google ad objects and a single InterstitialAdEventHandler. showInterstitialAd stores that
 * handler, and the close listeners of the Google and IronSource ads notify it. showInterstitialAd
 * first starts AATKit and IronSource caching when they have nothing ready, then picks a network at
 * random and falls back in a fixed order. Each Google ad is requested again after it closes, and
 * IronSource reloads on close.
 */
package com.galrilio.silenteye.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.galrilio.silenteye.R;
import com.galrilio.silenteye.application.SilentEyeApplication;
import com.galrilio.silenteye.billing.NewBillingSingleton;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.taltator.addapptr.AATKit;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import java.util.Random;

public class AdMob {
    /**
     * Created on the first call to get() and reused after that.
     */
    private static AdMob get;
    private Context context;
    private InterstitialAd mInterstitialAd;
    private InterstitialAd mInterstitialHighAd;
    /**
     * Only one handler is kept. Each showInterstitialAd call replaces it, and any ad that closes
     * later reports to whichever handler was stored last.
     */
    private InterstitialAdEventHandler interstitialAdEventHandler;
    private RewardedVideoAd mRewardedVideoAd;
    private boolean isInMobiLoading = false;
    private long inMobiTimestamp = 0;
    private String TAG = "admob";

    public static AdMob get() {
        if (get == null) {
            get = new AdMob();
        }
        return get;
    }

    public void createInterstitalAdForAAT() {
        AATKit.startPlacementAutoReload(SilentEyeApplication.getApplication().getAATFullscreenPlacementId());
    }

    public void createInterstitialAd(Context context) {
        // The passed context is not used; the application object is stored instead. If that object
        // is not available yet, the method returns without loading.
        this.context = SilentEyeApplication.getApplication();
        if (this.context == null) {
            return;
        }
        // A load already in progress is left alone, so repeated calls do not start a second
        // request. A loaded ad is replaced by a fresh request.
        if (mInterstitialAd != null) {
            if (mInterstitialAd.isLoading()) {
                return;
            }
        }
        mInterstitialAd = new InterstitialAd(this.context);
        mInterstitialAd.setAdUnitId(this.context.getResources().getString(R.string.google_interstitial_ad_id));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(int i) {
                // Dropping the reference on failure makes isAdPresent report false until a new ad
                // loads.
                cleanUpIntersialAds();
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClosed() {
                // The stored handler hears about the close first. Then the old ad is dropped and a
                // new one is requested with the same unit id.
                if (interstitialAdEventHandler != null) {
                    interstitialAdEventHandler.onAdClosed();
                }
                cleanUpIntersialAds();
                // Load the next interstitial.
                createInterstitialAd(AdMob.this.context);
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);

    }

    public void createInterstitialHighAd(Context context) {
        // Works like createInterstitialAd but uses the separate high unit id and its own field, so
        // the two Google ads load and refresh independently.
        this.context = SilentEyeApplication.getApplication();
        if (this.context == null) {
            return;
        }
        if (mInterstitialHighAd != null) {
            if (mInterstitialHighAd.isLoading()) {
                return;
            }
        }
        mInterstitialHighAd = new InterstitialAd(this.context);
        mInterstitialHighAd.setAdUnitId(this.context.getResources().getString(R.string.admob_intersial_high));
        mInterstitialHighAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(int i) {
                cleanUpIntersialHighAds();
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClosed() {
                if (interstitialAdEventHandler != null) {
                    interstitialAdEventHandler.onAdClosed();
                }
                cleanUpIntersialHighAds();
                // Load the next interstitial.
                createInterstitialHighAd(AdMob.this.context);
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialHighAd.loadAd(adRequest);

    }

    /**
     * Each call replaces IronSource's single global interstitial listener and then asks IronSource
     * to load. On close, the listener calls this method again, which installs a fresh listener and
     * starts the next load.
     */
    public void cacheIrcSrcIfRequired() {
        IronSource.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onInterstitialAdReady() {

            }

            @Override
            public void onInterstitialAdLoadFailed(IronSourceError e) {
                // Load failures are only logged. The next load attempt comes from
                // showInterstitialAd or cacheAdsIfRequiredWithActivity.
                Log.e("irc faile", e.getErrorMessage());
            }

            @Override
            public void onInterstitialAdOpened() {

            }

            @Override
            public void onInterstitialAdClosed() {
                if (interstitialAdEventHandler != null) {
                    interstitialAdEventHandler.onAdClosed();
                }
                cacheIrcSrcIfRequired();
            }

            @Override
            public void onInterstitialAdShowSucceeded() {

            }

            @Override
            public void onInterstitialAdShowFailed(IronSourceError e) {

            }

            @Override
            public void onInterstitialAdClicked() {

            }
        });
        IronSource.loadInterstitial();
    }

    /**
     * The activity is not used. AATKit auto-reload starts only when the fullscreen placement has
     * no ad, while an IronSource load is started on every call.
     */
    public void cacheAdsIfRequiredWithActivity(Activity activity) {
        if (!AATKit.hasAdForPlacement(SilentEyeApplication.getApplication().getAATFullscreenPlacementId())) {
            createInterstitalAdForAAT();// cached
        }
        cacheIrcSrcIfRequired();
    }

    /**
     * Checks only the standard Google interstitial: true when it exists and has finished loading.
     * It is false after a failure or close has cleared the field, and before any ad was created.
     */
    public boolean isAdPresent(boolean isOnlyHighAd) {
        if (mInterstitialAd != null) {
            if (mInterstitialAd.isLoaded()) {
                return true;
            }
        }
        return false;
    }

    private void cleanUpIntersialAds() {
        if (mInterstitialAd != null) {
            mInterstitialAd = null;
        }
    }

    private void cleanUpIntersialHighAds() {
        if (mInterstitialHighAd != null) {
            mInterstitialHighAd = null;
        }
    }

    /**
     * Only refreshes the stored context from the application object; no ad is requested here.
     */
    public void cacheAdsIfRequired(Context context) {
        this.context = SilentEyeApplication.getApplication();
        if (this.context == null) {
            return;
        }
    }

    /**
     * Callback for the caller that asked to show an ad. showInterstitialAd calls onAdFailedToLoad
     * when no network can show, and the close listeners call onAdClosed.
     */
    public interface InterstitialAdEventHandler {
        void onAdFailedToLoad();

        void onAdShown();

        void onAdClosed();
    }

    /**
     * Returns true when an ad was shown, or when ad removal has been bought and
     * shouldShowGoogleFirst is false. Returns false when the application object is missing or no
     * network had an ad ready.
     */
    public boolean showInterstitialAd(InterstitialAdEventHandler interstitialAds, Activity activity, boolean shouldShowGoogleFirst, boolean shouldShowOnlyHighECPMAds) {

        this.interstitialAdEventHandler = interstitialAds;

        if (SilentEyeApplication.getApplication() == null)
            return false;

        // With the purchase, the method returns true without showing anything, so the caller gets
        // the same result as after a shown ad. Passing shouldShowGoogleFirst as true skips this
        // check.
        if (!shouldShowGoogleFirst && NewBillingSingleton.getInstance(SilentEyeApplication.getApplication()).isAdsPurchased()) {
            return true;
        }

        if (!AATKit.hasAdForPlacement(SilentEyeApplication.getApplication().getAATFullscreenPlacementId())) {
            createInterstitalAdForAAT();// cached
        }

        // If IronSource has nothing ready, it is initialised with the activity and a load is
        // started. That load completes asynchronously, so it serves a later call.
        if (!IronSource.isInterstitialReady()) {
            SilentEyeApplication.getApplication().initIrnSrc(activity);
            cacheIrcSrcIfRequired();
        }

        Random rand = new Random();

        // nextInt(200) gives 0 to 199, and 100 of those values are even, so IronSource is tried
        // first about half the time. For example, 42 shows IronSource if it is ready, while 43
        // goes to AATKit first.
        int value = rand.nextInt(200);
        if (value % 2 == 0 && IronSource.isInterstitialReady()) {
            IronSource.showInterstitial();
            return true;
        } else if (AATKit.hasAdForPlacement(SilentEyeApplication.getApplication().getAATFullscreenPlacementId()) && AATKit.showPlacement(SilentEyeApplication.getApplication().getAATFullscreenPlacementId())) {
            return true;
        } else if (IronSource.isInterstitialReady()) {
            IronSource.showInterstitial();
            return true;
        } else {
            // Only this path tells the handler about failure. The purchase path and the
            // missing-application path return without calling it.
            if (interstitialAds != null) {
                interstitialAds.onAdFailedToLoad();
            }
            return false;
        }
    }
}
