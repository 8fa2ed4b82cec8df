/*
 * Tests the screen that opens a chat for a typed phone number, reached from MainActivity's menu or
 * from a dial intent. It covers the country code taken from the SIM, input validation, the toast
 * shown when the app is absent, and the view intent built once that package is installed.
 */
package com.galrilio.silenteye.ui.open_in_whatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.galrilio.silenteye.MainActivity;
import com.galrilio.silenteye.R;
import com.hbb20.CountryCodePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OpenWhatsappTest {

    @Test
    public void typedNumberOpensTheChatInWhatsapp() {
        Context app = RuntimeEnvironment.getApplication();
        // A gb SIM country makes the picker default to 44.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("gb");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.menu_open_whatsapp);
        shadowOf(Looper.getMainLooper()).idle();
        CountryCodePicker picker = activity.findViewById(R.id.ccp);
        assertEquals("44", picker.getSelectedCountryCode());
        EditText number = activity.findViewById(R.id.phoneNumberEditTxt);

        // Whitespace-only input counts as empty: the field shows an error and nothing starts.
        number.setText("  ");
        activity.findViewById(R.id.btnopeninwhatsapp).performClick();
        assertEquals(activity.getString(R.string.whatsapp_number_error), number.getError().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        number.setText("7700900123");
        ((EditText) activity.findViewById(R.id.content_txt)).setText("Hi there & bye");
        activity.findViewById(R.id.btnopeninwhatsapp).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.whatsapp_not_installed), ShadowToast.getTextOfLatestToast());

        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Only after a package named com.whatsapp is installed does the click start a view intent
        // bound to that package.
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        activity.findViewById(R.id.btnopeninwhatsapp).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("com.whatsapp", intent.getPackage());
        assertEquals(Uri.parse("https://api.whatsapp.com/send?phone=447700900123&text=Hi+there+%26+bye"), intent.getData());
    }

    @Test
    public void telNumberWithCountryCodeIsPrefilled() {
        // A tel URI with +91 is split into the country code 91 and the remaining ten digits for
        // the number field.
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+919876543210"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, dial).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("91", ((CountryCodePicker) activity.findViewById(R.id.ccp)).getSelectedCountryCode());
        assertEquals("9876543210", ((EditText) activity.findViewById(R.id.phoneNumberEditTxt)).getText().toString());
    }
}
