/*
 * Base fragment whose onResume asks Utility to check for and show a full-screen ad in the host
 * activity; subclasses inherit the view field and may override the banner ad id.
 */
package com.galrilio.silenteye.ui;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.galrilio.silenteye.Utility;
import com.google.android.gms.ads.AdView;

public class BaseFragment extends Fragment {

    protected View view;
    private AdView mAdView;
    private int adLoadTried = 0;

    @Override
    public void onResume() {
        super.onResume();
        Utility.checkAndShowFullScreenAds(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected String getMintBannerAdId() {
        return "YOUR_MINTEGRAL_BANNER_AD_ID";
    }
}
