/*
 * Robolectric tests of the app's ad paths when no ad fills: the banner container, interstitial
 * requests through AdMob and Utility, and native ads on quote cards, for an unpaid and a paid
 * user. The handler records failure callbacks in failed, which starts false in every test because
 * JUnit builds a new instance each time. interstitialTries counts load attempts through log lines.
 */
package com.galrilio.silenteye.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrilio.silenteye.MainActivity;
import com.galrilio.silenteye.R;
import com.galrilio.silenteye.Utility;
import com.galrilio.silenteye.application.SilentEyeApplication;
import com.galrilio.silenteye.billing.NewBillingSingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private final SilentEyeApplication app = SilentEyeApplication.getApplication();
    private boolean failed;

    private final AdMob.InterstitialAdEventHandler handler = new AdMob.InterstitialAdEventHandler() {
        @Override
        public void onAdFailedToLoad() {
            failed = true;
        }

        @Override
        public void onAdShown() {
        }

        @Override
        public void onAdClosed() {
        }
    };

    // each interstitial try loads IronSource, whose no-fill AdMob logs as "irc faile"
    private int interstitialTries(MainActivity activity) {
        // Drains earlier queued work first, so its log lines fall into the baseline and not into
        // the count.
        shadowOf(Looper.getMainLooper()).idle();
        int before = ShadowLog.getLogsForTag("irc faile").size();
        // Five calls in a row; the unpaid test expects only one load from them and the paid test
        // none.
        for (int i = 0; i < 5; i++) {
            Utility.checkAndShowFullScreenAds(activity);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowLog.getLogsForTag("irc faile").size() - before;
    }

    @Test
    public void bannerIsAttachedThenDetachedOnNoFill() {
        // The activity is created and started but not resumed, so the listener below is in place
        // before the banner is added.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start();
        final List<String> events = new ArrayList<>();
        ViewGroup frame = controller.get().findViewById(R.id.bannerAdLayout1);
        frame.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                events.add("added");
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                events.add("removed");
            }
        });
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        // The banner view is added and then, once no ad fills, removed again, in that order.
        assertEquals(Arrays.asList("added", "removed"), events);
    }

    @Test
    public void unpaidInterstitialWithNoFillFails() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // For an unpaid user with no fill, the call returns false and reports the failure through
        // the handler.
        assertFalse(AdMob.get().showInterstitialAd(handler, activity, false, false));
        assertTrue(failed);
        assertEquals(1, interstitialTries(activity));
        View card = LayoutInflater.from(activity).inflate(R.layout.quote_view, null);
        // With no native ad available, the quote card gets none and the call returns false.
        assertFalse(NativeAdsHandler.getInstance().setAATAdForView(card, 0));
    }

    @Test
    public void paidUserSkipsBannerAndInterstitials() {
        // Set before the activity is built, so no banner is ever added.
        NewBillingSingleton.getInstance(app).setAdsFreePurchased(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.bannerAdLayout1)).getChildCount());
        // For the paid user the call returns true, with no failure callback and nothing loaded.
        assertTrue(AdMob.get().showInterstitialAd(handler, activity, false, false));
        assertFalse(failed);
        assertEquals(0, interstitialTries(activity));
        // With the first flag true, the paid state does not skip the request: the call returns
        // false and reports failure.
        assertFalse(AdMob.get().showInterstitialAd(handler, activity, true, false));
        assertTrue(failed);
    }
}
