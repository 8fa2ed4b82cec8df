/*
 * Shows an AATKit banner placement in the FrameLayout with id bannerAdLayout1 while
 * NewBillingSingleton reports that ads are not purchased, and gives subclasses a helper that hides
 * that container. onResume attaches the placement view and starts its auto-reload. onPause stops
 * the reload, detaches the view and unregisters the local receiver. The receiver is registered
 * once in onCreate for the Constants.OnAddapptrBannerNoFill action, and it also stops the reload
 * and detaches the view. Each resume also calls Utility.checkAndShowFullScreenAds.
 */
package com.galrilio.silenteye;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galrilio.silenteye.Perference.Constants;
import com.galrilio.silenteye.application.SilentEyeApplication;
import com.galrilio.silenteye.billing.NewBillingSingleton;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.taltator.addapptr.AATKit;

public class BaseActivity extends AppCompatActivity
{
    private boolean isAdWorkDone;
    private AdView adView;
    private boolean isAATAdsUsed;
    private FrameLayout bannerAdContainer;
    private com.google.android.gms.ads.AdView mAdView;
    private int adLoadTried=0;
    private boolean shouldUseMintBanner=false;
    private boolean isLoadBannerAdCalled=false;


    protected void loadBannerAd()
    {
        if(!NewBillingSingleton.getInstance(this).isAdsPurchased())
        {
            isLoadBannerAdCalled=true;
        }

    }



    /**
     * Only sets the container's visibility to GONE. The placement view stays attached and
     * auto-reload keeps running until onPause.
     */
    protected void removeAds()
    {

        bannerAdContainer= findViewById(R.id.bannerAdLayout1);
        bannerAdContainer.setVisibility(View.GONE);

    }

    /**
     * Any exception, including a missing layout id, is swallowed, so a failure just leaves the
     * banner slot empty.
     */
    private void addPlacementView(int placementId) {
        try {


            if (!NewBillingSingleton.getInstance(this).isAdsPurchased()) {
                bannerAdContainer= findViewById(R.id.bannerAdLayout1);
                // AATKit returns the same placement view for an id, so the same View object moves
                // between activities that share this base.
                final View bannerAdProvider= AATKit.getPlacementView(placementId);
                if (bannerAdProvider != null) {
                    FrameLayout.LayoutParams bannerAdLayoutLP = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    bannerAdLayoutLP.gravity = Gravity.CENTER;
                    // A View can have only one parent, so addView would throw
                    // IllegalStateException if it were still attached to another activity's
                    // container.
                    if (bannerAdProvider.getParent() != null) {
                        ((ViewGroup) bannerAdProvider.getParent()).removeView(bannerAdProvider);
                    }
                    bannerAdContainer.addView(bannerAdProvider, bannerAdLayoutLP);
                }
            } else {
                bannerAdContainer= findViewById(R.id.bannerAdLayout1);
                // When ads are purchased, the outer layout bannerAdLayout is hidden rather than
                // the inner bannerAdLayout1 container.
                findViewById(R.id.bannerAdLayout).setVisibility(View.GONE);

            }
        }catch (Exception ex)
        {

        }
    }

    /**
     * The view is detached from whatever parent it has, not only this activity's container. A null
     * placement view does nothing.
     */
    private void removePlacementView(int placementId)
    {
        bannerAdContainer= findViewById(R.id.bannerAdLayout1);
        final View bannerAdProvider= AATKit.getPlacementView(placementId);
        if (bannerAdProvider != null) {
            if (bannerAdProvider.getParent() != null)
                ((ViewGroup) bannerAdProvider.getParent()).removeView(bannerAdProvider);
        }


    }


    /**
     * On a no-fill broadcast the view is taken off screen and reload stops. The next onResume
     * attaches the view again and restarts the reload.
     */
    private BroadcastReceiver localBroadcastReciver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AATKit.stopPlacementAutoReload(SilentEyeApplication.getApplication().getAatBannerPlacementId());
            removePlacementView(SilentEyeApplication.getApplication().getAatBannerPlacementId());
           Handler handler= new Handler(Looper.getMainLooper());
           handler.post(new Runnable() {
               @Override
               public void run() {
               }
           });
        }
    };





    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The receiver is registered with the application context's LocalBroadcastManager, so only
        // broadcasts sent inside this process reach it.
        LocalBroadcastManager.getInstance(SilentEyeApplication.getApplication()).registerReceiver(localBroadcastReciver, new IntentFilter(Constants.OnAddapptrBannerNoFill));
}

    @Override
    protected void onResume() {
        super.onResume();
        try {
            AATKit.onActivityResume(this);
        }catch (Exception err)
        {

        }

        if(!NewBillingSingleton.getInstance(this).isAdsPurchased())
        {
            try {
                adView = new AdView(this, getString(R.string.facebook_banner_ad), AdSize.BANNER_HEIGHT_50);

                bannerAdContainer = findViewById(R.id.bannerAdLayout1);
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }

                // The view is attached before auto-reload starts, so loaded ads have a parent to
                // appear in.
                addPlacementView(SilentEyeApplication.getApplication().getAatBannerPlacementId());
                AATKit.startPlacementAutoReload(SilentEyeApplication.getApplication().getAatBannerPlacementId());


                isAdWorkDone = true;


            }catch (Exception err)
            {

            }

        }


        if(isAATAdsUsed)
        {
            addPlacementView(SilentEyeApplication.getApplication().getAatBannerPlacementId());
            AATKit.startPlacementAutoReload(SilentEyeApplication.getApplication().getAatBannerPlacementId());
            isAATAdsUsed=true;

        }

        Utility.checkAndShowFullScreenAds(this);
        try {
            NewBillingSingleton.getInstance(this).isAdsPurchased();
        }catch (Exception err)
        {

        }

    }




    @Override
    protected void onPause() {
        super.onPause();

        // The order mirrors onResume: reload stops first, then the view is detached so the next
        // activity can take it.
        AATKit.stopPlacementAutoReload(SilentEyeApplication.getApplication().getAatBannerPlacementId());
        removePlacementView(SilentEyeApplication.getApplication().getAatBannerPlacementId());

        try {
            AATKit.onActivityPause(this);
        }catch (Exception err)
        {

        }

        // The receiver is unregistered here, while registration happens only in onCreate.
        unregisterBroadcastReciver();
    }

    @Override
    protected void onDestroy() {
        unregisterBroadcastReciver();
        super.onDestroy();
    }

    /**
     * The field is set to null after unregistering, so the later call from onDestroy does nothing.
     * An exception from unregistering is swallowed.
     */
    private void  unregisterBroadcastReciver() {

        try {
            if (localBroadcastReciver != null) {
                LocalBroadcastManager.getInstance(SilentEyeApplication.getApplication()).unregisterReceiver(localBroadcastReciver);
                localBroadcastReciver = null;
            }
        } catch (Exception ex) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }
}
