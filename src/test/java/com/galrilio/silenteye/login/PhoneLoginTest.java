/*
 * Robolectric tests of phone login: the number screen's validation and hand-off, then
 * OTPVerifyActivity's paths for a code read from the logged SMS, for short or wrong codes, and for
 * a SIM whose own number matches. verify opens the verify screen for +91 9876543210 and counts
 * LoginSuccessFul broadcasts. submit types a code and presses submit, and assertLoggedInAndClosed
 * checks the stored login, the delayed close and the single broadcast.
 */
package com.galrilio.silenteye.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galrilio.silenteye.R;
import com.galrilio.silenteye.application.SilentEyeApplication;
import com.hbb20.CountryCodePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {

    private final SilentEyeApplication app = SilentEyeApplication.getApplication();
    private int broadcasts;

    private OTPVerifyActivity verify() {
        // Registered before the activity is set up, so a login that completes during setup is
        // still counted.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts++;
            }
        }, new IntentFilter("LoginSuccessFul"));
        Intent intent = new Intent(app, OTPVerifyActivity.class).putExtra("phonenumber", "9876543210").putExtra("code", "91");
        OTPVerifyActivity activity = Robolectric.buildActivity(OTPVerifyActivity.class, intent).setup().get();
        // Lets sending the code, or the SIM number match, run before the test looks at toasts and
        // logs.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void submit(OTPVerifyActivity activity, String code) {
        ((EditText) activity.findViewById(R.id.inputCode)).setText(code);
        // Calls the click handler directly with no view, so the handler must not rely on its
        // argument.
        activity.onSubmitClicked(null);
    }

    private void assertLoggedInAndClosed(OTPVerifyActivity activity) {
        assertEquals("9876543210", LoginUtility.getLogedInNumbr());
        assertEquals("91", LoginUtility.getLoggedInCountryCode());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.checkmarkImage).getVisibility());
        // The screen stays open at first and is finishing once 800 ms of looper time pass, so the
        // close is delayed by at most that.
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertTrue(activity.isFinishing());
        assertEquals(1, broadcasts);
    }

    @Test
    public void loginScreenChecksTheNumberForTheChosenCountry() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CountryCodePicker) login.findViewById(R.id.ccp)).setCountryForNameCode("IN");
        EditText number = login.findViewById(R.id.phoneNumberEditTxt);
        number.setText("12345");
        login.findViewById(R.id.button).performClick();
        assertEquals(login.getString(R.string.invalid_phone_number), number.getError().toString());
        assertNull(shadowOf(login).getNextStartedActivity());

        // The number with a space is accepted and passed on without it, as 9876543210, together
        // with the country code 91.
        number.setText("98765 43210");
        login.findViewById(R.id.button).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(OTPVerifyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9876543210", next.getStringExtra("phonenumber"));
        assertEquals("91", next.getStringExtra("code"));
    }

    @Test
    public void sentCodeSignsIn() {
        OTPVerifyActivity activity = verify();
        assertEquals(app.getString(R.string.otpsent), ShadowToast.getTextOfLatestToast());
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("SMS");
        // The code is the text between ': ' and ' is' in the first SMS log line, so a line '...:
        // 123456 is ...' yields 123456.
        String text = sms.get(0).msg;
        submit(activity, text.substring(text.indexOf(": ") + 2, text.indexOf(" is")));
        shadowOf(Looper.getMainLooper()).idle();
        assertLoggedInAndClosed(activity);
    }

    @Test
    public void shortOrWrongCodeShowsInvalidOtp() {
        OTPVerifyActivity activity = verify();
        String sent = ShadowLog.getLogsForTag("SMS").get(0).msg;
        // A three-digit code is refused at once: a toast appears, the progress bar stays hidden
        // and the input stays shown.
        submit(activity, "123");
        assertEquals(app.getString(R.string.invalid_otp), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.inputContainer).getVisibility());

        ShadowToast.reset();
        // Moves 30 seconds on, past the resend countdown, before the second try.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Picks a six-digit code that is sure to differ from the one sent: 111111 if 000000 was
        // sent, otherwise 000000.
        submit(activity, sent.contains(": 000000 ") ? "111111" : "000000");
        // The input is hidden while the code is checked; draining the looper then shows the
        // rejection and brings the input back.
        assertEquals(View.GONE, activity.findViewById(R.id.inputContainer).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.invalid_otp), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.inputContainer).getVisibility());
        // the countdown has ended, so a new code can be asked for
        assertTrue(activity.findViewById(R.id.resend_timer).isClickable());
        assertNull(LoginUtility.getLogedInNumbr());

        // six digits before the code is sent
        ShadowToast.reset();
        Intent intent = new Intent(app, OTPVerifyActivity.class).putExtra("phonenumber", "9876543210").putExtra("code", "91");
        // The activity is only created, not started, so no code has been sent yet and any six
        // digits are refused.
        submit(Robolectric.buildActivity(OTPVerifyActivity.class, intent).create().get(), "123456");
        assertEquals(app.getString(R.string.invalid_otp), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void simsOwnNumberLogsInWithoutCode() {
        // The permissions and a SIM number, +919876543210, that matches the requested number let
        // the screen log in without sending an SMS.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("+919876543210");
        OTPVerifyActivity activity = verify();
        assertTrue(ShadowLog.getLogsForTag("SMS").isEmpty());
        assertLoggedInAndClosed(activity);
    }
}
