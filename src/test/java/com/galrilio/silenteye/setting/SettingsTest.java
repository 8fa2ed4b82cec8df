/*
 * Checks the settings screen, reached through MainActivity's settings menu item, together with its
 * custom two-button dialog and the email address pop-up. Each control is clicked and its effect
 * read back from the shared PreferenceUtils store, the started intents and services, the alarm
 * manager shadow or the latest dialog. Robolectric gives every test a fresh application, so the
 * values checked first are the screen's fallbacks rather than stored ones.
 */
package com.galrilio.silenteye.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.galrilio.silenteye.MainActivity;
import com.galrilio.silenteye.Perference.Constants;
import com.galrilio.silenteye.Perference.PreferenceUtils;
import com.galrilio.silenteye.R;
import com.galrilio.silenteye.SilentEyeService;
import com.galrilio.silenteye.billing.NewBillingSingleton;
import com.galrilio.silenteye.device_admin.DeviceAdminSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final PreferenceUtils prefs = PreferenceUtils.getInstance();

    /**
     * Opens settings the way a user would, so the menu routing is covered too; the intent
     * MainActivity starts is fed to a fully set-up controller.
     */
    private ActivityController<SettingActivity> openSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SettingActivity.class, intent).setup();
    }

    private static String text(SettingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void customDialogButtonsHandOverTheShownDialog() {
        SettingActivity activity = openSettings().get();
        List<Integer> pressed = new ArrayList<>();
        // One round per button: the first id must report BUTTON_POSITIVE and the second
        // BUTTON_NEGATIVE, as the list assertion after the loop shows.
        for (int button : new int[]{R.id.textView4, R.id.textView3}) {
            CustomDialog builder = new CustomDialog(activity);
            // The listener dismisses whatever dialog it is handed; the isShowing check then proves
            // that argument is the dialog show() returned.
            DialogInterface.OnClickListener close = (dialog, which) -> {
                pressed.add(which);
                dialog.dismiss();
            };
            builder.setPositiveBtn("Yes", close);
            builder.setNegativeBtn("No", close);
            AlertDialog shown = builder.show();
            shown.findViewById(button).performClick();
            assertFalse(shown.isShowing());
        }
        assertEquals(Arrays.asList(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE), pressed);
    }

    @Test
    public void settingsShowTheDefaultsAndStoreEachControl() {
        SettingActivity activity = openSettings().get();
        Switch intruder = activity.findViewById(R.id.intruderDetectionSwitch);
        Switch quotes = activity.findViewById(R.id.quote_notification_switch);
        assertFalse(intruder.isChecked());
        assertTrue(quotes.isChecked());
        // Defaults: detection off, quotes on at 9:00, two attempts, and the email row hidden for a
        // user without the ad-free purchase.
        assertEquals("Take Photos after 2 Attempts", text(activity, R.id.txtNumberOfAttempts));
        assertEquals("09:00 am", text(activity, R.id.quote_notification_time));
        assertEquals("v 1.0", text(activity, R.id.version));
        assertEquals(View.GONE, activity.findViewById(R.id.email_notification_layout).getVisibility());

        // Turning detection on stores the flag, asks to add DeviceAdminSettings as device admin
        // and starts SilentEyeService.
        intruder.performClick();
        assertTrue(prefs.getBoolean(Constants.enableSilentEye));
        Intent admin = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, admin.getAction());
        ComponentName component = new ComponentName(app, DeviceAdminSettings.class);
        assertEquals(component, admin.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertEquals(SilentEyeService.class.getName(), shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Marking the admin active first lets the second click show that turning detection off
        // clears the flag and removes the admin.
        shadowOf(dpm).setActiveAdmin(component);
        intruder.performClick();
        assertFalse(prefs.getBoolean(Constants.enableSilentEye));
        assertFalse(dpm.isAdminActive(component));

        activity.findViewById(R.id.quote_notification_timer).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Choosing 21:05 stores the unpadded 21:5, shows 09:05 pm on a twelve-hour clock and
        // schedules the alarm at that hour and minute.
        picker.updateTime(21, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("21:5", prefs.getString(Constants.DailyQuoteNotificationTime));
        assertEquals("09:05 pm", text(activity, R.id.quote_notification_time));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
        assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, at.get(Calendar.MINUTE));
        // updateDailyQuoteTimeOnUI reads the stored value back, so 12:30 shows as 12:30 pm, with
        // noon kept as 12 rather than 00.
        prefs.putPreference(Constants.DailyQuoteNotificationTime, "12:30");
        activity.updateDailyQuoteTimeOnUI();
        assertEquals("12:30 pm", text(activity, R.id.quote_notification_time));

        // Switching quotes off clears the flag and cancels the alarm, leaving none scheduled.
        quotes.performClick();
        assertFalse(prefs.getBoolean(Constants.DailyQuoteNotificationEnable));
        assertNull(shadowOf(alarms).getNextScheduledAlarm());

        activity.findViewById(R.id.unlockAttempts).performClick();
        Dialog attempts = ShadowDialog.getLatestDialog();
        // The radio buttons are found by tag; tag 2 starts checked to match the default of two
        // attempts.
        assertTrue(((RadioButton) attempts.findViewById(R.id.radio_group).findViewWithTag("2")).isChecked());
        ((RadioButton) attempts.findViewById(R.id.radio_group).findViewWithTag("4")).performClick();
        // Confirming stores 4, updates the label text and dismisses the dialog.
        attempts.findViewById(R.id.btSelectedAttempts).performClick();
        assertEquals(4, prefs.getInt(Constants.numberOfAttemptsPreference));
        assertEquals("Take Photos after 4 Attempts", text(activity, R.id.txtNumberOfAttempts));
        assertFalse(attempts.isShowing());
    }

    @Test
    public void paidUsersSetTheEmailAddress() {
        // Recording the ad-free purchase before the screen opens is what makes the email row
        // visible.
        NewBillingSingleton.getInstance(app).setAdsFreePurchased(true);
        ActivityController<SettingActivity> controller = openSettings();
        SettingActivity settings = controller.get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.email_notification_layout).getVisibility());
        Switch email = settings.findViewById(R.id.email_notification_switch);
        // With no stored address the switch will not turn on and a toast asks for an email first.
        email.performClick();
        assertFalse(email.isChecked());
        assertEquals(settings.getString(R.string.enter_email_first), ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.email_address_layout).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        EmailAddressPopUp popUp = Robolectric.buildActivity(EmailAddressPopUp.class, intent).setup().get();
        EditText address = popUp.findViewById(R.id.edittext);
        address.setText("me@example");
        popUp.findViewById(R.id.button).performClick();
        assertFalse(popUp.isFinishing());
        assertEquals(popUp.getString(R.string.email_validation), ShadowToast.getTextOfLatestToast());
        assertNull(prefs.getString(Constants.EmailAddress));
        address.setText("me@example.com");
        popUp.findViewById(R.id.button).performClick();
        assertTrue(popUp.isFinishing());
        assertEquals("me@example.com", prefs.getString(Constants.EmailAddress));

        // Resuming reloads the saved address into the row, and the switch now reads as on.
        controller.pause().resume();
        assertEquals("me@example.com", text(settings, R.id.email_address));
        assertTrue(((Switch) settings.findViewById(R.id.email_notification_switch)).isChecked());
    }
}
