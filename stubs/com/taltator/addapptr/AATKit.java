// Stand-in for the AATKit ad SDK: placements get ids, no ad is ever there.
package com.taltator.addapptr;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.taltator.addapptr.ad.NativeAdData;
import com.taltator.addapptr.ad.VASTAdData;

import java.util.ArrayList;
import java.util.List;

public class AATKit {

    public enum Consent { WITHHELD, OBTAINED, UNKNOWN }

    public interface Delegate {
        void aatkitHaveAd(int placementId);

        void aatkitNoAd(int placementId);

        void aatkitHaveVASTAd(int placementId, VASTAdData data);

        void aatkitPauseForAd(int placementId);

        void aatkitResumeAfterAd(int placementId);

        void aatkitObtainedAdRules(boolean fromServer);

        void aatkitUnknownBundleId();

        void aatkitShowingEmpty(int placementId);

        void aatkitUserEarnedIncentive(int placementId);

        void aatkitHaveAdForPlacementWithBannerView(int placementId, BannerPlacementLayout layout);
    }

    private static AATKitConfiguration configuration;
    // one entry per placement id: its banner view, null for other placements
    private static List<BannerPlacementLayout> placements = new ArrayList<>();

    public static void init(AATKitConfiguration config) {
        configuration = config;
        placements = new ArrayList<>();
    }

    public static int createPlacement(String name, PlacementSize size) {
        placements.add(size == PlacementSize.Fullscreen ? null : new BannerPlacementLayout(configuration.getContext()));
        return placements.size() - 1;
    }

    public static int createNativeAdPlacement(String name, boolean supportsMainImage) {
        placements.add(null);
        return placements.size() - 1;
    }

    public static View getPlacementView(int placementId) {
        return placementId >= 0 && placementId < placements.size() ? placements.get(placementId) : null;
    }

    public static void startPlacementAutoReload(int placementId) {
        reloadPlacement(placementId);
    }

    public static void stopPlacementAutoReload(int placementId) {
    }

    public static boolean reloadPlacement(final int placementId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                configuration.getDelegate().aatkitNoAd(placementId);
            }
        });
        return true;
    }

    public static boolean hasAdForPlacement(int placementId) {
        return false;
    }

    public static boolean showPlacement(int placementId) {
        return false;
    }

    public static void onActivityResume(Activity activity) {
    }

    public static void onActivityPause(Activity activity) {
    }

    public static void reportAdSpaceForPlacement(int placementId) {
    }

    public static NativeAdData getNativeAd(int placementId) {
        return null;
    }

    public static boolean isNativeAdExpired(NativeAdData ad) {
        return true;
    }

    public static boolean isNativeAdReady(NativeAdData ad) {
        return false;
    }

    public static AdNetwork getNativeAdNetwork(NativeAdData ad) {
        return null;
    }

    public static String getNativeAdTitle(NativeAdData ad) {
        return null;
    }

    public static String getNativeAdDescription(NativeAdData ad) {
        return null;
    }

    public static String getNativeAdCallToAction(NativeAdData ad) {
        return null;
    }

    public static String getNativeAdIconUrl(NativeAdData ad) {
        return null;
    }

    public static String getNativeAdImageUrl(NativeAdData ad) {
        return null;
    }

    public static void attachNativeAdToLayout(NativeAdData ad, ViewGroup layout, View mainImageView, View iconView) {
    }
}
