/*
 * Robolectric tests of the battery service. battery() fakes the system battery broadcast and
 * drains the main looper so the registered receivers run. The tests read what the service posted
 * through the shadow notification manager, and what was started or stopped through the shadow
 * application. They cover which preferences keep the service running, the charging-then-full
 * notification sequence with its full-screen screen, the preference that silences both, and the
 * push message that restarts the service only for a device admin.
 */
package com.galrilio.silenteye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrilio.silenteye.Perference.Constants;
import com.galrilio.silenteye.Perference.PreferenceUtils;
import com.galrilio.silenteye.application.SilentEyeApplication;
import com.galrilio.silenteye.device_admin.DeviceAdminSettings;
import com.galrilio.silenteye.ui.battery_utility.ChargingFullActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {

    private final Context app = SilentEyeApplication.getApplication();
    /**
     * Records service start and stop requests in queues; getNextStartedService and
     * getNextStoppedService take from them oldest first, or return null when empty.
     */
    private final ShadowApplication shadowApp = shadowOf(SilentEyeApplication.getApplication());
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    private void battery(int plugged, int status, int level) {
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_LEVEL, level));
        // Without this, the receivers' work stays queued and the assertions after each broadcast
        // would see the previous state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void serviceStartsAndStopsByThePreferences() {
        // With the default preferences the service starts. Turning the charging alert off then
        // stops it, and enabling the other preference starts it again, so either preference keeps
        // it running.
        Utility.startStopServiceAccording();
        assertEquals(SilentEyeService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        PreferenceUtils.getInstance().putPreference(Constants.shouldShowChargingNotificationAndAlert, false);
        Utility.startStopServiceAccording();
        assertEquals(SilentEyeService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
        PreferenceUtils.getInstance().putPreference(Constants.enableSilentEye, true);
        Utility.startStopServiceAccording();
        assertEquals(SilentEyeService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void chargingAndFullNotificationsFromBatteryBroadcasts() {
        // The service is only created, not started; creation is enough for the later broadcasts to
        // produce notifications.
        ServiceController<SilentEyeService> service = Robolectric.buildService(SilentEyeService.class).create();
        battery(BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING, 40);
        // Charging and full alerts share notification id 10, so each new alert replaces the last
        // and the text tracks the level, 40 and then 55.
        Notification charging = notifications.getNotification(10);
        assertEquals("Battery In Charging", shadowOf(charging).getContentTitle());
        assertEquals(" Battery Charged : 40", shadowOf(charging).getContentText());
        battery(BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING, 55);
        assertEquals(" Battery Charged : 55", shadowOf(notifications.getNotification(10)).getContentText());

        battery(BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_FULL, 100);
        Notification full = notifications.getNotification(10);
        assertEquals("Battery Is Full", shadowOf(full).getContentTitle());
        // a channel keeps its first importance, so the full alert's channel is not the charging one
        assertEquals(NotificationManager.IMPORTANCE_HIGH,
                app.getSystemService(NotificationManager.class).getNotificationChannel(full.getChannelId()).getImportance());
        // The full alert carries a full-screen PendingIntent; its saved intent is replayed to
        // build ChargingFullActivity and check the first text of its layout.
        Intent open = shadowOf(full.fullScreenIntent).getSavedIntent();
        assertEquals(ChargingFullActivity.class.getName(), open.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(ChargingFullActivity.class, open).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(screen.getString(R.string.battery_full), ((TextView) root.getChildAt(0)).getText().toString());

        // Unplugging (plugged 0) cancels the notification, and charging again at 90 posts exactly
        // one.
        battery(0, BatteryManager.BATTERY_STATUS_DISCHARGING, 100);
        assertNull(notifications.getNotification(10));
        battery(BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING, 90);
        assertEquals(1, notifications.size());
        // After destroy the notification is gone and later broadcasts post nothing, so the service
        // stops reacting once destroyed.
        service.destroy();
        assertNull(notifications.getNotification(10));
        battery(BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING, 91);
        assertNull(notifications.getNotification(10));
    }

    @Test
    public void noChargingNotificationWhenTurnedOff() {
        // The preference is set before the service is created, so neither the charging broadcast
        // nor the full broadcast posts anything.
        PreferenceUtils.getInstance().putPreference(Constants.shouldShowChargingNotificationAndAlert, false);
        Robolectric.buildService(SilentEyeService.class).create();
        battery(BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING, 40);
        battery(BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_FULL, 100);
        assertEquals(0, notifications.size());
    }

    @Test
    public void pushMessageRestartsTheServiceOnlyAsDeviceAdmin() {
        // Delivers an empty push message directly. Without device admin no service start is
        // recorded; after the app's admin component is marked active, the same message starts
        // SilentEyeService.
        SilentEyeFirebaseMessagingService messaging = Robolectric.buildService(SilentEyeFirebaseMessagingService.class).create().get();
        messaging.onMessageReceived(new RemoteMessage(new Bundle()));
        assertNull(shadowApp.getNextStartedService());
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(DeviceAdminSettings.getComponentName(app));
        messaging.onMessageReceived(new RemoteMessage(new Bundle()));
        assertEquals(SilentEyeService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
    }
}
