/*
 * Sets up app-wide state at startup: it stores itself in a static field so other classes can reach
 * the Application through getApplication(), starts the ad SDKs, and then starts preferences,
 * billing and the daily notification. The AATKit placements are created once here, and their ids
 * are kept in fields whose getters pass them to ad-showing code. Ads are cached only after
 * MobileAds has finished initializing, and only when NewBillingSingleton reports no ad-free
 * purchase.
 */
package com.galrilio.silenteye.application;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galrilio.silenteye.Perference.PreferenceUtils;
import com.galrilio.silenteye.Utility;
import com.galrilio.silenteye.ads.AdMob;
import com.galrilio.silenteye.ads.NativeAdsHandler;
import com.galrilio.silenteye.billing.NewBillingSingleton;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.taltator.addapptr.AATKit;
import com.taltator.addapptr.AATKitConfiguration;
import com.taltator.addapptr.BannerPlacementLayout;
import com.taltator.addapptr.ManagedConsent;
import com.taltator.addapptr.PlacementSize;
import com.taltator.addapptr.ad.VASTAdData;
import com.ironsource.mediationsdk.IronSource;

public class SilentEyeApplication extends Application {

    private static SilentEyeApplication applicationInstance;
    /**
     * These ids stay -1 until initAddapter creates the placements, so a getter read before
     * onCreate has run returns -1.
     */
    private int aatFullscreenPlacementId = -1;
    private int aatNativePlacementId = -1;
    private int aatBannerPlacementId = -1;

    @Override
    public void onCreate() {
        super.onCreate();
        // This is assigned before anything else because initAllAds, the AATKit delegate and
        // NewBillingSingleton all read the instance back through getApplication().
        SilentEyeApplication.applicationInstance = this;
        initAllAds();
        PreferenceUtils.getInstance().init(this);
        // Called only for its side effect: getInstance starts the billing connection when no OK
        // setup response has been recorded yet, and the returned instance is discarded.
        NewBillingSingleton.getInstance(SilentEyeApplication.applicationInstance);
        {
            Utility.defaultPrefernce();
            Utility.setDailyQuoteNotification();
        }
    }

    /**
     * Unlike the other SDK setups here, this one needs an Activity, so onCreate does not call it;
     * it registers only the interstitial and banner ad units.
     */
    public void initIrnSrc(Activity activity) {
        IronSource.init(activity, "YOUR_IRONSOURCE_APP_KEY", IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.BANNER);
    }

    public static SilentEyeApplication getApplication() {
        return applicationInstance;
    }

    private void initAllAds() {
        AudienceNetworkAds.initialize(this);
        initAddapter();
        // The listener runs asynchronously once MobileAds is ready, and the purchase check happens
        // at that moment, so a user whose ad-free flag is already stored gets no cached
        // interstitial or native ads.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                if (!NewBillingSingleton.getInstance(getApplication()).isAdsPurchased()) {
                    AdMob.get().cacheAdsIfRequired(SilentEyeApplication.getApplication());
                    NativeAdsHandler.getInstance().preCacheNativeAds();
                }
            }
        });
    }

    private void initAddapter() {
        AATKitConfiguration aatKitConfiguration = new AATKitConfiguration(this);
        aatKitConfiguration.setDelegate(new AATKit.Delegate() {
            @Override
            public void aatkitHaveAd(int i) {
                Log.e("aatkitHaveAd", " " + i);
            }

            @Override
            public void aatkitNoAd(int i) {
                Log.e("aatkitNoAd", " " + i);
                // Only a banner no-fill is broadcast locally, as OnAddapptrBannerNoFill, so a
                // listening screen can react; no-fills for the fullscreen and native placements
                // are only logged.
                if (i == aatBannerPlacementId) {
                    Intent intent = new Intent("OnAddapptrBannerNoFill");
                    LocalBroadcastManager.getInstance(getApplication()).sendBroadcast(intent);
                }
            }

            @Override
            public void aatkitHaveVASTAd(int i, VASTAdData vastAdData) {

            }

            @Override
            public void aatkitPauseForAd(int i) {
                Log.e("aatkitPauseForAd", " " + i);
            }

            @Override
            public void aatkitResumeAfterAd(int i) {
                Log.e("aatkitResumeAfterAd", " " + i);
            }

            @Override
            public void aatkitObtainedAdRules(boolean b) {

            }

            @Override
            public void aatkitUnknownBundleId() {
                Log.e("aatkitUnknownBundleId", " " + "aatkitUnknownBundleId");
            }

            @Override
            public void aatkitShowingEmpty(int i) {

            }

            @Override
            public void aatkitUserEarnedIncentive(int i) {

            }

            @Override
            public void aatkitHaveAdForPlacementWithBannerView(int i, BannerPlacementLayout bannerPlacementLayout) {
                Log.e("aatkitUnknownBundleId", " " + "aatkitHaveAdForPlacementWithBannerView");
            }
        });
        aatKitConfiguration.setUseDebugShake(false);
        aatKitConfiguration.setConsentRequired(false);
        // The ManagedConsent delegate leaves managedConsentNeedsUserInterface empty, so nothing is
        // shown from here when the library asks for a consent interface.
        aatKitConfiguration.setDetailedConsent(new ManagedConsent(new ManagedConsent.ManagedConsentDelegate() {
            @Override
            public void managedConsentNeedsUserInterface(ManagedConsent managedConsent) {

            }
        }));
        AATKit.init(aatKitConfiguration);
        // Placements are created only after AATKit.init has run, and each call returns the int id
        // that the delegate callbacks above receive as their argument; aatkitNoAd compares against
        // that id.
        aatFullscreenPlacementId = AATKit.createPlacement("Fullscreen", PlacementSize.Fullscreen);
        aatNativePlacementId = AATKit.createNativeAdPlacement("Native", false);
        aatBannerPlacementId = AATKit.createPlacement("Banner", PlacementSize.Banner320x53);
    }

    public int getAatNativePlacementId() {
        return aatNativePlacementId;
    }

    public int getAATFullscreenPlacementId() {
        return aatFullscreenPlacementId;
    }

    public int getAatBannerPlacementId() {
        return aatBannerPlacementId;
    }
}
