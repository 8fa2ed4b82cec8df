/*
 * Robolectric check that starting the app leaves its first-run preferences and a non-negative
 * banner placement id in place. It also checks that MainActivity opens with SilentFragment in its
 * container, a visible text view and its title.
 */
package com.galrilio.silenteye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.galrilio.silenteye.Perference.Constants;
import com.galrilio.silenteye.Perference.PreferenceUtils;
import com.galrilio.silenteye.application.SilentEyeApplication;
import com.galrilio.silenteye.ui.silent.SilentFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsOnThePhotoLog() {
        assertTrue(PreferenceUtils.getInstance().getBoolean(Constants.IsPreferenceInIt));
        assertEquals("9:0", PreferenceUtils.getInstance().getString(Constants.DailyQuoteNotificationTime));
        assertTrue(SilentEyeApplication.getApplication().getAatBannerPlacementId() >= 0);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs anything posted to the main looper during setup, such as a pending fragment commit,
        // before the container is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SilentFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_view).getVisibility());
        assertEquals("Silent Eye", activity.getTitle().toString());
    }
}
