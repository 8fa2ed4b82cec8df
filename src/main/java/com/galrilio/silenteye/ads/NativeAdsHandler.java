/*
 * Loads native ads and binds them into a shared layout. AATKit native ads are requested through
 * reloads on the main thread. setAATAdForView takes one ad from the placement and fills the views
 * with its title, body, call-to-action, icon and image, moving to the next ad up to a fixed number
 * of times when one is expired, not ready or from the Facebook network. A separate Google AdLoader
 * path tops up a list of unified native ads in batches of eight and forwards ad clicks to a
 * NativeAdsCallBack when one is set. All state lives in one eagerly created instance.
 */
package com.galrilio.silenteye.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrilio.silenteye.R;
import com.galrilio.silenteye.application.SilentEyeApplication;
import com.galrilio.silenteye.billing.NewBillingSingleton;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.AdChoicesView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.taltator.addapptr.AATKit;
import com.taltator.addapptr.AdNetwork;
import com.taltator.addapptr.ad.NativeAdData;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class NativeAdsHandler {

    /**
     * Built when the class is initialised, so getInstance never returns null and needs no locking.
     */
    private static final NativeAdsHandler ourInstance = new NativeAdsHandler();
    private AdLoader admobNativeAdLoader;
    private List<UnifiedNativeAd> mAdmobNativeAds = new ArrayList<>();
    private boolean isMintCacheInProcess = false;
    /**
     * Batch size for the Google loader. With 8, a new batch is requested only while the list holds
     * 6 or fewer ads.
     */
    private int numberOfNativeAdsRequiredForAdmob = 8;
    private NativeAdsCallBack nativeAdsCallBack;

    public static NativeAdsHandler getInstance() {
        return ourInstance;
    }

    /**
     * The background thread only posts to the main looper, so on this path preCacheAATAds runs on
     * the main thread and then posts its own work once more.
     */
    public void preCacheNativeAds() {
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        new Handler(Looper.getMainLooper()).post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        preCacheAATAds();
                                    }
                                });


                    }
                }).start();
    }

    public void preCacheAATAds() {
        // Nothing is requested once ad removal has been bought.
        if (!NewBillingSingleton.getInstance(SilentEyeApplication.getApplication()).isAdsPurchased()) {
            new Handler(Looper.getMainLooper()).post(
                    new Runnable() {
                        @Override
                        public void run() {
                            int nativePlacementId = SilentEyeApplication.getApplication().getAatNativePlacementId();
                            // Asks AATKit to reload the native placement up to 10 times and stops
                            // at the first reload it refuses, so at most ten reloads are started
                            // per call.
                            for (int i = 0; i < 10; i++) {
                                if (!AATKit.reloadPlacement(nativePlacementId)) {
                                    break;
                                }
                            }
                        }
                    });

        }
    }

    public void cacheAdMbAds() {
        checkAndCacheAdmobNativeAd();
    }


    private void checkAndCacheAdmobNativeAd() {

        // Returns while a batch is still loading, so two batches never overlap.
        if (admobNativeAdLoader != null) {
            if (admobNativeAdLoader.isLoading()) {
                return;
            }
        }

        // Example with 8 required: 7 cached ads gives 7 > 6 and the method returns, while 6 cached
        // ads goes on and requests 8 more, so the list can grow past 8.
        if (mAdmobNativeAds.size() > (numberOfNativeAdsRequiredForAdmob - 2)) {
            return;
        }

        admobNativeAdLoader = new AdLoader.Builder(SilentEyeApplication.getApplication(),
                SilentEyeApplication.getApplication().getString(R.string.admob_native_ad_id)).forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                Log.e("Admob native", "Loaded");
                // Each ad in a batch arrives through its own callback and is appended; nothing
                // here removes ads from the list.
                mAdmobNativeAds.add(unifiedNativeAd);
                admobNativeAdLoader.isLoading();
            }
        }).withAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("Admob native", "Failed" + errorCode);
                admobNativeAdLoader.isLoading();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();

                // A callback that throws is dropped, so later clicks are no longer forwarded to
                // it.
                try {
                    if (nativeAdsCallBack != null) {
                        nativeAdsCallBack.onAdClicked();
                    }
                } catch (Exception ex) {
                    nativeAdsCallBack = null;
                }
            }
        }).build();
        // One request asks for up to numberOfNativeAdsRequiredForAdmob ads, each delivered to the
        // listener above.
        admobNativeAdLoader.loadAds(new AdRequest.Builder().build(), numberOfNativeAdsRequiredForAdmob);
    }


    /**
     * depth counts attempts. Called with 0, it tries at depths 0, 1 and 2 and returns false when
     * it reaches depth 3, because 3 + 1 > 3. It returns true only when an ad was attached to the
     * layout.
     */
    public boolean setAATAdForView(View view, int depth) {
        if (depth + 1 > 3) {
            return false;
        }
        // An ad space is reported to AATKit on every attempt, retries included, before an ad is
        // taken.
        AATKit.reportAdSpaceForPlacement(SilentEyeApplication.getApplication().getAatNativePlacementId());

        NativeAdData nativeAdData = AATKit.getNativeAd(SilentEyeApplication.getApplication().getAatNativePlacementId());
        if (nativeAdData != null) {
            boolean expired = AATKit.isNativeAdExpired(nativeAdData);
            boolean ready = AATKit.isNativeAdReady(nativeAdData);
            // An expired or unready ad is skipped by recursing, which takes the next ad from the
            // placement. When the placement is empty, getNativeAd returns null and the method
            // returns false.
            if (expired || !ready) {
                return setAATAdForView(view, depth + 1);
            } else {
                // Both media views start hidden, and the branch below shows the one that fits the
                // ad's network.
                ImageView mediaImage = view.findViewById(R.id.media_view_other);
                view.findViewById(R.id.media_view_admob).setVisibility(View.GONE);
                mediaImage.setVisibility(View.GONE);
                view.findViewById(R.id.admob_adChoice).setVisibility(View.VISIBLE);
                UnifiedNativeAdView adV = view.findViewById(R.id.native_ad_view);

                // For Google-served networks, the ad is bound through the UnifiedNativeAdView with
                // its own MediaView. mediaImage is then cleared, so no image is loaded into it and
                // null is passed when attaching.
                if (AATKit.getNativeAdNetwork(nativeAdData) == AdNetwork.ADMOB || AATKit.getNativeAdNetwork(nativeAdData) == AdNetwork.DFP) {
                    view.findViewById(R.id.media_view_admob).setVisibility(View.VISIBLE);
                    adV.setMediaView((MediaView) view.findViewById(R.id.media_view_admob));
                    adV.setAdChoicesView((AdChoicesView) view.findViewById(R.id.admob_adChoice));
                    adV.setBodyView(view.findViewById(R.id.body));
                    adV.setHeadlineView(view.findViewById(R.id.primary));
                    adV.setIconView(view.findViewById(R.id.icon));
                    adV.setCallToActionView(view.findViewById(R.id.cta));
                    mediaImage = null;
                } else if (nativeAdData != null && AATKit.getNativeAdNetwork(nativeAdData) == AdNetwork.FACEBOOK) {
                    return setAATAdForView(view, depth + 1);
                } else {
                    // Other networks show the plain ImageView, which receives the image URL
                    // further down.
                    mediaImage.setVisibility(View.VISIBLE);
                }
                String title = AATKit.getNativeAdTitle(nativeAdData);
                // A missing text field is made INVISIBLE rather than GONE, so it keeps its space
                // in the layout.
                if (title != null) {
                    ((TextView) view.findViewById(R.id.primary)).setText(title);
                    view.findViewById(R.id.primary).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.primary).setVisibility(View.INVISIBLE);
                }
                String description = AATKit.getNativeAdDescription(nativeAdData);
                if (description != null) {
                    ((TextView) view.findViewById(R.id.body)).setText(description);
                    view.findViewById(R.id.body).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.body).setVisibility(View.INVISIBLE);
                }
                String callToAction = AATKit.getNativeAdCallToAction(nativeAdData);
                if (callToAction != null) {
                    view.findViewById(R.id.cta).setVisibility(View.VISIBLE);
                    ((Button) view.findViewById(R.id.cta)).setText(callToAction);
                } else {
                    view.findViewById(R.id.cta).setVisibility(View.INVISIBLE);
                }

                // Use Picasso to load media for icon and main image
                String iconUrl = AATKit.getNativeAdIconUrl(nativeAdData);
                if (iconUrl != null) {
                    view.findViewById(R.id.icon).setVisibility(View.VISIBLE);
                    Picasso.get().load(iconUrl).into(((ImageView) view.findViewById(R.id.icon)));
                } else {
                    // A missing icon is GONE, unlike the text fields, so its space collapses.
                    view.findViewById(R.id.icon).setVisibility(View.GONE);
                }
                String imageUrl = AATKit.getNativeAdImageUrl(nativeAdData);
                // The image is loaded only on the non-Google branch, since mediaImage is null on
                // the Google branch.
                if (imageUrl != null && mediaImage != null) {
                    Picasso.get().load(imageUrl).into(mediaImage);
                }

                // Attach all resources
                AATKit.attachNativeAdToLayout(nativeAdData, adV, mediaImage, (ImageView) view.findViewById(R.id.icon));
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Starts AATKit precaching and returns false without binding anything to the view.
     */
    public boolean setAdViewForView(View view) {
        preCacheNativeAds();
        return false;
    }

    /**
     * onAdClicked is called from the Google loader's click listener.
     */
    public interface NativeAdsCallBack {
        void onAdClicked();

        void onAdClosed();
    }
}
