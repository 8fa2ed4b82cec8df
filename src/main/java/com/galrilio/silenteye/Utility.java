/*
 * Static helpers that read and write the shared preferences and act on them. They store first-run
 * defaults, schedule or cancel the daily quote alarm, request or drop device admin, and start or
 * stop SilentEyeService from the stored switches. The enable methods store a flag first and then
 * apply it, so the scheduler and the service decide from preferences alone. Other helpers format
 * Unix seconds, capture a view as a bitmap, open WhatsApp chats and pace interstitial ads.
 */
package com.galrilio.silenteye;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import com.galrilio.silenteye.Perference.Constants;
import com.galrilio.silenteye.Perference.PreferenceUtils;
import com.galrilio.silenteye.ads.AdMob;
import com.galrilio.silenteye.application.SilentEyeApplication;
import com.galrilio.silenteye.billing.NewBillingSingleton;
import com.galrilio.silenteye.device_admin.DeviceAdminSettings;
import com.galrilio.silenteye.login.LoginUtility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * App-wide helpers over the stored preferences, alarms, the service and formatting.
 */
public class Utility {

    /**
     * Counts ad checks for non-purchasing users within this process; it starts at 0 on every
     * process start and is never saved.
     */
    private static int fullScreenAdsCounter = 0;

    /**
     * Stores the defaults once, on the first run.
     */
    public static void defaultPrefernce() {
        PreferenceUtils preferences = PreferenceUtils.getInstance();
        if (preferences.getBoolean(Constants.IsPreferenceInIt)) {
            return;
        }
        preferences.putPreference(Constants.numberOfAttemptsPreference, 2);
        // Stored as "H:M" with no zero padding; setDailyQuoteNotification splits it on the colon
        // and parses each side.
        preferences.putPreference(Constants.DailyQuoteNotificationTime, "9:0");
        preferences.putPreference(Constants.DailyQuoteNotificationEnable, true);
        preferences.putPreference(Constants.shouldShowChargingNotificationAndAlert, true);
        // The guard flag is written last, so a run that stops before this line writes all the
        // defaults again the next time.
        preferences.putPreference(Constants.IsPreferenceInIt, true);
    }

    /**
     * Sets a daily alarm at the stored "H:M" time while quote notifications are on, else cancels
     * it.
     */
    public static void setDailyQuoteNotification() {
        Context context = SilentEyeApplication.getApplication();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The PendingIntent is built the same way for both branches, so cancel matches the alarm
        // that setRepeating set.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, DailyQuoteReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (!PreferenceUtils.getInstance().getBoolean(Constants.DailyQuoteNotificationEnable)) {
            alarmManager.cancel(pendingIntent);
            return;
        }
        // Example: "9:0" splits into "9" and "0", which gives 09:00:00.000 today.
        String[] time = PreferenceUtils.getInstance().getString(Constants.DailyQuoteNotificationTime).split(":");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(time[1]));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // If 09:00 has already passed, say at 10:30, the first alarm moves to 09:00 tomorrow so
        // that it does not fire at once.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        // Since API 19 repeating alarms are inexact, so delivery may drift from the set minute.
        // Setting an alarm with an equal PendingIntent replaces any earlier one.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    public static void enableDisableDailyNotification(boolean enable) {
        // The flag is stored before rescheduling because setDailyQuoteNotification reads it back
        // from preferences.
        PreferenceUtils.getInstance().putPreference(Constants.DailyQuoteNotificationEnable, enable);
        setDailyQuoteNotification();
    }

    /**
     * Enabling asks the system to make the app a device admin when it is not one yet; disabling
     * removes the admin.
     */
    public static void enableDisableSilentEye(boolean enable) {
        Context context = SilentEyeApplication.getApplication();
        PreferenceUtils.getInstance().putPreference(Constants.enableSilentEye, enable);
        if (enable) {
            if (!DeviceAdminSettings.isDeviceAdmin(context)) {
                Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, DeviceAdminSettings.getComponentName(context));
                // NEW_TASK is required because the prompt is started from the application context,
                // not from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The outcome of the admin prompt is not awaited; startStopServiceAccording below
                // runs straight away.
                context.startActivity(intent);
            }
        } else {
            DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            devicePolicyManager.removeActiveAdmin(DeviceAdminSettings.getComponentName(context));
        }
        startStopServiceAccording();
    }

    /**
     * The service runs while intruder detection or the charging notifications are on.
     */
    public static void startStopServiceAccording() {
        Context context = SilentEyeApplication.getApplication();
        Intent intent = new Intent(context, SilentEyeService.class);
        // The service runs if either switch is on; for example, intruder detection off but
        // charging alerts on still starts it. Calling startService on a running service only
        // delivers another onStartCommand.
        if (PreferenceUtils.getInstance().getBoolean(Constants.enableSilentEye)
                || PreferenceUtils.getInstance().getBoolean(Constants.shouldShowChargingNotificationAndAlert)) {
            context.startService(intent);
        } else {
            context.stopService(intent);
        }
    }

    public static void enableDisableEmailNotification(boolean enable) {
        PreferenceUtils.getInstance().putPreference(Constants.EmailNotifcationEnable, enable);
    }

    public static String getEmailAddress() {
        return PreferenceUtils.getInstance().getString(Constants.EmailAddress);
    }

    /**
     * With no stored address, the login's email becomes the address for email notifications.
     */
    public static void updateEmailAddress() {
        String email = LoginUtility.getEmail();
        // An address that is already stored is never replaced, and nothing is stored while the
        // login has no email.
        if (getEmailAddress() == null && email != null) {
            PreferenceUtils.getInstance().putPreference(Constants.EmailAddress, email);
        }
    }

    public static boolean isValidEmail(String email) {
        // Null or empty input returns false before the pattern is checked.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getDate(long seconds) {
        // The argument is Unix seconds, multiplied by 1000 for Date; formatting uses the default
        // locale and time zone.
        return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(new Date(seconds * 1000));
    }

    public static String getTime(long seconds) {
        // "hh" is the 12-hour clock and "a" adds the AM/PM marker.
        return new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(new Date(seconds * 1000));
    }

    public static Bitmap screenShot(View view) {
        // The view must already be laid out: a zero width or height makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Opens a WhatsApp chat with the number (country code digits first) and the text typed in.
     */
    public static void openInWhatsapp(String number, Activity activity, String text) {
        try {
            // This call only probes for the app. getPackageInfo throws NameNotFoundException when
            // WhatsApp is not installed, which leads to the toast below.
            activity.getPackageManager().getPackageInfo("com.whatsapp", 0);
            // The text is URL-encoded so spaces and "&" cannot split the query; the number is
            // inserted as given.
            String url = "https://api.whatsapp.com/send?phone=" + number + "&text=" + URLEncoder.encode(text, "UTF-8");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setPackage("com.whatsapp");
            activity.startActivity(intent);
        } catch (PackageManager.NameNotFoundException | UnsupportedEncodingException e) {
            Toast.makeText(activity, R.string.whatsapp_not_installed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * For users without the ad-free purchase, every fifth call shows an interstitial.
     */
    public static void checkAndShowFullScreenAds(Activity activity) {
        if (NewBillingSingleton.getInstance(activity).isAdsPurchased()) {
            return;
        }
        fullScreenAdsCounter++;
        // Example: calls 1 to 4 show nothing, and the fifth, tenth and so on show an ad. Purchased
        // users return before the counter moves.
        if (fullScreenAdsCounter % 5 == 0) {
            AdMob.get().showInterstitialAd(null, activity, false, false);
        }
    }
}
